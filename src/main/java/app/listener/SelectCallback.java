/*
 * Callback for a selection flow, reporting a chosen index, effect or path string, plus integer
 * progress.
 */
package app.listener;

import com.yixia.weibo.sdk.model.VideoEffectModel;

public interface SelectCallback {
    public void onSelectIndex(int index);

    public void onSelectEffect(VideoEffectModel effect);

    public void onSelectPath(String item);

    public void onProgress(int progress);
}
