/*
 * Loads every local resource list on a background thread and hands the combined list to the
 * engine. doInBackground gathers the engine's material, filters, dubbing and music, plus GPU
 * filters when gpuType is 10001. onPostExecute then runs on the UI thread: it reports the list
 * through localCallback, caches it as localList and persists it with SceneListStore.
 */
package app.listener;

import android.os.AsyncTask;

import app.storage3.SceneListStore;

import java.util.ArrayList;
import java.util.List;

final class AllLoadTask extends AsyncTask<Object, Object, List> {

    final VideoProcessEngine owner;

    AllLoadTask(VideoProcessEngine owner) {
        this.owner = owner;
    }

    @Override
    protected final List doInBackground(Object... params) {
        List listinfo = new ArrayList();

        // Material goes in as one element, while the other loaders' results are flattened in as
        // individual items.
        listinfo.add(owner.loadLocalMaterial());
        listinfo.addAll(owner.loadLocalFilters());
        listinfo.addAll(owner.loadLocalDubbing());
        listinfo.addAll(owner.loadLocalMusic());

        if (VideoProcessEngine.gpuType == 10001) {
            listinfo.addAll(owner.loadGpuFilters());
        }

        return listinfo;
    }

    @Override
    protected final void onPostExecute(List result) {
        // Success is reported as true with code 0, and a null result as false with code 1.
        if (result != null) {
            owner.localCallback.onLoaded(result, true, 0);
            owner.localList = result;
            SceneListStore.saveLocalItems(owner.context, result);

        } else {
            owner.localCallback.onLoaded(result, false, 1);
        }

    }
}
