/*
 * Fetches online video effects the same way as EffectLoadTask, but merges them with already
 * downloaded effects before publishing. doInBackground returns null when w_2.c(20) yields no
 * themes, and onPostExecute reports that as failure with code 1. On success, and only when the
 * engine's themeInfo and its effects are set, fetched effects may be swapped for matching
 * downloaded ones. The result is then reported through effectCallback, saved with SceneListStore
 * and added to effectList.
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

final class EffectMergeTask extends AsyncTask<Object, Object, f_2> {

    final VideoProcessEngine owner;

    EffectMergeTask(VideoProcessEngine owner) {
        this.owner = owner;
    }

    @Override
    protected final f_2 doInBackground(Object... params) {
        f_2 result = new f_2();
        result.a(w_2.b());
        DataResult<POThemeSingle> dro = w_2
                .c(20);
        if (dro != null && dro.b != null && dro.b.size() > 0) {
            List<VideoEffectModel> datas = new ArrayList<VideoEffectModel>();
            for (int i = 0; i < dro.b.size(); i++) {
                VideoEffectModel effectModel = new VideoEffectModel(dro.b
                        .get(i));
                datas.add(effectModel);
            }
            result.a(datas);
        } else {
            // Null is the only failure signal onPostExecute checks, so the data filled in by
            // w_2.b() is dropped in this case.
            result = null;
        }

        return result;
    }

    @Override
    protected final void onPostExecute(f_2 result) {
        if (result != null) {
            // If themeInfo or its effects list is null, a non-null result produces no callback at
            // all.
            if (owner.themeInfo != null && owner.themeInfo.effects != null) {
                // Works on a copy of the fetched list, which replaces result's list only when
                // downloadedEffects exists.
                List<VideoEffectModel> effStore = new ArrayList<VideoEffectModel>();
                for (VideoEffectModel newEff : result.b()) {
                    effStore.add(newEff);
                }
                if (owner.themeInfo.downloadedEffects != null) {
                    // Fetched effects matching a downloaded effect are replaced by the downloaded
                    // one, and the merged list is stored back into the result.
                    for (int i = 0; i < effStore.size(); i++) {
                        VideoEffectModel newEff = effStore.get(i);
                        for (VideoEffectModel oldEff : owner.themeInfo.downloadedEffects) {
                            // Matching compares h with ==. Example: fetched effects with h 5 and 7
                            // plus a downloaded effect with h 7 give [fetched 5, downloaded 7]. If
                            // several downloaded effects match, the last one in downloadedEffects
                            // wins.
                            if (newEff.h == oldEff.h) {
                                effStore.set(i, oldEff);
                            }
                        }

                    }
                    result.a(effStore);
                }
                owner.effectCallback.onLoaded(result, true, 0);
                SceneListStore.saveEffects(owner.context, result.b());
                // Appends with addAll; when effectList is null or empty, result's own list becomes
                // effectList.
                if (owner.effectList != null && owner.effectList.size() > 0) {
                    owner.effectList.addAll(result.b());
                } else {
                    owner.effectList = result.b();
                }
            }
        } else {
            owner.effectCallback.onLoaded(result, false, 1);
        }

    }
}
