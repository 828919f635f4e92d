/*
 * Keeps the catalog of themes, filters and music for a video editor and turns the current choice
 * into a semicolon-separated parameter string for UtilityAdapter's filter parser. initEngine or
 * initEngineLite builds a theme group (type 5) and a filter group (type 11) from extracted assets,
 * downloaded folders and local music. Downloads go from downloadEffect or downloadMusic through
 * startDownload into a TaskExecutor, and checkDownloadedFile later unpacks the zip and registers
 * the result. The apply methods set currentFilter, currentMusic and sourceMusic, then rebuild the
 * parser through reinitFilter; if the surface is not ready yet, this waits until surfaceCreated.
 * The singleton instance, themeCacheDir, sdkMode and appContext are static and shared across
 * instances.
 */
package app.listener;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import app.log.DownloadLogger;
import app.storage2.ThemeUnzipper;
import app.storage3.SceneListStore;
import app.util.DensityUtil;
import app.util.EngineConfig;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.ZipUtils;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.adapter.UtilityListener;
import com.yixia.weibo.sdk.api.ThemeApi;
import com.yixia.weibo.sdk.download.ProgressListener;
import com.yixia.weibo.sdk.model.EffectInfo;
import com.yixia.weibo.sdk.model.ItemList;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.ThemeSection;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoMusicModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VideoProcessEngine implements SurfaceHolder.Callback, UtilityListener {

    private static final int MSG_NONE = 0;

    /**
     * Emitted as commonpath= in the parameter string; assigned only through setCommonParams.
     */
    private String commonPath;

    /**
     * Input video path emitted as inputva=; assigned by the recorder factory methods.
     */
    private String inputVideo;

    /**
     * Emitted as outputv= only when buildFilterParams runs with forOutput true, which happens from
     * initFilterParser.
     */
    private String outputPath;

    /**
     * Music file repeated six times in the sourcemusic= concat list; taken from the applied
     * filter, effect or music model, and left out when muteAudio is on or it is empty.
     */
    private String sourceMusic;

    /**
     * Effect last passed to downloadEffect; its downloadUrl and localPath are filled in right
     * after its download is queued.
     */
    private VideoEffectModel downloadingEffect;

    /**
     * Result of ThemeUnzipper.extractTheme; when it is null, loadAssets is skipped and both groups
     * get no asset items.
     */
    private File assetDir;

    public String getAuthor() {
        return author;
    }

    private String author;

    /**
     * Maps parser callbacks onto progressListener: type 1 with state 2 gives onFailure, type 2
     * gives onSuccess once state reaches 100, and type 3 passes state through as progress. Other
     * type and state pairs are ignored, as are all callbacks while no listener is set.
     */
    @Override
    public void onStateChanged(int type, int state) {

        switch (type) {
            case 1:
                switch (state) {
                    case 2:
                        if (null != progressListener) {
                            progressListener.onFailure();
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                if (null != progressListener && state >= 100) {
                    progressListener.onSuccess();
                }
                break;
            case 3:
                if (null != progressListener) {
                    progressListener.onProgress(state);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 7 days × 24 h × 3600 s × 1000 ms = 604800000 ms.
     */
    private static final long ONE_WEEK_MS = 604800000L;

    /**
     * Receives onStateChanged callbacks; each apply call that takes a StateListener replaces it,
     * so only the latest caller is notified.
     */
    private StateListener progressListener;

    /**
     * Mirrors the last value passed to UtilityAdapter.setRunning; release resets it to false.
     */
    private boolean paused;

    /**
     * Together with muteMusic this yields the mute= code; it also suppresses the sourcemusic=
     * entry.
     */
    private boolean muteAudio;

    private boolean muteMusic;

    /**
     * Enables the inputparam= crop or scale entry, which also needs mediaObject to be set.
     */
    private boolean cropEnabled;

    /**
     * Read for size, offset and preview fields whenever cropEnabled is true and a filter is
     * current, so it must be set before that.
     */
    private MediaObject mediaObject;

    /**
     * Static and package-visible; initRecorder sets 10001 and initRecorderWithContext sets 10000.
     * At 10000 the store loaders only log, and loadAssets does not scan downloaded music videos.
     */
    static int sdkMode;

    /**
     * 码率
     */
    private int bitrate = 1500;

    /**
     * reinitFilter reads its Surface, so every path through reinitFilter needs an engine built by
     * a recorder factory method; the plain constructors leave it null.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Set when a filter or effect is applied before the surface exists; surfaceCreated clears it
     * and performs the deferred reinitFilter once.
     */
    private boolean pendingInit;

    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether an apply call
     * reinitializes now or defers.
     */
    private boolean surfaceReady;

    /**
     * items holds asset and recommended music videos, subItems holds downloaded ones;
     * findEffectById searches items first, then subItems.
     */
    EffectInfo themeGroup;

    private EffectInfo filterGroup;

    /**
     * Copy of EngineConfig.defaultFilters built by initDefaultFilters.
     */
    private static ArrayList defaultFilterNames;

    private static ArrayList defaultMusicNames;

    /**
     * Message codes for handler; initFilterParser clears pending ones before posting MSG_READY or
     * MSG_ERROR.
     */
    private static final int MSG_READY = 100;

    private static final int MSG_RETRY = 101;

    private static final int MSG_CLEAR = 102;

    private static final int MSG_ERROR = 103;

    /**
     * Shared music catalog appended by the init methods, the download scans and
     * checkDownloadedFile; findMusicById and applyMusic look ids up here.
     */
    List musicList;

    /**
     * Items of the cached store section, extended by mergeRemoteThemes; downloadEffectById
     * resolves ids against it.
     */
    List storeMvList;

    private VideoMusicModel currentMusic;

    /**
     * When null, buildFilterParams writes only the randomfactor=, optional outputv= and
     * detectsizebysrc= keys.
     */
    private VideoEffectModel currentFilter;

    /**
     * Holds the theme group and then the filter group, in that order.
     */
    private ItemList engineConfig;

    /**
     * Emitted as temperature= only when not empty; city below follows the same rule.
     */
    private String temperature;

    private String city;

    /**
     * Static; assigned only by initRecorderWithContext, and read for toasts, preview bounds,
     * network checks and SceneListStore access.
     */
    private static Context appContext;

    Context context;

    /**
     * Last group type chosen by applyFilterById, 5 or 11, passed to canApply.
     */
    private int engineType;

    ArrayList cachedList;

    /**
     * Remote theme ids already merged by mergeRemoteThemes, so each id is processed at most once
     * for the life of the engine.
     */
    public HashMap themeById = new HashMap();

    /**
     * Milliseconds; 15000 is written as length=15.00.
     */
    private int durationMs;

    /**
     * Static, so it is shared by every instance and by the static isEffectDownloaded; whichever
     * constructor or init call ran last decides its value.
     */
    private static File themeCacheDir;

    /**
     * Seconds since the epoch at recorder creation, emitted as randomfactor=; stays 0 for engines
     * built by the plain constructors.
     */
    private long randomFactor;

    /**
     * Singleton; getInstance creates it only when absent, but both recorder factory methods
     * overwrite it unconditionally.
     */
    private static VideoProcessEngine instance;

    /**
     * Created lazily by startDownload; tasks are submitted keyed by URL, which is also what
     * contains checks.
     */
    TaskExecutor downloader;

    StoreListener storeListener;

    StoreListener onlineListener;

    DownloadCallback filterListener;

    ResultCallback downloadCallback;

    /**
     * Receives the MSG_ codes posted by initFilterParser; it is built with this engine.
     */
    private Handler handler = new PollProgressHandler(this);

    /**
     * Leaves every field at its default, including the static themeCacheDir.
     */
    public VideoProcessEngine() {
    }

    /**
     * Chooses the Theme cache folder on external storage when it is mounted, else in internal
     * cache; a null context leaves everything unset.
     */
    public VideoProcessEngine(Context context) {

        if (context != null) {

            this.context = context;

            if ("mounted".equals(Environment.getExternalStorageState())) {
                themeCacheDir = new File(context.getExternalCacheDir(), "Theme");
            } else {
                themeCacheDir = new File(context.getCacheDir(), "Theme");
            }

        }

    }

    /**
     * Needs themeGroup from an init method. The loop has no break, so with duplicate ids the last
     * match in items wins. subItems is searched only when items has no match, and null comes back
     * if neither list matches.
     */
    public VideoEffectModel findEffectById(int id) {

        VideoEffectModel effectMedel = null;
        Iterator<VideoEffectModel> iterator = themeGroup.items.iterator();

        while (iterator.hasNext()) {

            VideoEffectModel tempEffect = iterator.next();

            if (tempEffect.effectId == id) {

                effectMedel = tempEffect;

            }

        }

        if (effectMedel == null) {

            Iterator<VideoEffectModel> subIterator = themeGroup.subItems.iterator();

            while (subIterator.hasNext()) {

                VideoEffectModel tempEffect = subIterator.next();

                if (tempEffect.effectId == id) {

                    effectMedel = tempEffect;
                }

            }

        }

        return effectMedel;
    }

    /**
     * Synchronized lazy creation; the context is used only on first creation, and later calls
     * return the existing engine even if it came from a recorder factory.
     */
    public static synchronized VideoProcessEngine getInstance(Context context) {

        if (instance == null) {

            instance = new VideoProcessEngine(context);
        }

        return instance;

    }

    /**
     * Same setup as initRecorderWithContext but without a context, with sdkMode 10001 and a log
     * line.
     */
    private static VideoProcessEngine initRecorder(String s, SurfaceHolder surfaceHolder) {
        instance = new VideoProcessEngine();
        instance.inputVideo = s;
        instance.surfaceHolder = surfaceHolder;
        instance.surfaceHolder.addCallback(instance);

        instance.surfaceHolder.setFixedSize(480, 480);
        instance.randomFactor = System.currentTimeMillis() / 1000;

        sdkMode = 10001;

        Log.d("VCameraRecorder", "version 3.0");

        return instance;
    }

    /**
     * 初始化渲染器
     *
     * @param videoParam
     * @param surfaceHolder
     * @param context
     * @return
     */
    public static VideoProcessEngine initRecorderWithContext(String videoParam, SurfaceHolder surfaceHolder,
            Context context) {

        // Replaces any existing singleton, even one from getInstance, so later getInstance calls
        // return this recorder.
        instance = new VideoProcessEngine();

        instance.inputVideo = videoParam;

        instance.surfaceHolder = surfaceHolder;

        instance.surfaceHolder.addCallback(instance);

        // The 480×480 size matches the size buildFilterParams treats as needing no crop.
        instance.surfaceHolder.setFixedSize(480, 480);

        instance.randomFactor = System.currentTimeMillis() / 1000;

        appContext = context;

        sdkMode = 10000;

        return instance;

    }

    /**
     * 下载特效
     */
    private void downloadEffect(VideoEffectModel effect, EffectDownloadListener listener) {
        // A null effect does nothing and notifies nobody.
        if (effect != null) {
            downloadingEffect = effect;
            File downloadsDir = new File(themeCacheDir, "Downloads");
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }
            // The theme type picks the subfolder: 3 music, 5 music video, 98 watermark recommend,
            // 99 music video recommend; any other type stays directly in Downloads.
            switch (downloadingEffect.themeType) {
                case 3:
                    downloadsDir = new File(downloadsDir, "MusicDownloads");
                    break;
                case 5:
                    downloadsDir = new File(downloadsDir, "MusicVideoDownloads");
                    break;
                case 98:
                    downloadsDir = new File(downloadsDir, "WatermarkRecommendDownloads");
                    break;
                case 99:
                    downloadsDir = new File(downloadsDir, "MusicVideoRecommendDownloads");
                    break;
                default:
                    break;
            }
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }
            // For themeType 3 and themeName rain, the zip goes to
            // Theme/Downloads/MusicDownloads/rain.zip and unpacks next to it as the rain folder.
            File saveFile = new File(downloadsDir, this.downloadingEffect.themeName + ".zip");
            // Both the zip and the unpack folder must resolve inside downloadsDir; a themeName
            // such as ../x fails this and reports error 2 without starting anything.
            if (!isInsideDir(downloadsDir, saveFile)
                    || !isInsideDir(downloadsDir, new File(downloadsDir, downloadingEffect.themeName))) {
                DownloadLogger.debug("VideoProcessEngine", "effect path is invalid");
                if (listener != null) {
                    listener.onError(2);
                }
                return;
            }
            String savePath = saveFile.getPath();
            // The download is queued before downloadUrl and localPath are written, and
            // checkDownloadedFile later relies on both.
            startDownload(downloadingEffect.zipUrl, savePath, effect, listener);
            downloadingEffect.downloadUrl = FileUtils.joinPath(downloadsDir.getPath(), downloadingEffect.themeName);
            downloadingEffect.localPath = savePath;
        }
    }

    /**
     * 下载音乐
     */
    private void downloadMusic(VideoMusicModel music, EffectDownloadListener listener) {
        // Same folder mapping and path check as downloadEffect, but here the model fields are set
        // before the download starts.
        File downloadsDir = new File(themeCacheDir, "Downloads");
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        switch (music.themeType) {
            case 3:
                downloadsDir = new File(downloadsDir, "MusicDownloads");
                break;
            case 5:
                downloadsDir = new File(downloadsDir, "MusicVideoDownloads");
                break;
            case 98:
                downloadsDir = new File(downloadsDir, "WatermarkRecommendDownloads");
                break;
            case 99:
                downloadsDir = new File(downloadsDir, "MusicVideoRecommendDownloads");
                break;
            default:
                break;
        }
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        File saveFile = new File(downloadsDir, music.themeName + ".zip");
        if (!isInsideDir(downloadsDir, saveFile)
                || !isInsideDir(downloadsDir, new File(downloadsDir, music.themeName))) {
            DownloadLogger.debug("VideoProcessEngine", "music path is invalid");
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        String savePath = saveFile.getPath();
        music.downloadUrl = FileUtils.joinPath(downloadsDir.getPath(), music.themeName);
        music.localPath = savePath;
        startDownload(music.zipUrl, savePath, music, listener);

    }

    /**
     * 启动下载
     *
     * @param url 下载的资源路径
     * @param savePath 保存到本地的路径
     * @param effect 下载的对象
     * @param listener 下载回调
     */
    private void startDownload(final String url, String savePath, VideoEffectModel effect,
            EffectDownloadListener listener) {

        // The listener is stored on the model so checkDownloadedFile can reach it with getTag
        // after the download.
        if (effect != null) {
            effect.setTag(listener);
        }
        // An empty URL reports error 0 and an empty save path reports error 2; in both cases
        // nothing is queued.
        if (StringUtils.isEmpty(url)) {
            DownloadLogger.debug("VideoProcessEngine", "effect or music url is null");
            if (listener != null) {
                listener.onError(0);
            }
        } else if (StringUtils.isEmpty(savePath)) {
            DownloadLogger.debug("VideoProcessEngine", "effect or music path is null");
            if (listener != null) {
                listener.onError(2);
            }
        } else {
            final DownloadProgressListener downloadListener = new DownloadProgressListener(
                    this, listener, url);

            final ProcessInfoListener processListener = new ProcessInfoListener(this, url, listener, effect, downloadListener);
            if (downloader == null) {
                downloader = new TaskExecutor();
            }

            // A URL already held by the executor is not submitted again; the second caller's
            // listener is still attached as the model's tag.
            if (!downloader.contains(url)) {
                DownloadLogger.debug("VideoProcessEngine", "DownloaderThread download path: "
                        + savePath);

                DownloadRunnable downloadRunnable = new DownloadRunnable(url, savePath, processListener,
                        downloadListener);
                downloader.submit(downloadRunnable, url);
            }
        }
    }

    /**
     * 是否可应用特效
     */
    private boolean canApply(VideoEffectModel effect, int type) {
        return true;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The appended
     * separator keeps a sibling such as Downloads2 from matching Downloads, and the folder itself
     * does not count as inside. Any IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns only the outcome of deleting the top file or folder; child results are ignored, but
     * a folder that still has children fails its own delete. A path that does not exist gives
     * true.
     */
    private boolean deleteRecursive(File file) {
        boolean result = true;
        if (file.isFile()) {
            result = file.delete();
        } else {
            if (file.isDirectory()) {
                File files[] = file.listFiles();

                if ((files == null) || (files.length == 0)) {
                    result = file.delete();
                } else {
                    int i = 0;
                    int length = files.length;
                    for (; i < length; i++) {
                        deleteRecursive(files[i]);
                    }

                    result = file.delete();
                }
            }
        }

        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Registers this engine for parser state callbacks, then runs any apply that arrived
        // before the surface existed.
        surfaceReady = true;
        UtilityAdapter.setListener(this);
        if (pendingInit) {
            pendingInit = false;
            reinitFilter();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        // Frees the parser and drops the listener, so onStateChanged stops firing until the
        // surface is created again.
        surfaceReady = false;
        UtilityAdapter.FilterParserFree();
        UtilityAdapter.setListener(null);
    }

    /**
     * Returns the first filter with the id, or null; filterGroup must have been built by an init
     * method.
     */
    public VideoEffectModel findFilterById(int id) {
        Iterator<VideoEffectModel> iterator = filterGroup.items.iterator();
        while (iterator.hasNext()) {
            VideoEffectModel tempEffect = iterator.next();
            if (tempEffect.effectId == id) {
                return tempEffect;
            }
        }
        return null;
    }

    /**
     * Builds the key=value; string handed to FilterParserInit. Most keys depend on currentFilter,
     * while randomfactor= and detectsizebysrc= are always written and outputv= only for output
     * rendering.
     */
    private String buildFilterParams(boolean forOutput) {

        StringBuilder localStringBuilder = new StringBuilder();

        if (currentFilter != null) {

            // append the filter path
            localStringBuilder.append("filterpath=").append(currentFilter.downloadUrl).append("; ");

            // append the common path

            localStringBuilder.append("commonpath=").append(commonPath).append("; ");

            // 设置背景音乐
            if (!muteAudio && StringUtils.isNotEmpty(sourceMusic)) {
                // With sourceMusic a.mp3 this writes sourcemusic=-i
                // "concat:a.mp3|a.mp3|a.mp3|a.mp3|a.mp3|a.mp3"; which is six copies joined by five
                // bars.
                localStringBuilder.append("sourcemusic=").append("-i \"concat:");
                class RepeatMusicDelegate {
                    void append(StringBuilder paramStringBuilder) {
                        int i = 0;
                        // j counts six copies; a bar follows copies 0 to 4 only, because i lags at
                        // the same value and stops adding bars at 5.
                        for (int j = 0;; j++) {
                            if (j >= 6) {
                                paramStringBuilder.append("\"; ");
                                return;
                            }
                            paramStringBuilder.append(sourceMusic);
                            if (i < 5) {
                                paramStringBuilder.append("|");
                            }
                            i++;
                        }
                    }
                }
                RepeatMusicDelegate localRepeatMusicDelegate = new RepeatMusicDelegate();
                localRepeatMusicDelegate.append(localStringBuilder);
            }

            // Locale.US keeps a dot as the decimal mark; 12345 ms becomes length=12.35.
            localStringBuilder.append(String.format(Locale.US, "length=%.2f; ", (float)durationMs / 1000f));
            localStringBuilder.append("inputva=").append(inputVideo).append("; ");

            int top = 0;
            int topOffset = 0;

            // Preview bounds on screen; their difference is the preview height that both ratios
            // divide by.
            top = DensityUtil.getPreviewTop(appContext);
            topOffset = DensityUtil.getPreviewBottom(appContext);

            // Cropping applies only when the video is not exactly 480×480 or has a non-zero
            // offset.
            if (cropEnabled && (mediaObject.videoWidth != 480 || mediaObject.videoHeight != 480
                    || mediaObject.offset != 0)) {
                float fRatio = 1.0f;
                String srcRatio = null;
                String dstRatio = null;
                String mode = null;
                String backgroundColor = null;

                // With previewHeight 720, top 100 and bottom 580, the ratio is 720 / 480 = 1.5;
                // only dstRatio is written out.
                fRatio = mediaObject.previewHeight * 1.0f / (topOffset - top);
                srcRatio = "" + fRatio;

                // For landscape video the ratio uses previewWidth instead; portrait and square
                // video reuse the height ratio.
                if (mediaObject.videoWidth > mediaObject.videoHeight) {
                    fRatio = mediaObject.previewWidth * 1.0f / (topOffset - top);
                    dstRatio = "" + fRatio;
                } else {
                    dstRatio = srcRatio;
                }

                mode = mediaObject.scaleMode ? "scale" : "crop";

                backgroundColor = mediaObject.whiteBackground ? "FFFFFF" : "000000";

                // The entry is mode, ratio, offset and background colour separated by spaces; a
                // negative offset is written as 0.
                localStringBuilder.append("inputparam=").append(mode).append(" ").append(dstRatio).append(" ")
                        .append((mediaObject.offset < 0) ? 0 : mediaObject.offset).append(" ")
                        .append(backgroundColor).append(";");
            }

            // Both muted gives 3, only original audio gives 2, only music gives 1; with neither
            // muted no mute key is written.
            if (muteAudio && muteMusic) {
                localStringBuilder.append("mute=3; ");
            } else if (muteAudio) {
                localStringBuilder.append("mute=2; ");
            } else if (muteMusic) {
                localStringBuilder.append("mute=1; ");
            }

            // An empty author falls back to a fixed default string.
            if (StringUtils.isNotEmpty(author)) {
                localStringBuilder.append("author=" + author + "; ");

            } else {
                localStringBuilder.append("author=秒拍; ");
            }

            localStringBuilder.append("bitrate=").append(bitrate).append("; ");

            if (StringUtils.isNotEmpty(city)) {
                localStringBuilder.append("city=").append(city).append("; ");
            }

            if (StringUtils.isNotEmpty(temperature)) {
                localStringBuilder.append("temperature=").append(temperature).append("; ");
            }

        }

        localStringBuilder.append("randomfactor=").append(this.randomFactor).append("; ");

        // Only the rendering path from initFilterParser passes true; preview rebuilds from
        // reinitFilter leave out the output file.
        if (forOutput) {
            localStringBuilder.append("outputv=\"").append(outputPath).append("\"; ");
        }
        localStringBuilder.append("detectsizebysrc=1; ");
        // The whole parameter string, paths included, goes to the error log on every build.
        Log.e("miaopai", "settings " + localStringBuilder);
        return localStringBuilder.toString();
    }

    /**
     * findMusicById never returns null, and the id check discards the blank model it returns on a
     * miss.
     */
    private void applyMusicById(int id, EffectDownloadListener listener) {
        VideoMusicModel musicMedel = findMusicById(id);
        if (musicMedel != null && musicMedel.effectId == id) {

            downloadMusic(musicMedel, listener);

        }

    }

    /**
     * 异步加载主题
     */
    private void loadThemeAsync(final String path) {
        // Loading runs on a ListLoadTask bound to this engine; the callback saved by loadTheme is
        // held in downloadCallback.
        new ListLoadTask(this).execute(path);
    }

    /**
     * Checks for the unpacked folder, not the zip, in the subfolder its themeType maps to. It
     * returns false before any engine has set themeCacheDir, and it creates the Downloads folder
     * as a side effect.
     */
    public static boolean isEffectDownloaded(VideoEffectModel effect) {
        if (themeCacheDir == null)
            return false;
        File downloadsDir = new File(themeCacheDir, "Downloads");
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs();
        }
        switch (effect.themeType) {
            case 3:
                downloadsDir = new File(downloadsDir, "MusicDownloads");
                break;
            case 5:
                downloadsDir = new File(downloadsDir, "MusicVideoDownloads");
                break;
            case 98:
                downloadsDir = new File(downloadsDir, "WatermarkRecommendDownloads");
                break;
            case 99:
                downloadsDir = new File(downloadsDir, "MusicVideoRecommendDownloads");
                break;
            default:
                break;
        }
        String savePath = FileUtils.joinPath(downloadsDir.getPath(), effect.themeName);
        return new File(savePath).exists();
    }

    /**
     * Returns an empty list when context is null. Each loaded single also replaces currentMusic,
     * so afterwards it points at the last entry.
     */
    private List loadThemeMusic(final String path) {
        List musicList = null;
        musicList = new ArrayList<VideoMusicModel>();
        if (context != null) {

            ArrayList themeList = ThemeUnzipper.loadThemeSinglesByPath(context, path);

            Iterator iterator = themeList.iterator();

            while (iterator.hasNext()) {
                POThemeSingle poThemeSingle = (POThemeSingle)iterator.next();

                VideoMusicModel videoMusicModel = new VideoMusicModel(poThemeSingle, true);
                currentMusic = videoMusicModel;

                DownloadLogger.log("videoMusicModel.effectID " + videoMusicModel.effectId);
                musicList.add(videoMusicModel);

            }

            return musicList;
        } else {

            return musicList;
        }

    }

    /**
     * Returns the first store item with the id, or null; storeMvList must have been filled by a
     * store load first.
     */
    private VideoEffectModel findStoreEffect(int iEffectID) {

        Iterator<VideoEffectModel> iterator = storeMvList.iterator();

        while (iterator.hasNext()) {

            VideoEffectModel tempEffect = iterator.next();

            if (tempEffect.effectId == iEffectID) {

                return tempEffect;
            }

        }

        return null;

    }

    /**
     * Copies the configured names; an empty array leaves an empty list.
     */
    private static void initDefaultFilters() {
        defaultFilterNames = new ArrayList();

        if (EngineConfig.defaultFilters.length > 0) {

            for (String item : EngineConfig.defaultFilters) {
                defaultFilterNames.add(item);
            }
        }

    }

    private static void initDefaultMusics() {
        defaultMusicNames = new ArrayList();
        if (EngineConfig.defaultMusics.length > 0) {
            for (String item : EngineConfig.defaultMusics) {
                defaultMusicNames.add(item);
            }
        }

    }

    /**
     * Reads only the stored effect list; nothing is fetched here.
     */
    private ThemeSection loadStoreMvFromCache() {

        DownloadLogger.debug("VideoProcessEngine", "loadStoreMVDataFromCache");
        ThemeSection themeSection = new ThemeSection();
        themeSection.setItems(SceneListStore.getEffectList(appContext));

        return themeSection;
    }

    /**
     * The listener gets the cached section at once, before EffectLoadTask runs, so storeListener
     * must be set beforehand.
     */
    private void loadStoreMv() {

        DownloadLogger.debug("VideoProcessEngine", "loadStoreMvData loadStoreMVDataFromCache");

        ThemeSection themeSection = loadStoreMvFromCache();
        storeListener.onStoreLoaded(themeSection);
        storeMvList = themeSection.getItems();

        EffectLoadTask effectLoadTask = new EffectLoadTask(this);
        effectLoadTask.execute();

    }

    /**
     * Same as loadStoreMv but continues with EffectMergeTask instead of EffectLoadTask.
     */
    private void loadStoreMvNoDownload() {

        DownloadLogger.debug("VideoProcessEngine",
                "loadStoreMvDataHasNoDownloaded loadStoreMVDataFromCache");
        ThemeSection themeSection = loadStoreMvFromCache();
        storeListener.onStoreLoaded(themeSection);

        storeMvList = themeSection.getItems();

        EffectMergeTask effectMergeTask = new EffectMergeTask(this);
        effectMergeTask.execute();

    }

    /**
     * Placeholder entry with id TYPE_NONE and an empty music source, so applying it gives no
     * sourcemusic= entry.
     */
    final VideoMusicModel createNoMusicModel() {
        VideoMusicModel noMusicModel = new VideoMusicModel();

        noMusicModel.effectId = VideoEffectModel.TYPE_NONE;
        noMusicModel.themeName = "无音乐";
        noMusicModel.displayName = "无音乐";
        noMusicModel.musicName = "无音乐";
        noMusicModel.musicTitle = "无音乐";
        noMusicModel.musicSource = "";

        return noMusicModel;
    }

    /**
     * Never returns null; a missing cache becomes an empty list.
     */
    private List loadOnlineMusicFromCache() {
        DownloadLogger.debug("VideoProcessEngine", "loadOnlineMusicFromCache");

        ArrayList onlineMusicList = SceneListStore.getOnlineMusicList(appContext);
        if (onlineMusicList == null) {
            return new ArrayList();
        }

        return onlineMusicList;
    }

    /**
     * A non-empty cached list is reported to onlineListener at once, and AllLoadTask is started
     * either way.
     */
    private void loadOnlineMusic() {

        ArrayList<POThemeSingle> musicList = SceneListStore.getMusicList(context);

        if (musicList != null && musicList.size() > 0) {
            onlineListener.onLoaded(musicList);
        }

        AllLoadTask allLoadTask = new AllLoadTask(this);
        allLoadTask.execute();

    }

    /**
     * Asset music videos fill themeGroup.items, and asset filters fill filterGroup.items in both
     * branches.
     */
    private void loadAssets() {

        List assetMVList = ThemeUnzipper.loadAssetEffects(context, themeCacheDir,
                "MusicVideoAssets", EngineConfig.musicAssetDir);
        themeGroup.items = assetMVList;

        // The condition is true only when sdkMode is 10000; any other value also scans
        // MusicVideoDownloads.
        if (sdkMode != 10001 && sdkMode == 10000) {

            filterGroup.items = ThemeUnzipper.loadAssetEffects(context, themeCacheDir,
                    "FilterAssets", EngineConfig.filterAssetDir);

        } else {

            List assetFilterList = ThemeUnzipper.loadAssetEffects(context, themeCacheDir,
                    "FilterAssets", EngineConfig.filterAssetDir);
            filterGroup.items = assetFilterList;

            scanMusicVideoDownloads();

        }

    }

    /**
     * Each non-empty subfolder of MusicVideoDownloads that reads as an effect is appended to
     * subItems, and a matching music entry is added to musicList.
     */
    private void scanMusicVideoDownloads() {

        File filterDownloadsDir = new File(themeCacheDir, "Downloads");
        filterDownloadsDir = new File(filterDownloadsDir, "MusicVideoDownloads");

        if (!filterDownloadsDir.exists() || !filterDownloadsDir.isDirectory() || filterDownloadsDir.listFiles() == null
                || filterDownloadsDir.listFiles().length <= 0) {
            return;
        }

        File[] subFileArray = filterDownloadsDir.listFiles();
        int length = subFileArray.length;
        for (int i = 0; i < length; ++i) {
            File subFile = subFileArray[i];
            if (!subFile.exists() || !subFile.isDirectory() || subFile.listFiles() == null
                    || subFile.listFiles().length <= 0) {
                continue;
            }
            VideoEffectModel effectModel = ThemeUnzipper.readEffect(themeCacheDir, subFile);

            if (effectModel != null) {
                if (themeGroup.subItems == null) {
                    themeGroup.subItems = new ArrayList<VideoEffectModel>();
                }
                themeGroup.subItems.add(themeGroup.subItems.size(), effectModel);

                VideoMusicModel musicModel = new VideoMusicModel();
                if (StringUtils.isNotEmpty(effectModel.musicName)) {
                    // The music id is the hash of the music name, the same rule applyFilterById
                    // uses, so selecting the theme later finds this entry; an empty name keeps the
                    // model's default id.
                    musicModel.effectId = effectModel.musicName.hashCode();
                }
                musicModel.musicName = effectModel.musicName;
                musicModel.musicTitle = effectModel.musicTitle;
                musicModel.musicSource = effectModel.musicSource;
                if (musicList == null) {
                    musicList = new ArrayList<VideoMusicModel>();
                }
                musicList.add(musicModel);
            }
        }
    }

    /**
     * Like scanMusicVideoDownloads, but effects are inserted at index 2 of themeGroup.items, which
     * therefore needs at least two items.
     */
    private void scanRecommendDownloads() {

        File filterDownloadsDir = new File(themeCacheDir, "Downloads");
        filterDownloadsDir = new File(filterDownloadsDir, "MusicVideoRecommendDownloads");

        if (!filterDownloadsDir.exists() || !filterDownloadsDir.isDirectory() || filterDownloadsDir.listFiles() == null
                || filterDownloadsDir.listFiles().length <= 0) {
            return;
        }

        File[] subFileArray = filterDownloadsDir.listFiles();
        int length = subFileArray.length;
        for (int i = 0; i < length; ++i) {
            File subFile = subFileArray[i];
            if (!subFile.exists() || !subFile.isDirectory() || subFile.listFiles() == null
                    || subFile.listFiles().length <= 0) {
                continue;
            }
            VideoEffectModel effectModel = ThemeUnzipper.readEffect(themeCacheDir, subFile);
            if (effectModel != null && themeGroup.items != null) {
                themeGroup.items.add(2, effectModel);

                VideoMusicModel musicModel = new VideoMusicModel();
                if (StringUtils.isNotEmpty(effectModel.musicName)) {
                    musicModel.effectId = effectModel.musicName.hashCode();
                }
                musicModel.musicName = effectModel.musicName;
                musicModel.musicTitle = effectModel.musicTitle;
                musicModel.musicSource = effectModel.musicSource;

                if (musicList == null) {
                    musicList = new ArrayList<VideoMusicModel>();
                }
                musicList.add(musicModel);
            }
        }
    }

    /**
     * Synchronized on the engine, the same monitor as isDownloading. It fetches recommended themes
     * over the network on the calling thread and merges those not yet known into the theme list
     * and the store list.
     */
    private synchronized void mergeRemoteThemes() {
        ArrayList remoteThemeList = ThemeApi.fetchRecommendThemes(1);

        boolean isLocalContains = false;
        POThemeSingle currentSingle;
        if (remoteThemeList != null && remoteThemeList.size() > 0 && themeById != null) {
            for (Object object : remoteThemeList) {
                currentSingle = (POThemeSingle) object;

                // 跳过本地已有的同名主题
                if (themeGroup.items != null && themeGroup.items.size() > 0) {
                    isLocalContains = false;
                    Iterator iterator = themeGroup.items.iterator();
                    while (iterator.hasNext()) {
                        VideoEffectModel tempEffect = (VideoEffectModel) iterator.next();

                        // Names are compared case-insensitively, so a remote theme with a local
                        // theme's name under other casing is still skipped.
                        if (currentSingle.name.equalsIgnoreCase(tempEffect.themeName)) {
                            isLocalContains = true;
                            break;
                        }
                    }
                } else {
                    isLocalContains = false;
                }
                if (!isLocalContains) {

                    // Type 99 sends later downloads of this theme to the
                    // MusicVideoRecommendDownloads folder.
                    currentSingle.type = 99;
                    // The id is recorded even when themeGroup.items is empty; in that case the
                    // theme is not added now and is skipped on later calls because its id is
                    // already known.
                    if (!themeById.containsKey(currentSingle.id)) {
                        themeById.put(currentSingle.id, currentSingle);
                        if (themeGroup.items != null && themeGroup.items.size() > 0) {
                            VideoEffectModel videoEffectModel = new VideoEffectModel(currentSingle);
                            // Index 2 places remote themes after the first two entries, which must
                            // exist, ahead of the remaining local ones.
                            themeGroup.items.add(2, videoEffectModel);
                            if (storeMvList == null) {
                                storeMvList = new ArrayList();
                            }
                            storeMvList.add(videoEffectModel);
                        }
                    }
                }
            }
        }
    }

    public ItemList initEngine(Context cxt, StoreListener listener) {

        this.context = cxt;

        engineConfig = new ItemList();

        this.themeGroup = createThemeGroup();

        this.filterGroup = createFilterGroup();

        // Adding the groups before they are filled is enough, because loadAssets later sets the
        // lists on these same objects.
        engineConfig.items.add(this.themeGroup);

        engineConfig.items.add(this.filterGroup);

        if ("mounted".equals(Environment.getExternalStorageState())) {

            themeCacheDir = new File(cxt.getExternalCacheDir(), "Theme");

        } else {

            themeCacheDir = new File(cxt.getCacheDir(), "Theme");

        }

        DownloadLogger.debug("VideoProcessEngine", "themeCacheDir" + themeCacheDir.getAbsolutePath());

        // Unpacks the bundled assets into the cache folder; a null result means no asset lists are
        // loaded.
        assetDir = ThemeUnzipper.extractTheme(cxt, themeCacheDir);

        if (this.assetDir != null) {

            loadAssets();

        }

        if (musicList == null) {

            musicList = new ArrayList();
        }

        // musicList is not reset, so each call appends the local music entries again.
        musicList.addAll(loadLocalMusicModels());

        // Must be assigned before loadStoreMvNoDownload, which calls the listener right away.
        this.storeListener = listener;

        DownloadLogger.debug("VideoProcessEngine",
                "getVideoFunctions loadStoreMvDataHasNoDownloaded");

        loadStoreMvNoDownload();

        return engineConfig;
    }

    /**
     * Same setup as initEngine without any store loading or listener.
     */
    public ItemList initEngineLite(Context context) {
        this.context = context;
        engineConfig = new ItemList();
        this.themeGroup = createThemeGroup();
        this.filterGroup = createFilterGroup();
        engineConfig.items.add(this.themeGroup);
        engineConfig.items.add(this.filterGroup);

        if ("mounted".equals(Environment.getExternalStorageState())) {
            themeCacheDir = new File(context.getExternalCacheDir(), "Theme");
        } else {
            themeCacheDir = new File(context.getCacheDir(), "Theme");
        }

        assetDir = ThemeUnzipper.extractTheme(context, themeCacheDir);
        if (this.assetDir != null) {
            loadAssets();
        }
        if (musicList == null) {
            musicList = new ArrayList();
        }
        musicList.addAll(loadLocalMusicModels());
        return engineConfig;
    }

    /**
     * Type 5 looks the id up among themes and type 11 among filters; any other type keeps the
     * previous currentFilter. The filter's music then becomes currentMusic, with id equal to the
     * hash of its music name, or TYPE_NONE when the name is empty.
     */
    public void applyFilterById(int type, int id, StateListener listener) {
        this.progressListener = listener;
        if (currentMusic == null) {
            currentMusic = new VideoMusicModel();
        }

        if (type == 5) {

            this.engineType = 5;
            this.currentFilter = findEffectById(id);

        } else if (type == 11) {

            this.engineType = 11;
            this.currentFilter = findFilterById(id);

        }

        if (this.currentFilter != null) {

            this.sourceMusic = this.currentFilter.musicSource;

            if (StringUtils.isNotEmpty(this.currentFilter.musicName)) {
                this.currentMusic.effectId = this.currentFilter.musicName.hashCode();
                this.currentMusic.musicName = this.currentFilter.musicName;
            } else {
                this.currentMusic.effectId = VideoMusicModel.TYPE_NONE;
                this.currentMusic.musicName = this.currentFilter.musicName;
            }
            this.currentMusic.musicSource = this.currentFilter.musicSource;
            this.currentMusic.musicTitle = this.currentFilter.musicTitle;
        }

        // Rebuilds now if the surface exists; otherwise surfaceCreated performs the rebuild.
        if (surfaceReady) {

            reinitFilter();

        } else {

            pendingInit = true;
        }

    }

    /**
     * A miss leaves currentMusic as the blank model and changes nothing else. A hit rebuilds
     * immediately without checking surfaceReady.
     */
    public void applyMusic(int id, StateListener listener) {

        currentMusic = findMusicById(id);

        if (currentMusic != null && currentMusic.effectId == id) {

            this.sourceMusic = currentMusic.musicSource;
            this.progressListener = listener;
            reinitFilter();
        }

    }

    public void downloadMusicById(int id, EffectDownloadListener listener) {
        applyMusicById(id, listener);
    }

    /**
     * Only types 5 and 99 are looked up, both in storeMvList; an unknown id passes null to
     * downloadEffect, which then does nothing.
     */
    public void downloadEffectById(int type, int id, EffectDownloadListener listener) {

        if (type == 5 || type == 99) {

            VideoEffectModel videoEffectModel = findStoreEffect(id);
            downloadEffect(videoEffectModel, listener);
        }

    }

    /**
     * With sdkMode 10000 only a log line is written; otherwise only type 5 triggers a load.
     */
    public void loadEffectStore(int type, StoreListener editListener) {

        if (sdkMode == 10000) {

            DownloadLogger
                    .debug("VideoProcessEngine",
                            "permission denied current userlevel is thirdplatformauthority");
        } else {

            this.storeListener = editListener;

            if (type == 5) {

                DownloadLogger.debug("VideoProcessEngine", "loadEffectStore loadStoreMvData");

                loadStoreMv();

            }

        }

    }

    /**
     * Assigning the listener starts loading online music, so the listener must be ready for an
     * immediate callback.
     */
    public void setOnlineListener(StoreListener onlineListener) {

        this.onlineListener = onlineListener;
        loadOnlineMusic();

    }

    public void setMediaObject(MediaObject paramMediaObject) {
        this.mediaObject = paramMediaObject;
    }

    /**
     * With no downloadUrl, the effect is assumed to sit in MusicVideoDownloads under its theme
     * name.
     */
    public VideoEffectModel loadEffectFromFile(VideoEffectModel effect) {
        if (StringUtils.isEmpty(effect.downloadUrl)) {
            File downloadsDir = new File(themeCacheDir, "Downloads");
            downloadsDir = new File(downloadsDir, "MusicVideoDownloads");
            effect.downloadUrl = FileUtils.joinPath(downloadsDir.getPath(), effect.themeName);
        }
        return ThemeUnzipper.readEffect(themeCacheDir, new File(effect.downloadUrl));
    }

    /**
     * Type 5 takes the listener and the effect's music; type 11 changes only the filter; any other
     * type keeps the previous filter but still rebuilds or defers.
     */
    public void applyEffect(VideoEffectModel effect, StateListener listener) {

        if (effect.themeType == 5) {

            this.currentFilter = effect;
            this.progressListener = listener;
            this.sourceMusic = this.currentFilter.musicSource;

        } else if (effect.themeType == 11) {

            this.currentFilter = effect;

        }

        if (surfaceReady) {

            reinitFilter();

        } else {

            pendingInit = true;

        }

    }

    /**
     * Finishes a download: unpacks the zip saved by startDownload, fixes the model's paths,
     * registers the result and notifies the tagged listener. Every failure, including a missing
     * zip, ends with progress code -202 on the given listener.
     */
    public void checkDownloadedFile(VideoEffectModel model, ProgressListener listener) {

        EffectDownloadListener downloadListener = null;

        if (model != null) {

            // This is the listener that startDownload stored on the model.
            downloadListener = (EffectDownloadListener)model.getTag();
        }

        DownloadLogger.debug("VideoProcessEngine", "checkFile path: " + model.localPath);
        // The lock is the current localPath string object, so only calls holding that same
        // instance are serialized.
        synchronized (model.localPath) {

            if (FileUtils.fileExists(model.localPath)) {

                DownloadLogger.debug("VideoProcessEngine",
                        "file " + model.localPath + " is enable");

                // Unpacking targets the zip's own folder, so MusicDownloads/rain.zip becomes
                // MusicDownloads/rain.
                String tempPath = new File(model.localPath).getParent();

                if (FileUtils.fileExists(tempPath) && tempPath != null
                        && isInsideDir(new File(tempPath), new File(tempPath, model.themeName))) {

                    try {
                        File temp = new File(tempPath, model.themeName);

                        // Any older unpacked copy is removed first, so stale files from an earlier
                        // version do not mix with the new ones.
                        FileUtils.deleteDirectory(temp);
                        ZipUtils.unzip(model.localPath, tempPath);
                        FileUtils.deleteFile(model.localPath);

                        if (model.themeType == 3) {

                            // Music points at the mp3 inside the folder, for example
                            // rain/rain.mp3, matching getMusicPath; other types point at the
                            // folder.
                            model.localPath = FileUtils.joinPath(tempPath, model.themeName, model.themeName + ".mp3");
                        } else {
                            model.localPath = FileUtils.joinPath(tempPath, model.themeName);
                        }

                        // If the expected file is missing after unpacking, this fails like a
                        // broken archive: the cleanup below runs and the listener gets -202.
                        if (!FileUtils.fileExists(model.localPath)) {
                            throw new IOException("unpacked file is missing");
                        }

                        // Music is saved as a music model under downloadUrl, and its listener gets
                        // onComplete and then onSuccess with the original model.
                        if (model.themeType == 3) {

                            temp = new File(model.downloadUrl);
                            ThemeUnzipper.saveMusicModel(themeCacheDir, temp, model);
                            if (null != downloadListener) {
                                DownloadLogger.debug("VideoProcessEngine",
                                        "onAssetDownloadListener music: " + model.themeName + " success");
                                downloadListener.onComplete();
                                downloadListener.onSuccess(model);
                            }

                        } else {

                            VideoEffectModel effectModel = ThemeUnzipper.readEffect(themeCacheDir, new File(model.downloadUrl));
                            if (effectModel == null) {
                                throw new IOException("effect could not be read");
                            }
                            // From here on, model is the effect read from disk, so the music entry
                            // below uses its fields.
                            model = effectModel;

                            if (themeGroup != null) {

                                if (themeGroup.subItems == null) {
                                    themeGroup.subItems = new ArrayList<VideoEffectModel>();
                                }
                                themeGroup.subItems.add(themeGroup.subItems.size(), model);
                            }
                            if (null != downloadListener) {
                                DownloadLogger.debug("VideoProcessEngine",
                                        "onAssetDownloadListener effect: " + model.themeName + " success");
                                downloadListener.onComplete();
                                downloadListener.onSuccess(model);
                            }
                        }

                        // Music is added to musicList for effects and music alike, with id equal
                        // to the hash of the music name, or the default id when the name is empty.
                        VideoMusicModel musicModal = new VideoMusicModel();

                        if (StringUtils.isNotEmpty(model.musicName)) {

                            musicModal.effectId = model.musicName.hashCode();

                        }

                        musicModal.musicName = model.musicName;
                        musicModal.musicTitle = model.musicTitle;
                        musicModal.musicSource = model.musicSource;

                        if (musicList == null) {
                            musicList = new ArrayList<VideoMusicModel>();
                        }
                        musicList.add(musicModal);
                        // 解压成功
                        return;
                    } catch (Exception e) {
                        DownloadLogger.debugException(e);
                    }
                }

                // Cleanup removes the unpacked folder and whatever localPath now names, either the
                // zip or the unpacked path, then clears localPath.
                if (StringUtils.isNotEmpty(model.themeName) && tempPath != null
                        && isInsideDir(new File(tempPath), new File(tempPath, model.themeName))) {

                    FileUtils.deleteDirectory(new File(tempPath, model.themeName));

                }

                FileUtils.deleteFile(model.localPath);
                model.localPath = "";
                DownloadLogger.warn("[ThemeDownloadHelper]unzip faild!!!");
                // -202 reports the failed unpacking to the progress listener, as for a missing zip.
                if (listener != null) {
                    listener.onProgress(-202, 0);
                }

            } else {

                // No zip at localPath: only logging plus the -202 report.
                DownloadLogger.debug("VideoProcessEngine", "file " + model.localPath
                        + " is disable");

                if (model.themeType == 3) {

                    DownloadLogger.debug("VideoProcessEngine", "OnInfoListener music url: "
                            + model.zipUrl + " failed");
                } else {

                    DownloadLogger.debug("VideoProcessEngine", "OnInfoListener effect url: "
                            + model.zipUrl + " failed");

                }
                if (listener != null) {
                    listener.onProgress(-202, 0);
                }

            }

        }

    }

    public void setCurrentMusic(VideoMusicModel currentMusic) {
        this.currentMusic = currentMusic;
    }

    /**
     * Applies the given model directly without a lookup and rebuilds without checking
     * surfaceReady.
     */
    public void applyMusicModel(VideoMusicModel videoMusicModel, StateListener listener) {
        currentMusic = videoMusicModel;
        this.sourceMusic = currentMusic.musicSource;
        this.progressListener = listener;
        reinitFilter();

    }

    /**
     * 选择音乐
     * 
     * <pre>
     * 如果主题已下载，直接应用
     *  如果不需要下载，直接应用
     *  否则先下载再应用
     * </pre>
     */
    public void selectMusic(VideoMusicModel item, StateListener stateListener, SelectCallback callback) {
        // A downloaded item is read back from MusicDownloads and applied by its id; the second log
        // line cannot throw, because findMusicById never returns null.
        if (isEffectDownloaded(item)) {
            VideoMusicModel result = loadMusicFromFile(item);
            applyMusic(result.effectId, stateListener);
            callback.onSelectPath(result.musicTitle);
            DownloadLogger.warn("videoProcessEngine.getCurrentVideoMusicEffectId() "
                    + getCurrentMusicId());
            DownloadLogger.warn("videoProcessEngine.getCurrentVideoMusicEffectId() "
                    + findMusicById(getCurrentMusicId()).musicName);

        } else if (!item.isDownloadable()) {

            // Items that need no download are applied by id, which only works when the id already
            // exists in musicList.
            applyMusic(item.effectId, stateListener);
            callback.onSelectPath(item.musicTitle);
            DownloadLogger.warn("videoProcessEngine.getCurrentVideoMusicEffectId() "
                    + getCurrentMusicId());
            DownloadLogger.warn("videoProcessEngine.getCurrentVideoMusicEffectId() "
                    + findMusicById(getCurrentMusicId()).musicName);

        } else {
            // download and apply
            downloadMusicById(item.effectId, new MusicDownloadListener(this, callback, item));
        }
    }

    public void setAuthor(String paramString) {
        author = paramString;
    }

    /**
     * 设置公共的参数，路径，码率，时长
     * 
     * @param path
     * @param bitrate
     * @param length
     */
    public void setCommonParams(String path, int bitrate, int length) {

        // length is stored as milliseconds; buildFilterParams divides it by 1000.
        this.commonPath = path;
        this.bitrate = bitrate;
        this.durationMs = length;
    }

    /**
     * Sets up the parser for rendering to outputVideo with no surface and then posts MSG_READY to
     * handler. If canApply rejects the current filter, a toast is shown, every pending message is
     * cleared and MSG_ERROR is posted instead.
     */
    public void initFilterParser(String outputVideo, DownloadCallback filterCallback) {

        this.filterListener = filterCallback;
        if (!canApply(currentFilter, engineType)) {
            Toast.makeText(appContext, "当前主题不可以直接使用", Toast.LENGTH_SHORT).show();
            handler.removeMessages(MSG_READY);
            handler.removeMessages(MSG_RETRY);
            handler.removeMessages(MSG_CLEAR);
            handler.removeMessages(MSG_ERROR);
            handler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        this.outputPath = outputVideo;
        // The old parser is freed before the new one is initialized with the output parameters.
        UtilityAdapter.FilterParserFree();

        UtilityAdapter.FilterParserInit(buildFilterParams(true), null);

        // MSG_ERROR is not cleared here, so an earlier error message still queued is delivered as
        // well.
        handler.removeMessages(MSG_READY);
        handler.removeMessages(MSG_RETRY);
        handler.removeMessages(MSG_CLEAR);

        handler.sendEmptyMessage(MSG_READY);

    }

    public void loadTheme(String path, ResultCallback callback) {
        this.downloadCallback = callback;
        loadThemeAsync(path);
    }

    public void setCropEnabled(boolean enabled) {

        this.cropEnabled = enabled;
    }

    /**
     * The first flag mutes original audio and the second mutes music; the rebuild happens at once,
     * so surfaceHolder must exist.
     */
    public void setMuteFlags(boolean mute1, boolean mute2) {

        this.muteAudio = mute1;
        this.muteMusic = mute2;
        reinitFilter();
    }

    /**
     * Never returns null: an empty list or a miss gives a new blank model, and duplicate ids
     * return the first match.
     */
    public VideoMusicModel findMusicById(int id) {
        if (musicList == null || musicList.size() <= 0) {
            return new VideoMusicModel();
        }
        Iterator iterator = musicList.iterator();
        VideoMusicModel music = null;
        while (iterator.hasNext()) {
            music = (VideoMusicModel)iterator.next();
            if (music.effectId == id) {
                return music;
            }
        }
        return new VideoMusicModel();
    }

    public File getThemeCacheDir() {
        return themeCacheDir;
    }

    /**
     * Same gating as loadEffectStore, but continues with loadStoreMvNoDownload.
     */
    public void loadEffectNoDownload(int type, StoreListener editListener) {

        if (sdkMode == 10000) {

            DownloadLogger
                    .debug("VideoProcessEngine",
                            "permission denied current userlevel is thirdplatformauthority");
        } else {

            this.storeListener = editListener;

            if (type == 5) {

                DownloadLogger.debug("VideoProcessEngine",
                        "loadEffectHasNoDownload loadStoreMvDataHasNoDownloaded");

                loadStoreMvNoDownload();

            }

        }
    }

    public void setSourceMusic(VideoMusicModel music) {
        this.sourceMusic = music.musicSource;
    }

    public File getAssetDir() {
        return assetDir;
    }

    /**
     * The mp3 sits in a folder named after the theme, with the same file name as the folder.
     */
    public String getMusicPath(VideoEffectModel item) {
        File downloadsDir = new File(themeCacheDir, "Downloads");
        downloadsDir = new File(downloadsDir, "MusicDownloads");
        String filePath = FileUtils.joinPath(downloadsDir.getPath(), item.themeName,
                item.themeName + ".mp3");
        return filePath;
    }

    /**
     * The existence check uses the folder mapped from the item's themeType, but deletion always
     * targets MusicDownloads. True comes back only when that folder was deleted.
     */
    public boolean deleteDownloadedMusic(VideoMusicModel item) {
        if (isEffectDownloaded(item)) {
            File downloadsDir = new File(themeCacheDir, "Downloads");
            downloadsDir = new File(downloadsDir, "MusicDownloads");
            String filePath = FileUtils.joinPath(downloadsDir.getPath(), item.themeName);
            // The path check keeps a themeName such as .. from deleting anything outside
            // MusicDownloads.
            if (!isInsideDir(downloadsDir, new File(filePath))) {
                DownloadLogger.debug("videoProcessEngine", item.displayName + "delete failed");
                return false;
            }
            if (deleteRecursive(new File(filePath))) {
                DownloadLogger.debug("videoProcessEngine", item.displayName + "delete success");
                item.setLocal(false);
            } else {
                DownloadLogger.debug("videoProcessEngine", item.displayName + "delete failed");
                item.setLocal(true);
                return false;
            }
        } else {
            DownloadLogger.debug("videoProcessEngine", "is not downloaded theme");
            return false;
        }
        return true;
    }

    /**
     * Reads the music model from the unpacked folder in MusicDownloads; the result comes straight
     * from ThemeUnzipper.readMusic.
     */
    public VideoMusicModel loadMusicFromFile(VideoMusicModel item) {
        File downloadsDir = new File(themeCacheDir, "Downloads");
        downloadsDir = new File(downloadsDir, "MusicDownloads");
        String filePath = FileUtils.joinPath(downloadsDir.getPath(), item.themeName);
        return ThemeUnzipper.readMusic(themeCacheDir, new File(filePath));
    }

    public void resume() {
        this.paused = false;
        UtilityAdapter.setRunning(true);

    }

    public void pause() {
        this.paused = true;

        UtilityAdapter.setRunning(false);

    }

    /**
     * reinitFilter calls this first, so every rebuild starts by freeing the previous parser.
     */
    public void release() {
        this.paused = false;
        UtilityAdapter.FilterParserFree();

    }

    /**
     * Shows a toast with each entry's id while building the list.
     */
    public List loadLocalMusic() {

        ArrayList themeList = ThemeUnzipper.loadMusicSingles(context, themeCacheDir);
        List modelList = new ArrayList<VideoMusicModel>();

        for (Object object : themeList) {
            POThemeSingle poThemeSingle = (POThemeSingle) object;
            VideoMusicModel videoMusicModel = new VideoMusicModel(poThemeSingle, true);

            ToastUtils.show("videoMusicModel.effectID " + videoMusicModel.effectId);
            modelList.add(videoMusicModel);
        }

        return modelList;
    }

    public List loadThemeMusicList() {
        ArrayList themeList = ThemeUnzipper.loadMusicListSingles(context, themeCacheDir);
        List modelList = new ArrayList<VideoMusicModel>();
        for (Object object : themeList) {
            POThemeSingle poThemeSingle = (POThemeSingle) object;
            VideoMusicModel videoMusicModel = new VideoMusicModel(poThemeSingle, true);
            modelList.add(videoMusicModel);
        }
        return modelList;
    }

    /**
     * Online: fetches on the calling thread, marks entries already downloaded with their local mp3
     * path, and saves only a non-empty result to the cache. Offline: returns the cached list,
     * which may be empty; an empty online result does not fall back to the cache.
     */
    public List fetchOnlineMusic() {
        List modelList = new ArrayList<VideoMusicModel>();
        if (DensityUtil.isNetworkAvailable(appContext)) {
            ArrayList onlineList = ThemeApi.fetchOnlineThemes();
            if (onlineList != null && onlineList.size() > 0) {
                for (int i = 0; i < onlineList.size(); i++) {
                    VideoMusicModel videoMusicModel = new VideoMusicModel((POThemeSingle) onlineList.get(i));
                    if (isEffectDownloaded(videoMusicModel)) {
                        videoMusicModel.musicSource = getMusicPath(videoMusicModel);
                        videoMusicModel.setReady(true);
                    }
                    modelList.add(videoMusicModel);
                }
                SceneListStore.saveOnlineMusicList(appContext, modelList);
            }
        } else {
            modelList = loadOnlineMusicFromCache();
        }
        return modelList;
    }

    /**
     * Converts every local theme single into a music model; init methods append the result to
     * musicList.
     */
    final List loadLocalMusicModels() {
        List modelList = new ArrayList();
        ArrayList themeList = ThemeUnzipper.loadThemeSingles(context, themeCacheDir);
        for (Object object : themeList) {
            POThemeSingle poThemeSingle = (POThemeSingle) object;
            VideoMusicModel item = new VideoMusicModel(poThemeSingle, true);
            modelList.add(item);
        }
        return modelList;
    }

    /**
     * Rebuilds the preview parser from the current state without an output file, drawing to the
     * holder's surface.
     */
    public void reinitFilter() {
        release();
        UtilityAdapter.FilterParserInit(buildFilterParams(false), surfaceHolder.getSurface());

    }

    /**
     * With no current music this returns 0, not TYPE_NONE.
     */
    public int getCurrentMusicId() {
        return (this.currentMusic != null) ? this.currentMusic.effectId : 0;
    }

    public String getCurrentMusicName() {
        return (this.currentMusic != null) ? this.currentMusic.musicName : "";
    }

    /**
     * Type 5 matches the theme branch of applyFilterById and applyEffect.
     */
    public EffectInfo createThemeGroup() {
        EffectInfo entity = new EffectInfo();
        entity.name = "主题";
        entity.type = 5;
        return entity;
    }

    /**
     * Type 11 matches the filter branch of applyFilterById and applyEffect.
     */
    public EffectInfo createFilterGroup() {
        EffectInfo entity = new EffectInfo();
        entity.name = "滤镜";
        entity.type = 11;
        return entity;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * True only after the first download has created the executor and while that executor reports
     * work.
     */
    public boolean isDownloading() {
        synchronized (this) {
            return (downloader != null && downloader.isBusy());
        }
    }

}
