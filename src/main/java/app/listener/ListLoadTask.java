/*
 * Loads a video list in the background and publishes it on the engine. doInBackground calls
 * loadVideoList with the first string argument. onPostExecute stores the result as videoList and
 * passes it to listCallback.onLoaded.
 */
package app.listener;

import android.os.AsyncTask;

import java.util.ArrayList;

final class ListLoadTask extends
        AsyncTask<String, Object, ArrayList> {

    final VideoProcessEngine owner;

    ListLoadTask(VideoProcessEngine owner) {
        this.owner = owner;
    }

    @Override
    protected final ArrayList doInBackground(String... arga) {
        ArrayList list = new ArrayList();
        // With no argument, the empty list is still delivered as a successful load.
        if (arga.length > 0) {
            list.addAll(owner.loadVideoList(arga[0]));
        }
        return list;
    }

    @Override
    protected final void onPostExecute(ArrayList result) {
        if (result != null) {
            owner.videoList = result;
            owner.listCallback.onLoaded(owner.videoList);

        } else {
            owner.listCallback.onFailed();
        }
    }
}
