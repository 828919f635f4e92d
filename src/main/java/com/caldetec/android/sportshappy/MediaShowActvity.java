/*
 * Full-screen pager over image pages followed by video pages, with a dot indicator and, on image
 * pages, a tap menu to save the picture. The intent extras img and video hold lists of maps (key
 * original for images; video and thumbnail for videos), and page picks the first page shown; start
 * builds such an intent from plain image URLs. Each page view is built once in instantiateItem and
 * cached by position, which lets pauseVideoAt find a page's video controls again. playedStates
 * records, per video position, whether playback was requested, linking the play button, the
 * prepared callback and pausing.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.storage.StorageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ImageUrlUtils;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.DensityUtils;
import app.util2.Logger;
import app.util2.MapUtils;

@SuppressLint("UseSparseArrays")
public class MediaShowActvity extends BaseActivity {
    // 视频View的ID
    private static final int VIDEO_VIEW_ID = 1;
    // 播放按钮的ID
    private static final int PLAY_BUTTON_ID = 2;
    // 视频缩略图的ID
    private static final int THUMBNAIL_VIEW_ID = 3;
    // 加载圆环的ID
    private static final int PROGRESS_BAR_ID = 5;
    // 遮罩视图的ID
    private static final int COVER_VIEW_ID = 4;
    private static final String TAG = "MediaShowActvity";
    private XViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Each entry maps the key original to an image URL; images fill pager positions 0 to
     * images.size() - 1.
     */
    private List<Map<String, Object>> images;
    /**
     * Each entry carries video and thumbnail URLs; video i sits at pager position images.size() +
     * i, e.g. with 3 images the first video is page 3.
     */
    private List<Map<String, Object>> videos;
    /**
     * Only created when there are at least two pages and stays null otherwise, which is why every
     * use is guarded by pageCount > 1.
     */
    private ImageView[] dots;
    private View rootView;
    /**
     * Page currently shown, kept in step by onPageSelected; it starts at 0, matching the dot that
     * initDots highlights.
     */
    private int currentIndex = 0;
    /**
     * Set in initPager to images.size() + videos.size() and returned by getCount.
     */
    private int pageCount = 0;
    private int initialPage;
    // 循环的视频项的播放情况，记录播放过的视频项的播放状态
    private Map<Integer, Boolean> playedStates = new HashMap<>();
    /**
     * The save menu currently shown, kept in a field so its own item listener can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        readIntent();
        initPageListener();
        // Must run after readIntent, since pageCount and every page come from images and videos,
        // and after initViews, which supplies viewPager and dotsLayout.
        initPager();
    }

    @SuppressLint({"CutPasteId", "InflateParams"})
    private void initViews() {
        // Inflated without a parent and not set as content here; getContentView hands it out.
        rootView = getLayoutInflater().inflate(R.layout.summary_media_show, null);
        viewPager = (XViewPager) rootView.findViewById(R.id.summary_media_show_viewPager);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.summary_media_show_dotsLayout);
    }


    /**
     * Builds the intent for plain image URLs: each URL becomes a map under key original, the video
     * list is empty, and index selects the first page, e.g. index 2 opens on the third image.
     */
    public static void start(Activity activity, List<String> imgs, int index) {
        Intent intent = new Intent(activity, MediaShowActvity.class);
        List<Map<String, Object>> data = new ArrayList<>();
        for (String s : imgs) {
            Map<String, Object> item = MapUtils.toMap(new String[]{"original"}, new Object[]{s});
            data.add(item);
        }
        // Sent as a Serializable extra; readIntent casts it back to a list of maps.
        intent.putExtra("img", (Serializable) data);
        intent.putExtra("video", new ArrayList<String>());
        intent.putExtra("page", index);
        activity.startActivity(intent);
    }

    /**
     * 从Intent中读取动态的图片或视频URI
     */
    private void readIntent() {
        Intent intent = getIntent();
        // Both extras are needed: a missing one yields null, and the toString calls below would
        // then throw.
        images = (List<Map<String, Object>>) intent.getSerializableExtra("img");
        videos = (List<Map<String, Object>>) intent.getSerializableExtra("video");
        initialPage = intent.getIntExtra("page", 0);
        Log.v(TAG, videos.toString());
        Logger.log(TAG, images.toString());
    }

    /**
     * 初始化底部指示器
     */
    private void initDots() {
        if (pageCount > 1) { // 有大于一张图片的时候才需要设置指示器
            dots = new ImageView[pageCount];
            // 循环创建小点图片
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(getApplicationContext());
                dots[i].setImageResource(R.drawable.xml_dot_white);// 都设为白色
                dots[i].setPadding(5, 5, 5, 5);
                // Each dot is 10dp square, converted to pixels for this screen, inside 5px
                // padding.
                dotsLayout.addView(dots[i], new LinearLayout.LayoutParams(
                        DensityUtils.dip2px(this, 10f), DensityUtils.dip2px(this, 10f)));
            }
            dots[currentIndex].setImageResource(R.drawable.xml_dot_blue);// 设置为蓝色，即选中状态
        }
        // 让imageView都位于屏幕中心
        dotsLayout.setGravity(Gravity.CENTER);
    }

    /**
     * 初始化ViewPager适配器并加载图片
     */
    private void initPager() {
        // Counted before initDots, which sizes the dot array from it, e.g. 2 images and 1 video
        // give 3 pages and 3 dots.
        pageCount = images.size() + videos.size();
        // 初始化底部指示器
        initDots();

        // 创建PagerAdapter
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its own view, as returned by instantiateItem.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup viewPager, int position, Object object) {
                // Only detaches the view from the pager; nothing here removes it from the cache
                // filled by cacheView, so instantiateItem can add the same view back later.
                viewPager.removeView((View) object);
            }

            @SuppressLint({"ClickableViewAccessibility"})
            @Override
            public Object instantiateItem(final ViewGroup viewPager, final int position) {
                View contentView;
                // A page built earlier is reused as it is, keeping a video's VideoView and
                // listeners instead of creating new ones on every return to that page.
                if (MediaShowActvity.this.viewPager.hasCachedView(position)) {
                    contentView = MediaShowActvity.this.viewPager.getCachedView(position);
                } else if (position < images.size()) {
                    // 图片的索引
                    final ImageView img = new ImageView(getApplicationContext());
                    contentView = img;
                    // 设置ImageView属性
                    img.setAdjustViewBounds(true);
                    //先显示缩略图
                    if (ImageDisplayHelper.isImageCached(ImageUrlUtils.thumbnailUrl(images.get(position).get("original").toString()))) {
                        // The cached thumbnail is shown at once; the full image requested next
                        // then loads into the same view.
                        ImageDisplayHelper.displayImageUnscaled(MediaShowActvity.this, img, ImageUrlUtils.thumbnailUrl(images.get(position).get("original").toString()));
                    }
                    // 使用ImageLoader下载图片并放到ImageView上
                    ImageDisplayHelper.displayImageUnscaled(MediaShowActvity.this, img, images.get(position).get("original").toString());
                    // 添加到ViewPager的缓存中
                    MediaShowActvity.this.viewPager.cacheView(position, img);

                    // 设置点击监听器，弹出对话框，选择是否保存图片到本地
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 缩略图已缓存时才弹出保存菜单
                            if (ImageDisplayHelper.isImageCached(ImageUrlUtils.thumbnailUrl(images.get(position).get("original").toString()))) {
                                // 构建点击事件选择器
                                dialog = ListSelectDialog.showListSelectDialog
                                        (MediaShowActvity.this,
                                                new String[]{
                                                        "保存到本地",
                                                        "取消"
                                                }, new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> adapterView, View view,
                                                                            int position2, long id) {
                                                        // 销毁菜单
                                                        dialog.dismiss();
                                                        // Only item 0 saves; item 1, cancel, just closes the
                                                        // menu.
                                                        switch (position2) {
                                                            case 0:
                                                                File saveFile = new File(StorageUtils.getImageDir(getApplicationContext()), System.currentTimeMillis() + ".jpg");
                                                                // 优先从磁盘缓存取图片，其次从内存缓存
                                                                if (DiskCacheUtils.findInCache(images.get(position).get("original").toString(), ImageLoader.getInstance().getDiskCache()) != null) {
                                                                    // The disk copy is decoded from its file path;
                                                                    // otherwise the first bitmap the memory cache holds
                                                                    // for that URI is written.
                                                                    BitmapUtils2.saveBitmapToFile(saveFile,
                                                                            BitmapFactory.decodeFile(DiskCacheUtils.findInCache(images.get(position).get("original").toString(), ImageLoader.getInstance().getDiskCache()).getAbsolutePath()));
                                                                } else if (MemoryCacheUtils.findCachedBitmapsForImageUri(images.get(position).get("original").toString(), ImageLoader.getInstance().getMemoryCache()).size() != 0) {
                                                                    BitmapUtils2.saveBitmapToFile(saveFile,
                                                                            MemoryCacheUtils.findCachedBitmapsForImageUri(images.get(position).get("original").toString(), ImageLoader.getInstance().getMemoryCache()).get(0));
                                                                }
                                                                ToastUtils.show(getApplicationContext(), "保存图片到：" + saveFile);
                                                        }
                                                    }
                                                });
                                // 显示菜单
                                dialog.show();
                            }
                        }
                    });
                } else {
                    // 视频的索引
                    if (playedStates.get(position) == null) {
                        // 视频未播放过，则将其播放状态默认为未播放
                        playedStates.put(position, false);
                    }
                    // 底层容器
                    FrameLayout frameLayout = new FrameLayout(getApplicationContext());
                    frameLayout.setBackgroundResource(R.color.light_black);
                    frameLayout.setForegroundGravity(Gravity.CENTER);
                    // 添加FrameLayout子控件
                    final ImageView cover = new ImageView(getApplicationContext());
                    // The cover is a plain dark image over the video surface; it and the thumbnail
                    // are hidden together when playback starts.
                    cover.setImageResource(R.color.light_black);
                    // 视频的遮罩
                    cover.setId(COVER_VIEW_ID);
                    final ImageView thumbnail = new ImageView(getApplicationContext());
                    // 视频的缩略图
                    thumbnail.setId(THUMBNAIL_VIEW_ID);
                    final ProgressBar progressBar = new ProgressBar(MediaShowActvity.this);
                    // 进度条
                    progressBar.setId(PROGRESS_BAR_ID);
                    // Stays hidden until the play button is tapped before the video is ready.
                    progressBar.setVisibility(View.GONE);
                    // 使用ImageLoader将缩略图放到ImageView上
                    Log.v(TAG, "展示的视频缩略图：" +
                            videos.get(position - images.size()).get("thumbnail").toString());
                    // The image shown is the frame URL derived from the video URL, while the log
                    // line above prints the thumbnail entry.
                    ImageDisplayHelper.displayImageUnscaled(MediaShowActvity.this, thumbnail, ImageUrlUtils.videoFrameUrl(videos.get(position - images.size()).get("video").toString()));
                    final ImageButton playButton = new ImageButton(getApplicationContext());
                    // 播放按钮
                    playButton.setId(PLAY_BUTTON_ID);
                    playButton.setImageResource(R.drawable.icon_play);
                    playButton.setBackgroundResource(R.color.transparent);
                    // 视频准备完成前点击播放按钮，先显示加载圆环并记录播放请求
                    final View.OnClickListener requestPlay = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            // Records the request so onPrepared starts playback as soon as the
                            // video is ready.
                            playedStates.put(position, true);
                        }
                    };
                    // Until onPrepared runs, a tap only records the request; onPrepared then swaps
                    // in a listener that starts playback directly.
                    playButton.setOnClickListener(requestPlay);
                    // 如果播放过了，那么重新加载该页面就自动播放
                    final VideoView videoView = new VideoView(MediaShowActvity.this);
                    videoView.setId(VIDEO_VIEW_ID);
                    // Same index mapping as the thumbnail: page position minus the image count.
                    final String url = videos.get(position - images.size()).get("video").toString();
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            Log.v(TAG, "错误：" + i + "," + i1);
                            thumbnail.setVisibility(View.VISIBLE);
                            cover.setVisibility(View.VISIBLE);
                            // After an error the play button is shown again; tapping it reloads
                            // the source and plays once prepared.
                            playedStates.put(position, false);
                            progressBar.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPlay.onClick(view);
                                    // Setting the URI again starts a fresh preparation, and
                                    // because requestPlay has just set the flag, onPrepared will
                                    // start playback.
                                    videoView.setVideoURI(Uri.parse(url));
                                }
                            });
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog of its own.
                            return true;
                        }
                    });
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            videoView.setVisibility(View.VISIBLE);
                            // From here on a tap starts playback at once and hides the button,
                            // thumbnail, cover and spinner.
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.v(TAG, "进行播放...");
                                    videoView.setVisibility(View.VISIBLE);
                                    videoView.start();
                                    playButton.setVisibility(View.GONE);
                                    thumbnail.setVisibility(View.GONE);
                                    cover.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            // 准备完成前已点击过播放，则直接开始播放
                            if (playedStates.get(position)) {
                                // Honours a tap made before the video was ready; playedStates has
                                // an entry for this position because one is added when the page is
                                // built, so the unboxing above never sees null.
                                videoView.setVisibility(View.VISIBLE);
                                videoView.start();
                                playButton.setVisibility(View.GONE);
                                thumbnail.setVisibility(View.GONE);
                                cover.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                    // On completion the video is paused with showPlay false, so the play button
                    // returns while thumbnail and cover are left as they are and the last frame
                    // stays visible.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // 完成之后显示播放按钮
                            pauseVideoAt(false, position);
                        }
                    });
                    // Preparation starts as soon as the page is built, not on the first tap.
                    videoView.setVideoURI(Uri.parse(url));
                    videoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Any touch on the video pauses it and brings back thumbnail and
                            // cover; returning false leaves the event unconsumed.
                            pauseVideoAt(true, position);
                            return false;
                        }
                    });

                    // 添加到对应的父容器中
                    frameLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    // Children stack in add order, so cover and thumbnail hide the video until
                    // playback starts, and the spinner and play button sit on top of both.
                    frameLayout.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    frameLayout.addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    frameLayout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    frameLayout.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    // 添加到ViewPager的缓存中
                    MediaShowActvity.this.viewPager.cacheView(position, frameLayout);
                    contentView = frameLayout;
                }
                // Both branches, including a reused cached view, are attached to the pager here;
                // destroyItem undoes this.
                viewPager.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return contentView;
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        };
        viewPager.setAdapter(adapter);
        // 设置默认显示的页面
        viewPager.setCurrentItem(initialPage, false);
    }

    /**
     * Pauses the video page at position and shows its play button; with showPlay true the
     * thumbnail and cover come back too. Image positions are ignored. The played flag is cleared
     * even when the page has no cached view, so a later onPrepared will not start it on its own.
     */
    private void pauseVideoAt(boolean showPlay, int position) {
        Logger.log(TAG, "检查是否需要暂停视频播放...");
        if (position < images.size()) {
            Logger.log(TAG, "当前正处的界面不是视频界面，不做任何处理...");
        } else {
            Logger.log(TAG, "当前所处界面是视频，那么暂停视频播放，隐藏视频界面，展示播放按钮和视频缩略图");
            // 视频布局
            View viewObj = MediaShowActvity.this.viewPager.getCachedView(position);
            // A page that was never built has nothing to pause.
            if (viewObj != null) {
                // The small fixed ids only need to be unique inside one page's container, so
                // findViewById on this cached container finds this page's controls.
                VideoView videoView = (VideoView) viewObj.findViewById(VIDEO_VIEW_ID);
                ImageButton playButton = (ImageButton) viewObj.findViewById(PLAY_BUTTON_ID);
                ImageView cover = (ImageView) viewObj.findViewById(COVER_VIEW_ID);
                ProgressBar progressBar = (ProgressBar) viewObj.findViewById(PROGRESS_BAR_ID);
                ImageView thumbnail = (ImageView) viewObj.findViewById(THUMBNAIL_VIEW_ID);
                // 暂停视频并显示播放按钮
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (showPlay) {
                    thumbnail.setVisibility(View.VISIBLE);
                    cover.setVisibility(View.VISIBLE);
                }
            }
            playedStates.put(position, false);
        }
    }

    private void initPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Pauses the page being left, using the index from before this change.
                pauseVideoAt(true, currentIndex);
                if (pageCount > 1) {
                    // 单图片没有底部指示器，也就无需设置改变样式
                    dots[currentIndex].setImageResource(R.drawable.xml_dot_white);
                    // currentIndex only advances here, so with a single page it stays 0, which is
                    // that page.
                    currentIndex = arg0;
                    dots[currentIndex].setImageResource(R.drawable.xml_dot_blue);
                }
            }
        });
    }

    @Override
    public View getContentView() {
        // The view inflated in initViews, holding the pager and the dots.
        return rootView;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen pauses the current page's video and shows its thumbnail again; on an
        // image page it only logs.
        pauseVideoAt(true, currentIndex);
    }
}
