/*
 * Lets the user write an after-class summary for the course whose ID arrives in the launching
 * intent, attach photos and videos, and submit it to the server. Media picks come back as
 * broadcasts from the picker activity; each one replaces the path list and rebuilds that row of
 * thumbnails. Submitting with no media sends one request straight away. With media, the code first
 * fetches an upload token. It then uploads the files one at a time through a completion handler
 * that chains itself, and posts the summary with the collected keys only after the last upload
 * succeeds.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import picker.ImagePicker;

import app.storage.StorageUtils;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.ui.LoadingDialog;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.Counter;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

public class SummaryActivity extends BaseActivity {

	private View rootView;
	
	private ImageButton backButton, okButton;
	
	private EditText editText;
	
	private LinearLayout imageLayout;
	
	private ImageView imageUploadView;
	
	private LinearLayout videoLayout;
	
	private ImageView videoUploadView;
	
	private BroadcastReceiver imageReceiver, videoReceiver;
	
	private static final String TAG = "SummaryActivity";
	
	/**
	 * Each image broadcast replaces this list, and refreshImageViews then swaps the picked paths
	 * for compressed copies in the cache directory. Those copies are what get uploaded.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private List<String> videoPaths = new ArrayList<String>();
	
	/**
	 * Storage keys are added in the order uploads complete. Each submit clears them before
	 * uploading.
	 */
	private List<String> uploadedImageKeys = new ArrayList<String>();
	private List<String> uploadedVideoKeys = new ArrayList<String>();
	
	/**
	 * Kept so that every upload after the first in a submit reuses the token from
	 * requestToken.php.
	 */
	private String uploadToken;
	private UpCompletionHandler uploadHandler;
	/**
	 * Overwritten on each successful upload, so the request carries the bucket from the last
	 * completed file.
	 */
	private String bucket;
	
	/**
	 * Both receivers must already exist, because initViews creates them. onCreate therefore calls
	 * this only after initViews.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter("lNc_imageSelectedAction");
		registerAppReceiver(imageReceiver, filter);
		
		IntentFilter filter2 = new IntentFilter("lNc_videoSelectedAction");
		registerAppReceiver(videoReceiver, filter2);
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 on, a runtime-registered receiver must declare whether it is exported.
		// Passing RECEIVER_NOT_EXPORTED means only broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Pairs with registerReceivers in onCreate. Each receiver is registered exactly once, so each
	 * is unregistered once here.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(imageReceiver);
		unregisterReceiver(videoReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before anything else so both submit paths can send it as the courseID parameter.
		loadCourseId();
		
		initViews();
		initListeners();
		
		registerReceivers();
	}

	private String courseId;
	
	private void loadCourseId() {
		courseId = getIntent().getStringExtra("courseID");
	}
	
	@SuppressLint("InflateParams")
	private void initViews() {
		rootView = getLayoutInflater().inflate(R.layout.summary, null);
		
		backButton = (ImageButton) rootView.findViewById(R.id.summary_backBtn);
		okButton = (ImageButton) rootView.findViewById(R.id.summary_okBtn);
		
		editText = (EditText) rootView.findViewById(R.id.summary_edittext);
		
		imageLayout = (LinearLayout) rootView.findViewById(R.id.summary_imgLayout);
		imageUploadView = (ImageView) rootView.findViewById(R.id.summary_imgUpload);
		
		videoLayout = (LinearLayout) rootView.findViewById(R.id.summary_videoLayout);
		videoUploadView = (ImageView) rootView.findViewById(R.id.summary_videoUpload);
		
		imageReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The whole selection is replaced, not appended to. A new pick therefore discards
				// any items the user deleted or picked earlier.
				imagePaths = intent.getStringArrayListExtra("list");
				refreshImageViews();
			}
		};
		
		videoReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				videoPaths = intent.getStringArrayListExtra("list");
				
				refreshVideoViews();
			}
		};
	}
	
	private void initListeners() {
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSummary();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageUploadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickImages();
			}
		});
		
		videoUploadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickVideos();
			}
		});
	}
	
	private void pickImages() {
		// Passes the number of videos already chosen as the selected count, with a maximum of 9.
		// pickVideos mirrors this with the image count.
		ImagePicker.setSelectedCount(videoPaths.size());
		ImagePicker.setMaxCount(9);
		ImagePicker.showImagesOnly();
		
		startActivity(new Intent(this, HomeFragmentActivity.class));
	}
	
	private void pickVideos() {
		ImagePicker.setSelectedCount(imagePaths.size());
		ImagePicker.setMaxCount(9);
		ImagePicker.showVideosOnly();

		startActivity(new Intent(this, HomeFragmentActivity.class));
	}
	
	/**
	 * With a trimmed message that is empty, the method does nothing and shows no feedback.
	 */
	private void submitSummary() {
		final String summaryText = editText.getText().toString().trim();
		
		if (!summaryText.equals("")) {
			// The media-free path sends empty imgs, videos and bucket values in the same request
			// used after uploads.
			if (imagePaths.size() == 0 && videoPaths.size() == 0) {
				new HttpTask(getApplicationContext(), new ResponseCallback() {
					
					private void onSuccess() {
						ToastUtils.show(getApplicationContext(), "添加课后总结成功.");
						
						setResult(Activity.RESULT_OK);
						finish();
					}
					
					private void onFailure() {
						ToastUtils.show(getApplicationContext(), "添加课后总结失败");
					}
					
					public void onResponse(String result, String msg) {
						if (result == null) {
							onFailure();
						} else {
							JSONObject json = JsonUtils.parse(result);
								
							String responseCode = JsonUtils.getCode(json);
							if ("1".equals(responseCode)) {
								onSuccess();
							} else {
								onFailure();
							}
						}
					}
				}, true, true, null, R.string.summary_adding, false, false)
				.execute(RequestParamsBuilder.buildRequestParams(this,
				"http://www.server.example/clientapi/addCourseSummary.php", new String[]{"os", "deviceID", "courseID", "message", "imgs",
						"videos", "bucket", "uid"},
						new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()),
								courseId, summaryText, "", "", "", UserUtils.getUid(getApplicationContext())}));
			} else {
				Logger.log(TAG, "有图片/视频，需要进行上传...");
				Logger.log(TAG, "img:" + imagePaths + ",video:" + videoPaths);
				
				// Holds the number of files uploaded so far. This is also the index into files of
				// the next file to upload.
				final Counter counter = new Counter(0);
				
				uploadedImageKeys.clear();
				uploadedVideoKeys.clear();
				
				final LoadingDialog dialog = new LoadingDialog(this);
				dialog.setCancelable(false);
				dialog.show();
				
				// Images come first and videos after. The completion handler relies on this order
				// to tell which list a finished upload belongs to.
				final List<String> files = new ArrayList<String>();
				files.addAll(imagePaths);
				files.addAll(videoPaths);
				
				final UploadManager uploadManager = new UploadManager();
				// Each successful completion records the key and then either starts the next
				// upload or, after the last file, posts the summary. A failure ends the chain.
				uploadHandler = new UpCompletionHandler() {
					
					@Override
					public void complete(String key, ResponseInfo info, JSONObject json) {
						if (StringUtils.isEmpty(info.error)) {
							bucket = JsonUtils.getString(json, "bucket");
							// With 2 images and 1 video, the counts seen here are 0 and 1, which
							// are below 2, so those are images. Count 2 is not, so that upload is
							// the video.
							if (counter.getCount() < imagePaths.size()) {
								Logger.log(TAG, "上传成功的是图片，加入到uploadImgKey里边...");
								uploadedImageKeys.add(JsonUtils.getString(json, "key"));
							} else {
								Logger.log(TAG, "上传成功的是视频，加入到uploadVideoKey里边...");
								uploadedVideoKeys.add(JsonUtils.getString(json, "key"));
							}
							counter.increment();
							// This is reached only when every file in files has uploaded
							// successfully, because a failure never increments the counter.
							if (counter.getCount() == files.size()) {
								Logger.log(TAG, "上传完毕，请求添加总结接口...");
								new HttpTask(getApplicationContext(), 
								new ResponseCallback() {
									
									private void onSuccess() {
										ToastUtils.show(getApplicationContext(), "添加课后总结成功.");
										
										setResult(Activity.RESULT_OK);
										
										dialog.dismiss();
										finish();
									}
									
									private void onFailure() {
										ToastUtils.show(getApplicationContext(), "添加课后总结失败");
										dialog.dismiss();
									}

									@Override
									public void onResponse(String result, String msg) {
										if (result == null) {
											onFailure();
										} else {
											JSONObject json = JsonUtils.parse(result);
	
											String responseCode = JsonUtils.getCode(json);
											if ("1".equals(responseCode)) {
												onSuccess();
											} else {
												onFailure();
											}
										}
									}
								}).execute(RequestParamsBuilder.buildRequestParams(
										SummaryActivity.this,
										"http://www.server.example/clientapi/addCourseSummary.php", new String[] {
												"os", "deviceID", "courseID",
												"message", "imgs", "videos",
												"bucket", "uid" },
										new String[] { "1",
												DeviceUtils.getDeviceId(getApplicationContext()),
												courseId, summaryText, joinImageKeys(),
												joinVideoKeys(), bucket,
												UserUtils.getUid(getApplicationContext())
														}));
							} else {
								Logger.log(TAG, "还需要继续上传...");
								Logger.log(TAG, "上传文件：" + files.get(counter.getCount()));
								// Starts the next file with the same stored token and this
								// handler, which continues the chain.
								uploadManager.put(files.get(counter.getCount()), null,
										uploadToken.trim(), uploadHandler, null);
							}
						} else {
							// The chain stops here. Keys already collected stay until the next
							// submit clears them.
							ToastUtils.show(getApplicationContext(), "上传文件过程中失败，请重试...");
							dialog.dismiss();
						}
						Logger.log(TAG, "key:" + key + ",resInfo:" + info.toString()
								+ ",json:" + json);
					}
				};
				
				// The token request has to finish before any upload can start. onToken sets off
				// the first upload.
				new HttpTask(getApplicationContext(), 
				new ResponseCallback() {
					
					private void showError(String str) {
						ToastUtils.show(getApplicationContext(), str);
						dialog.dismiss();
					}

					private void onToken(String token) {
						uploadToken = token;

						// The counter is still 0 here, so the first file in files is uploaded.
						uploadManager.put(files.get(counter.getCount()), null,
								token.trim(), uploadHandler, null);
					}
					
					@Override
					public void onResponse(String result, String msg) {
						if (result == null) {
							showError("上传文件失败，请重试...");
						} else {
							JSONObject json = JsonUtils.parse(result);

							String responseCode = JsonUtils.getCode(json);
							// Only code 1 carries a token in the data field. Any other code ends
							// the submit with an error toast.
							switch (JsonUtils.parseCode(responseCode)) {
							case 1:
								onToken(JsonUtils.getString(json, "data"));
								break;

							default:
								showError("上传文件失败，请重试...");
								break;
							}
						}
					}
				}).execute(RequestParamsBuilder.buildRequestParams(
						this,
						"http://www.server.example/clientapi/requestToken.php",
						new String[] { "os", "deviceID", "uid" },
						new String[] { "1", DeviceUtils.getDeviceId(getApplicationContext()),				
								UserUtils.getUid(getApplicationContext()) }));
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void refreshImageViews() {
		// Keeps the last two children of the row and removes every item view before them. New
		// items are then inserted ahead of those two.
		if (imageLayout.getChildCount() > 2)
			imageLayout.removeViews(0, imageLayout.getChildCount() - 2);
		
		List<String> compress_image_paths = new ArrayList<String>();
		
		for (int i =0; i<imagePaths.size(); ++i) {
			File directory =
                    StorageUtils.getCacheDir(getApplicationContext());

            // Each compressed copy gets a cache file named from the current time in milliseconds.
            File file =
                    new File(directory, "summary_" + System.currentTimeMillis());
            try {
				BitmapUtils2.scaleImageFile(new File(imagePaths.get(i)), file);
			} catch (Exception e) {
				e.printStackTrace();
			}
            // The path is added even when scaling throws, so the list stays the same length as the
            // picked images.
            compress_image_paths.add(file.getAbsolutePath());
		}
		
		// imagePaths now holds the cache copies. Later refreshes and uploads use these instead of
		// the originals.
		imagePaths.clear();
		imagePaths.addAll(compress_image_paths);

		for (int i = 0; i<imagePaths.size(); ++i) {
			final String path = imagePaths.get(i);
			
			final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
			
			ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
			ImageView deleteView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
			
			thumbnailView.setImageURI(Uri.fromFile(new File(path)));
		
			deleteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imageLayout.removeView(itemView);
					// Removes by path value, so the row and the upload list stay in step when a
					// single item is deleted.
					imagePaths.remove(path);
				}
			});
			
			// Inserting at index 0 places the items in reverse pick order, ahead of the two fixed
			// children.
			imageLayout.addView(itemView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	private String joinImageKeys() {
		StringBuilder sb = new StringBuilder();
		for (String key : uploadedImageKeys) {
			sb.append(key).append(";");
		}
		
		// Drops the trailing separator. For keys a and b this gives "a;b", and with no keys it
		// gives an empty string.
		if (sb.length()>0) sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
	
	private String joinVideoKeys() {
		StringBuilder sb = new StringBuilder();
		for (String key : uploadedVideoKeys) {
			sb.append(key).append(";");
		}
		
		if (sb.length()>0) sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
	
	@SuppressLint("InflateParams")
	private void refreshVideoViews() {
		if (videoLayout.getChildCount() > 2)
			videoLayout.removeViews(0, videoLayout.getChildCount() - 2);
		
		List<String> compress_image_paths = new ArrayList<String>();
		
		for (int i =0; i<videoPaths.size(); ++i) {
			File directory =
                    StorageUtils.getCacheDir(getApplicationContext());

            File file =
                    new File(directory, "summary_" + System.currentTimeMillis());
            
			// Builds a micro-kind thumbnail of about 80dp square and saves it to the cache for
			// display. Unlike images, videoPaths keeps the original files, and those are what get
			// uploaded.
			Bitmap bitmap = BitmapUtils2.createVideoThumbnail(
					videoPaths.get(i),
					DensityUtils.dip2px(getApplicationContext(), 80.0F),
					DensityUtils.dip2px(getApplicationContext(), 80.0F),
					MediaStore.Video.Thumbnails.MICRO_KIND);
			BitmapUtils2.saveBitmapToFile(file, bitmap);
            compress_image_paths.add(file.getAbsolutePath());
		}
		
		for (int i = 0; i<compress_image_paths.size(); ++i) {
			final String path = compress_image_paths.get(i);
			
			final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
			
			ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
			ImageView deleteView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
			
			thumbnailView.setImageURI(Uri.fromFile(new File(path)));
			
			// the thumbnail list is built in the same order as videoPaths
			final String videoPath = videoPaths.get(i);
			
			deleteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					videoLayout.removeView(itemView);
					// Deletes the original video path captured for this row, not the path of the
					// thumbnail shown.
					videoPaths.remove(videoPath);
				}
			});
			
			// Uses the same index-0 insertion as the image row, so video items appear before the
			// row's last two children.
			videoLayout.addView(itemView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
	public View getContentView() {
		// Returns the view built in initViews, so initViews must run before this is used.
		return rootView;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown so that no broadcast reaches a receiver whose
		// views are being destroyed.
		unregisterReceivers();
		
		super.onDestroy();
	}
}
