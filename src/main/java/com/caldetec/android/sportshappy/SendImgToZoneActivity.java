/*
 * Lets a user write a message for a class space, pick images, and upload them before posting the
 * message with the resulting file keys. The upload button opens the media chooser, and chosen
 * paths come back as broadcasts. The receivers are registered in onCreate and unregistered in
 * onDestroy, and they fill imagePaths/videoPaths, which the thumbnail delete buttons and
 * submitPost also use. submitPost first requests an upload token, then uploads one file at a time:
 * each completion callback starts the next upload, using a shared counter as the index. After the
 * last file it calls the posting endpoint and returns the new ids, image list and message to the
 * caller through setResult.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.Map;

import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传图片/视频到班级空间
 */
public class SendImgToZoneActivity extends BaseActivity{
	private static final String TAG = "SendImgToZoneActivity";

	/**
	 * Read from the "gradeID" intent extra in initData; while it is null, submitPost refuses to
	 * send.
	 */
	private String gradeId=null;//班级Id

	private EditText contentView;
	private ImageButton backButton;// 返回
	private ImageButton okButton;// 上传完成
	private ImageView uploadImageView;// 点击上传图片/视频的按钮
	private TextView classNameView;// 当前选择班级名称显示

	private View rootView;
	private LinearLayout imageLayout;// 显示图片的布局

	private BroadcastReceiver imageReceiver;
	private BroadcastReceiver videoReceiver;

	/**
	 * Stored when the token request succeeds and reused for every upload after the first in the
	 * chain.
	 */
	private String uploadToken;//上传文件用的token
	/**
	 * Kept in a field so the handler can pass itself to the next UploadManager.put call and
	 * continue the chain.
	 */
	private UpCompletionHandler upCompletionHandler;//上传文件的回调

	// 已选择的图片（本地压缩后的文件）和视频的路径
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Videos are placed after all images in the upload list, and the completion handler relies on
	 * that order to tell the two apart.
	 */
	private List<String> videoPaths = new ArrayList<String>();

