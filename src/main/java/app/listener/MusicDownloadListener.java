/*
 * Adapts download-state events for one music item to a SelectCallback. Progress, effect selection
 * and index selection are forwarded to the callback. Progress is also written into the music
 * model's b field, so the item keeps its latest value. onStart does nothing.
 */
package app.listener;

import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoMusicModel;

final class MusicDownloadListener implements DownloadStateListener {

    final VideoProcessEngine owner;

    private final SelectCallback listener;
    private final VideoMusicModel music;

    MusicDownloadListener(VideoProcessEngine engine, SelectCallback callback,
            VideoMusicModel model) {
        this.owner = engine;
        this.listener = callback;
        this.music = model;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(int progress) {
        listener.onProgress(progress);
        music.b = progress;
    }

    @Override
    public final void onSelectEffect(VideoEffectModel model) {
        listener.onSelectEffect(model);
    }

    @Override
    public final void onSelectIndex(int index) {
        listener.onSelectIndex(index);
    }

}
