/*
 * Fetches online video effects in the background and merges them into the engine's effect list.
 * doInBackground builds an f_2, fills it via w_2.b(), then converts each POThemeSingle from
 * w_2.c(20) into a VideoEffectModel list stored with result.a(datas). onPostExecute reports
 * success only when that list is non-empty. On success it saves the list through SceneListStore
 * and either appends it to effectList or installs it as effectList.
 */
package app.listener;

import android.os.AsyncTask;

import app.storage3.SceneListStore;

import com.yixia.weibo.sdk.api.w_2;
import com.yixia.weibo.sdk.model.DataResult;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.f_2;

import java.util.ArrayList;
import java.util.List;

final class EffectLoadTask extends AsyncTask<Object, Object, f_2> {

    final VideoProcessEngine owner;

    EffectLoadTask(VideoProcessEngine owner) {
        this.owner = owner;
    }

    @Override
    protected final f_2 doInBackground(Object... params) {
        f_2 result = new f_2();
        result.a(w_2.b());
        DataResult<POThemeSingle> dro = w_2
                .c(20);
        // The list is stored even when the fetch yields nothing, so onPostExecute sees size 0 and
        // reports failure instead of getting null.
        List<VideoEffectModel> datas = new ArrayList<VideoEffectModel>();
        if (dro != null && dro.b != null && dro.b.size() > 0) {
            for (int i = 0; i < dro.b.size(); i++) {
                VideoEffectModel effectModel = new VideoEffectModel(dro.b
                        .get(i));
                datas.add(effectModel);
            }
        }
        result.a(datas);

        return result;
    }

    @Override
    protected final void onPostExecute(f_2 result) {
        // Failure is reported as false with code 1.
        if (result != null && result.b() != null && result.b().size() > 0) {
            owner.effectCallback.onLoaded(result, true, 0);

            SceneListStore.saveEffects(owner.context, result.b());
            // When effectList already has items, fetched ones are appended one by one. Otherwise
            // the fetched list object itself becomes effectList, so later appends go into that
            // same list.
            if (owner.effectList != null && owner.effectList.size() > 0) {
                for (VideoEffectModel effModel : result.b()) {
                    owner.effectList.add(effModel);
                }
            } else {
                owner.effectList = result.b();
            }
        } else {
            owner.effectCallback.onLoaded(result, false, 1);
        }
    }
}