	/**
	 * Overwritten by every successful upload response; the value from the last upload is sent with
	 * the post.
	 */
	private String bucket = "";// 七牛云的bucket
	/**
	 * Filled in upload order by the completion handler and cleared at the start of each submit.
	 */
	private List<String> uploadImageKeys = new ArrayList<String>();
	private List<String> uploadVideoKeys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because initData writes into classNameView and
		// registerReceivers needs the receivers that initViews creates.
		initViews();
		initData();
		initListeners();
		registerReceivers();
	}

	@SuppressLint("InflateParams") private void initViews() {
		// Inflated without a parent; getContentView hands this view out.
		rootView = getLayoutInflater().inflate(R.layout.send_img_to_zone, null);
		contentView = (EditText) rootView.findViewById(R.id.new_post_contentView);
		contentView.requestFocus();

		backButton = (ImageButton) rootView.findViewById(R.id.new_post_backBtn);
		okButton = (ImageButton) rootView.findViewById(R.id.new_post_okBtn);

		classNameView = (TextView) rootView.findViewById(R.id.new_post_classNameView);
		imageLayout = (LinearLayout) rootView.findViewById(R.id.new_post_imgLayout);
		uploadImageView = (ImageView) rootView.findViewById(R.id.new_post_imgUpload);

		// 用于接收已选择的图片
		imageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Replaces the whole list with the broadcast's list; showSelectedImages then swaps
				// its entries for compressed copies.
				imagePaths = intent.getStringArrayListExtra("list");
				showSelectedImages();
			}
		};
		// 用于接收已选择的视频
		videoReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				videoPaths = intent.getStringArrayListExtra("list");
				showSelectedVideos();
			}
		};
	}

	@SuppressLint("InflateParams") private void showSelectedImages() {
		//删除上次的照片
		if (imageLayout.getChildCount() > 2) {
			imageLayout.removeViews(0, imageLayout.getChildCount() - 2);
		}
		List<String> compressedImages = new ArrayList<String>();
		for (int i = 0; i < imagePaths.size(); i++) {
			// Each compressed copy goes to the app cache dir under a name made of "summary_" and
			// the current time in milliseconds.
			File compressedFile = new File(StorageUtils.getCacheDir(getApplicationContext()), "summary_" + System.currentTimeMillis());
			try {
				BitmapUtils2.compressImage(new File(imagePaths.get(i)), compressedFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			compressedImages.add(compressedFile.getAbsolutePath());
		}
		// The selected originals are replaced by the compressed copies, so the delete buttons and
		// the upload work on the copies.
		imagePaths.clear();
		imagePaths.addAll(compressedImages);

		for (int i = 0; i < imagePaths.size(); i++) {
			final String path = imagePaths.get(i);
			final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
			ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
			ImageView delView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
			thumbnailView.setImageURI(Uri.fromFile(new File(path)));
			delView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Removes by value, so a click drops exactly this thumbnail's path, whatever
					// its position.
					imageLayout.removeView(itemView);
					imagePaths.remove(path);
				}
			});
			// Inserting at index 0 puts each new thumbnail ahead of the earlier ones and ahead of
			// the two trailing children, so the layout shows the list in reverse.
			imageLayout.addView(itemView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void registerReceivers() {
		IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
		// With RECEIVER_NOT_EXPORTED, only broadcasts sent from inside this app reach these
		// receivers.
		registerReceiver(imageReceiver, imageIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		IntentFilter videoIntentFilter = new IntentFilter("lNc_videoSelectedAction");
		registerReceiver(videoReceiver, videoIntentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Must be paired with registerReceivers; it is called from onDestroy.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(imageReceiver);
		unregisterReceiver(videoReceiver);
	}

	@SuppressLint("InflateParams") private void showSelectedVideos() {
		List<String> compressedVideos = new ArrayList<String>();
		for (int i = 0; i < videoPaths.size(); i++) {
			File compressedFile = new File(StorageUtils.getCacheDir(getApplicationContext()), "summary_" + System.currentTimeMillis());
			// Saves one frame of each video as a thumbnail file in the cache dir, sized 80dp by
			// 80dp converted to pixels.
			BitmapUtils2.saveBitmapToFile(compressedFile,BitmapUtils2.createVideoThumbnail(videoPaths.get(i), DensityUtils.dip2px(getApplicationContext(), 80.0f), DensityUtils.dip2px(getApplicationContext(), 80.0f), 3));
			compressedVideos.add(compressedFile.getAbsolutePath());
		}
		for (int i = 0; i < compressedVideos.size(); i++) {
			// Captured so the delete button removes the videoPaths entry at this position.
			final int index = i;
			final String path = compressedVideos.get(i);
			View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
			ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
			ImageView delView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
			thumbnailView.setImageURI(Uri.fromFile(new File(path)));
			delView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					videoPaths.remove(videoPaths.get(index));
				}
			});
		}
	}

	private void initData() {
		gradeId = getIntent().getStringExtra("gradeID");
		classNameView.setText(getIntent().getStringExtra("gradeName"));
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPost();
			}
		});

		uploadImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMediaChooser();
			}
		});
	}

	private void openMediaChooser() {
		// The picker starts with the current video count as already selected, allows at most 9
		// items, and shows images only.
		picker.ImagePicker.setSelectedCount(videoPaths.size());
		picker.ImagePicker.setMaxCount(9);
		picker.ImagePicker.showImagesOnly();
		Intent intent = new Intent(SendImgToZoneActivity.this,HomeFragmentActivity.class);
		startActivity(intent);
	}

	private void submitPost() {
		final String content = contentView.getText().toString().trim();
		// The post needs non-empty trimmed text, a grade id and at least one image, so the
		// condition below always holds when reached.
		if (StringUtils.isEmpty(content)||gradeId==null||imagePaths.size()==0) {//信息不完整
			ToastUtils.show(getApplicationContext(), "请补全全部信息之后再点击发送");
			return;
		}
		
		if(imagePaths.size()!=0||videoPaths.size()!=0){//有视频或者照片
			Logger.log(TAG, "有图片/视频，需要进行上传...");
			Logger.log(TAG, "img:" + imagePaths + ",video:" + videoPaths);

			// Counts successful uploads. It also serves as the index of the next file, and
			// comparing it with imagePaths.size() tells whether the finished file was an image or
			// a video. With 2 images and 1 video, counts 0 and 1 go to image keys, count 2 goes to
			// video keys, and after the increment to 3 the post request is sent.
			final Counter counter = new Counter(0);
			uploadImageKeys.clear();
			uploadVideoKeys.clear();
			final LoadingDialog loadingDialog = new LoadingDialog(this);
			// The dialog can't be dismissed by the user; it is closed on each failure path and on
			// a successful post.
			loadingDialog.setCancelable(false);
			loadingDialog.show();

			// A snapshot with images first and then videos; later changes to imagePaths don't
			// change which files are uploaded.
			final List<String> files = new ArrayList<String>();
			files.addAll(imagePaths);
			files.addAll(videoPaths);

			final UploadManager uploadManager = new UploadManager();
			upCompletionHandler = new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo resInfo, JSONObject json) {
					// An empty error string in the response marks a successful upload.
					if(StringUtils.isEmpty(resInfo.error)) {
						bucket = JsonUtils.getString(json, "bucket");
						if (counter.getCount() < imagePaths.size()) {
							Logger.log(TAG, "上传成功的是图片，加入到uploadImgKey里边...");
							uploadImageKeys.add(JsonUtils.getString(json, "key"));
						} else {
							Logger.log(TAG, "上传成功的是视频，加入到uploadVideoKey里边...");
							uploadVideoKeys.add(JsonUtils.getString(json, "key"));
						}
						counter.increment();
						// Checked after the increment, so equality means the file just finished
						// was the last one.
						if (counter.getCount() == files.size()) {//上传完毕，请求发帖接口
							Logger.log(TAG, "上传完毕，请求发帖接口...");
							// Sends the trimmed message, classID, the image keys joined by
							// joinUploadImageKeys, and the bucket from the last upload.
							new HttpTask(SendImgToZoneActivity.this, new ResponseCallback() {
								@Override public void onResponse(String response, String error) {
									if (response == null) {
										showError("发布失败...");
									} else {
										JSONObject json = JsonUtils.parse(response);
										String errno = JsonUtils.getCode(json);
										String msg = JsonUtils.getMessage(json);
										switch (JsonUtils.parseCode(errno)) {
										case 1://发帖返回成功
											onPublishSuccess(json);
											break;
										default:
											showError(msg);
											break;
										}
									}
								}

								private void showError(String msg) {
									ToastUtils.show(getApplicationContext(), msg);
									loadingDialog.dismiss();
								}

								private void onPublishSuccess(JSONObject json) {
									loadingDialog.dismiss();
									ToastUtils.show(getApplicationContext(), "发布成功...");
									// Both arrays come from the response's data object. The loop
									// runs over the length of the id array and reads the image
									// array at the same index, so entries pair up by position.
									JSONArray data=JsonUtils.getArray(JsonUtils.getData(json), "id");
									JSONArray imgData=JsonUtils.getArray(JsonUtils.getData(json), "image");
									List<String> data1=new ArrayList<String>();
									List<String> imgData1=new ArrayList<String>();
									for(int j=0;j<data.length();j++) {
										data1.add(JsonUtils.getStringAt(data, j));
										imgData1.add(JsonUtils.getStringAt(imgData, j));
									}
									Intent intent=new Intent();
									intent.putStringArrayListExtra("image", (ArrayList<String>) imgData1);
									intent.putStringArrayListExtra("id", (ArrayList<String>) data1);
									intent.putExtra("message", content);
									// The caller receives the new ids, the image values and the
									// posted text under the extras "id", "image" and "message".
									setResult(RESULT_OK, intent);
									finish();
								}
							}).execute(RequestParamsBuilder.buildRequestParams(SendImgToZoneActivity.this, "http://www.sportsclub.example/clientapi/postToZoneAlbum.php", 
									new String[]{"os", "deviceID", "uid", "classID", "message", "imgs", "bucket"}, 
									new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext()), gradeId+"", content, joinUploadImageKeys(), bucket}));
						} else {
							Logger.log(TAG, "还需要继续上传...");
							Logger.log(TAG, "上传文件：" + files.get(counter.getCount()));
							// The counter indexes the next file; passing the same handler keeps
							// the chain going until every file is done.
							uploadManager.put(
									files.get(counter.getCount()),
									null,
									uploadToken.trim(),
									upCompletionHandler, null);
						}
					} else {
						// On any upload error the chain stops and the dialog closes; a new submit
						// creates a fresh counter.
						ToastUtils.show(getApplicationContext(), "上传文件过程中失败，请重试...");
						loadingDialog.dismiss();
					}
					// Runs on every completion, successful or not.
					Logger.log(TAG, "key:" + key + ",resInfo:" + resInfo.toString() + ",json:" + json);
				}
			};

			//先请求token，返回之后再执行上传操作
			new HttpTask(getApplicationContext(), new ResponseCallback() {
				@Override public void onResponse(String response, String error) {
					if (response == null) {
						showError("上传文件失败，请重试...");
					} else {
						JSONObject json = JsonUtils.parse(response);
						String errno = JsonUtils.getCode(json);
						switch (JsonUtils.parseCode(errno)) {
						case 1://返回数据成功，调用上传文件
							// On code 1 the token is read from the response's "data" field.
							onTokenReceived(JsonUtils.getString(json, "data"));
							break;
						default:
							showError("上传文件失败，请重试...");
							break;
						}
					}
				}

				private void showError(String msg) {
					ToastUtils.show(getApplicationContext(), msg);
					loadingDialog.dismiss();
				}

				private void onTokenReceived(String token) {
					uploadToken = token;
					// The counter is still 0 here, so this uploads the first file and starts the
					// chain.
					uploadManager.put(files.get(counter.getCount()), null, token.trim(), upCompletionHandler, null);
				}
			}).execute(RequestParamsBuilder.buildRequestParams(this, "http://www.sportsclub.example/clientapi/requestToken.php", 
					new String[]{"os", "deviceID", "uid"}, 
					new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext())}));
		}
	}

	/**
	 * Joins the keys with ";" and drops the trailing separator: ["a","b"] becomes "a;b", and an
	 * empty list gives "".
	 */
	private String joinUploadImageKeys() {
		StringBuilder builder = new StringBuilder();
		for (String s : uploadImageKeys) {
			builder.append(s).append(";");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	private String joinUploadVideoKeys() {
		StringBuilder builder = new StringBuilder();
		for (String s : uploadVideoKeys) {
			builder.append(s).append(";");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override protected void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}
}
