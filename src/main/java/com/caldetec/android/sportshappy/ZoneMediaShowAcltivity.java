/*
 * Shows a swipeable full-screen gallery of images followed by videos, with a caption per page, an
 * image save option, and a popup to share or delete the current item. The launching intent
 * supplies the URL, id and description lists. Page positions below imageUrls.size() are images,
 * and the rest map to videoUrls at position minus that size. Video pages are FrameLayouts whose
 * children carry fixed ids, so pauseVideo can find them later through XViewPager's per-position
 * view cache. playStates and currentPosition are shared by the adapter, the page listener and
 * onPause. A successful delete returns the deleted id with RESULT_OK and finishes the activity.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.storage.StorageUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.caldetec.android.sportshappy.entry.Response;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ImageUrlUtils;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.ShareHelper;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.Logger;

@SuppressLint("UseSparseArrays") public class ZoneMediaShowAcltivity extends BaseActivity {
	/**
	 * Page order is all imageUrls, then all videoUrls; mediaIds is indexed by the overall page
	 * position across both lists.
	 */
	List<String> imageUrls, videoUrls, mediaIds;
	/**
	 * Indexed by overall page position, like mediaIds.
	 */
	private List<String> descriptions;
	/**
	 * currentPosition is the page last recorded as selected, read for pausing and for the caption;
	 * initialPage comes from the "page" extra.
	 */
	private int currentPosition = 0, initialPage;
	XViewPager viewPager;
	private TextView descView;
	private static final String LOG_TAG = "MediaShowActvity";
	private Dialog actionDialog;
	private View rootView; 
	ImageButton settingButton;
	/**
	 * Sum of both URL lists; getCount returns it, so it must be set before the adapter is
	 * attached.
	 */
	int mediaCount = 0;
	/**
	 * Ids for the children of each video page's FrameLayout; pauseVideo looks children up by
	 * these, so they must stay distinct from one another.
	 */
	private static final int VIDEO_VIEW_ID = 1;
	private static final int PLAY_BUTTON_ID = 2;
	private static final int COVER_ID = 3;
	private static final int PROGRESS_ID = 5;
	private static final int MASK_ID = 4;
	/**
	 * Per video page: true once play was tapped, so onPrepared or onError knows to start or keep
	 * the spinner; pauseVideo resets it to false.
	 */
	private Map<Integer, Boolean> playStates = new HashMap<Integer, Boolean>();
	/**
	 * From the "editable" extra; deletion is refused unless true.
	 */
	boolean editable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadIntentExtras();
		setupListeners();
		setupViewPager();
	}

	@SuppressLint({ "CutPasteId", "InflateParams" }) private void initViews() { 
		rootView = getLayoutInflater().inflate(R.layout.zone_media_show, null);
		viewPager = (XViewPager) rootView.findViewById(R.id.summary_media_show_viewPager);
		descView = (TextView) rootView.findViewById(R.id.summary_media_show_descView);
		settingButton = (ImageButton) rootView.findViewById(R.id.zone_media_show_settingBtn);
	}

	/**
	 * Both "img" and "video" must be present, because toString is called on each below.
	 */
	@SuppressWarnings("unchecked") private void loadIntentExtras() {
		Intent intent = getIntent();
		imageUrls = (List<String>) intent.getSerializableExtra("img");
		videoUrls = (List<String>) intent.getSerializableExtra("video");
		mediaIds = (List<String>) intent.getSerializableExtra("id");
		initialPage = intent.getIntExtra("page", 0);
		descriptions = (List<String>) intent.getSerializableExtra("desc");
		editable = intent.getBooleanExtra("editable", false);
		Log.v(LOG_TAG, videoUrls.toString());
		Logger.debug(LOG_TAG, imageUrls.toString());
	}

	/**
	 * currentPosition is still 0 here, so the caption starts from the first entry of descriptions.
	 */
	private void setupViewPager() {
		mediaCount = imageUrls.size() + videoUrls.size();
		descView.setText(descriptions.get(currentPosition));
		viewPager.setAdapter(new PagerAdapter() {

			private int cachedCount = 0;

			// Each page object is the view itself, so identity is the match.
			@Override public boolean isViewFromObject(View v, Object key) {
				return v == key;
			}

			@Override public void destroyItem(ViewGroup container, int position, Object view) {
				container.removeView((View) view);
			}

			@Override public void restoreState(Parcelable state, ClassLoader loader) {
			}

			// POSITION_NONE makes the pager drop and rebuild every page after
			// notifyDataSetChanged, which is what the delete handlers rely on.
			@Override public int getItemPosition(Object obj) {
				return PagerAdapter.POSITION_NONE;
			}

			@Override public void notifyDataSetChanged() {
				cachedCount = getCount();
				super.notifyDataSetChanged();
			}

			// Reuses the view cached for this position if there is one; otherwise it builds an
			// ImageView or a video frame. Example: with 3 images and 2 videos, position 3 builds a
			// frame for videoUrls.get(0).
			@SuppressLint("ClickableViewAccessibility") @Override public Object instantiateItem(ViewGroup container, final int position) {
				View view = null;
				// Reusing the cached view keeps a video page's player and listeners alive across
				// rebuilds.
				if (viewPager.hasCachedView(position)) {
					view = viewPager.getCachedView(position);
				} else if(position < imageUrls.size()) {
					view = new ImageView(getApplicationContext());
					ImageView picView = ((ImageView) view);
					picView.setAdjustViewBounds(true);
					// If the thumbnail is already cached, it is drawn first as a quick placeholder
					// until the full URL loads into the same view.
					if (ImageDisplayHelper.isImageCached(ImageUrlUtils.thumbnailUrl(imageUrls.get(position)))) {
						ImageDisplayHelper.displayImageUnscaled(ZoneMediaShowAcltivity.this, picView, ImageUrlUtils.thumbnailUrl(imageUrls.get(position)));
					}
					ImageDisplayHelper.displayImageUnscaled(ZoneMediaShowAcltivity.this, picView, imageUrls.get(position));
					viewPager.cacheView(position, picView);
					picView.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							    // The save dialog is offered only when the thumbnail URL is
							    // cached.
							    if(ImageDisplayHelper.isImageCached(ImageUrlUtils.thumbnailUrl(imageUrls.get(position).toString()))){
							    	actionDialog = ListSelectDialog.showListSelectDialog(
											ZoneMediaShowAcltivity.this,
											new String[] { "保存到本地", "取消" },
											new AdapterView.OnItemClickListener() {
												@Override public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
														actionDialog.dismiss();
														switch (which) {
														case 0:
															// File name is the current millisecond timestamp
															// with .jpg, inside the app image directory.
															File f = new File(StorageUtils.getImageDir(getApplicationContext()), System.currentTimeMillis() + ".jpg");
															// Prefers the full image file from the disk cache;
															// otherwise it falls back to the first bitmap in the
															// memory cache for that URL.
															if (DiskCacheUtils.findInCache(imageUrls.get(position), ImageLoader.getInstance().getDiskCache()) != null) {
																BitmapUtils2.saveBitmapToFile(f,
																		BitmapFactory.decodeFile(DiskCacheUtils.findInCache(imageUrls.get(position), ImageLoader.getInstance().getDiskCache()).getAbsolutePath()));
															} else if (MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrls.get(position),
																	ImageLoader.getInstance().getMemoryCache()).size() != 0) {
																BitmapUtils2.saveBitmapToFile(f, MemoryCacheUtils
																		.findCachedBitmapsForImageUri(imageUrls.get(position), ImageLoader.getInstance().getMemoryCache()).get(0));
															}
															ToastUtils.show(getApplicationContext(), "保存图片到：" + f);
															break;
														default:
															break;
														}
												}
											});
								actionDialog.show();
							}
						}
					});
				} else {
					// First build of this video page starts in the not-requested state.
					if (playStates.get(position) == null) {
						playStates.put(position, false);
					}
					// Children are stacked in add order: video at the bottom, then mask, cover,
					// spinner and play button on top.
					FrameLayout frameLayout = new FrameLayout(getApplicationContext());
					frameLayout.setBackgroundResource(R.color.light_black);
					frameLayout.setForegroundGravity(Gravity.CENTER);
					final ImageView maskView = new ImageView(getApplicationContext());
					maskView.setImageResource(R.color.light_black);
					maskView.setId(MASK_ID);
					final ImageView coverView = new ImageView(getApplicationContext());
					coverView.setId(COVER_ID);
					final ProgressBar progressBar = new ProgressBar(ZoneMediaShowAcltivity.this);
					progressBar.setId(PROGRESS_ID);
					progressBar.setVisibility(View.GONE);
					// 设置封面
					ImageDisplayHelper.displayImageUnscaled(ZoneMediaShowAcltivity.this, coverView, ImageUrlUtils.videoFrameUrl(videoUrls.get(position
							- imageUrls.size())));
					// This first click listener runs before the video is prepared. It only records
					// the request and shows the spinner; onPrepared replaces it.
					final ImageButton playButton = new ImageButton(getApplicationContext());
					playButton.setId(PLAY_BUTTON_ID);
					playButton.setImageResource(R.drawable.icon_play);
					playButton.setBackgroundResource(R.color.transparent);
					playButton.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							playButton.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							playStates.put(position, true);
						}
					});
					final VideoView videoView = new VideoView(ZoneMediaShowAcltivity.this);
					videoView.setId(VIDEO_VIEW_ID);
					// Offset by the image count to index videoUrls.
					final String videoUrl = videoUrls.get(position - imageUrls.size());
					// On error it restores cover and mask, shows the spinner if play was requested
					// or the play button if not, then sets the URI again to retry preparation.
					// Returning true marks the error as handled, so VideoView shows no error
					// dialog of its own.
					videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
							Log.v(LOG_TAG, "错误：" + i + "," + j);
							coverView.setVisibility(View.VISIBLE);
							maskView.setVisibility(View.VISIBLE);
							if (playStates.get(position)) {
								progressBar.setVisibility(View.VISIBLE);
							} else {
								playButton.setVisibility(View.VISIBLE);
							}
							videoView.setVideoURI(Uri.parse(videoUrl));
							return true;
						}
					});
					// Once prepared, play taps start playback directly. A tap made while still
					// preparing (playStates true) starts playback at once.
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override public void onPrepared(MediaPlayer mediaPlayer) {
							videoView.setVisibility(View.VISIBLE);
							playButton.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									Log.v(LOG_TAG, "进行播放...");
									videoView.setVisibility(View.VISIBLE);
									videoView.start();
									playButton.setVisibility(View.GONE);
									coverView.setVisibility(View.GONE);
									maskView.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
								}
							});
							if(playStates.get(position)) {
								videoView.setVisibility(View.VISIBLE);
								videoView.start();
								playButton.setVisibility(View.GONE);
								coverView.setVisibility(View.GONE);
								maskView.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
							}
						}
					});
					// hasCover false leaves cover and mask hidden, so the last frame stays visible
					// under the play button.
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override public void onCompletion(MediaPlayer mediaPlayer) {
							// 当播放结束时
							pauseVideo(false, position);
						}
					});
					// Set after the listeners are registered so that the prepare and error
					// callbacks reach them.
					videoView.setVideoURI(Uri.parse(videoUrl));
					// Any touch pauses the video and brings the cover back; returning false leaves
					// the event unconsumed.
					videoView.setOnTouchListener(new View.OnTouchListener() {
						@Override public boolean onTouch(View view, MotionEvent ev) {
							pauseVideo(true, position);
							return false;
						}
					});
					frameLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
					frameLayout.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
					frameLayout.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
					frameLayout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					frameLayout.addView(playButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					// Caching by position is what lets pauseVideo and later instantiateItem calls
					// find this frame.
					viewPager.cacheView(position, frameLayout);
					view = frameLayout;
				}
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}

			@Override public int getCount() {
				return mediaCount;
			}

		});
		// false jumps straight to the start page without a scroll animation.
		viewPager.setCurrentItem(initialPage, false);
	}

	/**
	 * Does nothing for image positions. For a video page it pauses the player, shows the play
	 * button and hides the spinner; hasCover also brings back the cover and mask. Exceptions are
	 * caught and printed, so callers never see them.
	 */
	private void pauseVideo(boolean hasCover, int position) {
		try {
			Logger.debug(LOG_TAG, "检查是否需要暂停视频播放...");
			if (position < imageUrls.size()) {
				Logger.debug(LOG_TAG, "当前正处的界面不是视频界面，不做任何处理...");
			} else {
				Logger.debug(LOG_TAG, "当前所处界面是视频，那么暂停视频播放，隐藏视频界面，展示播放按钮和视频缩略图");
				View vw = viewPager.getCachedView(position);
				if (vw != null) {
					VideoView videoView = (VideoView) vw.findViewById(VIDEO_VIEW_ID);
					ImageButton playButton = (ImageButton) vw.findViewById(PLAY_BUTTON_ID);
					ImageView maskView = (ImageView) vw.findViewById(MASK_ID);
					ProgressBar progressBar = (ProgressBar) vw.findViewById(PROGRESS_ID);
					ImageView coverView = (ImageView) vw.findViewById(COVER_ID);
					videoView.pause();
					playButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					if (hasCover) {
						coverView.setVisibility(View.VISIBLE);
						maskView.setVisibility(View.VISIBLE);
					}
				}
				// Reset even when no view is cached for this position.
				playStates.put(position, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Pauses the previously recorded page before moving currentPosition; with a single
			// item, currentPosition stays unchanged.
			@Override public void onPageSelected(int position) {
				pauseVideo(true, currentPosition);
				if (mediaCount > 1) {
					currentPosition = position;
				}
				descView.setText(descriptions.get(currentPosition));
			}

			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override public void onPageScrollStateChanged(int arg0) {

			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				// The transparent background together with outside-touchable and focusable lets a
				// touch outside the popup dismiss it.
				View contentView = getLayoutInflater().inflate(R.layout.pop_window, null);
				final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setOutsideTouchable(true);
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.setFocusable(true);
				window.showAsDropDown(settingButton);
				View share = contentView.findViewById(R.id.pop_window_share);
				View del = contentView.findViewById(R.id.pop_window_del);
				share.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						share();
						window.dismiss();
					}
				});
				del.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if (editable) {
							final int currentItem = viewPager.getCurrentItem();
							// mediaIds is indexed by overall page position, so no offset is needed
							// for either kind.
							final String mediaId = mediaIds.get(viewPager.getCurrentItem());
							// The page position decides between the image and video delete
							// endpoints and their parameter names.
							if (currentItem < imageUrls.size()) {
								// 删除图片
								HttpUtils.request(ZoneMediaShowAcltivity.this, 
											"http://www.classzone.example/clientapi/delZoneAlbum.php", 
											LOG_TAG, 
											new String[] { "uid", "albumID" }, 
											new String[] { UserUtils.getUid(ZoneMediaShowAcltivity.this), mediaId }, 
											new HttpUtils.ResponseCallback<String>() {
												// Created in onStart and dismissed in onFinish, so
												// it depends on onStart being called first.
												Dialog dialog;
												@Override public void onStart() {
													dialog = showLoadingDialog();
												}

												@Override public void onSuccess(String response) {
													Response result = new Gson().fromJson(response, Response.class);
													if (result.getMsg().isSuccess()) {
														// Images come first, so the page position is also
														// the imageUrls index.
														imageUrls.remove(currentItem);
														new ArrayList<String>();
														mediaCount--;
														viewPager.getAdapter().notifyDataSetChanged();
														viewPager.destroyDrawingCache();
														window.dismiss();
														Intent intent = new Intent();
														intent.putExtra("id", mediaId);
														// The caller receives the deleted id through the
														// "id" extra.
														setResult(Activity.RESULT_OK, intent);
														finish();
													} else {
														ToastUtils.show(getApplicationContext(), "删除失败");
													}
												}

												@Override public void onFailure(String message) {
													ToastUtils.show(getApplicationContext(), "删除失败");
												}

												@Override public void onFinish() {
													dialog.dismiss();
												}
											});
							} else {
								// 删除视频
								HttpUtils.request(ZoneMediaShowAcltivity.this, 
											"http://www.classzone.example/clientapi/delZoneVideo.php", 
											LOG_TAG, 
											new String[] { "uid", "videoID" }, 
											new String[] { UserUtils.getUid(ZoneMediaShowAcltivity.this), mediaId }, 
											new HttpUtils.ResponseCallback<String>() {
												Dialog dialog;
												@Override public void onStart() {
													dialog = showLoadingDialog();
												}

												@Override public void onSuccess(String response) {
													Response result = new Gson().fromJson(response, Response.class);
													if (result.getMsg().isSuccess()) {
														window.dismiss();
														// Example: with 2 images, page 3 removes videoUrls
														// index 1.
														videoUrls.remove(currentItem - imageUrls.size());
														mediaCount--;
														viewPager.getAdapter().notifyDataSetChanged();
														viewPager.destroyDrawingCache();
														Intent intent = new Intent();
														intent.putExtra("id", mediaId);
														setResult(Activity.RESULT_OK, intent);
														finish();
													} else {
														ToastUtils.show(getApplicationContext(), "删除失败");
													}
												}

												@Override public void onFailure(String message) {
													ToastUtils.show(getApplicationContext(), "删除失败");
												}

												@Override public void onFinish() {
													dialog.dismiss();
												}
											});
								
							}
						} else {
							ToastUtils.show(getApplicationContext(), "没有删除的权限");
						}
					}
				});
			}
		});
	}
	
	/**
	 * The title word and the share URL template are both chosen by whether the current page lies
	 * past the images; the id and description come from the current page position.
	 */
	final void share() {
		Logger.debug(LOG_TAG, "do share stuff...");
		ShareHelper.showShareDialog(this, "班级精华" + ((viewPager.getCurrentItem() >= imageUrls.size()) ? "视频" : "相册") + "分享：" + descriptions.get(viewPager.getCurrentItem()), 
					String.format((viewPager.getCurrentItem() >= imageUrls.size()) ? "http://www.classzone.example/touch/ClassZoneVideo.php?id=%s" : "http://www.classzone.example/touch/ClassZoneAlbum.php?id=%s", mediaIds.get(viewPager.getCurrentItem())), rootView);
	}
	
	/**
	 * Returns the root inflated in initViews.
	 */
	@Override public View getContentView() {
		return rootView;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pauseVideo(true, currentPosition);
	};
}
