/*
 * Collects a feedback text, an optional contact and up to three picked images, and posts them to
 * the feedback endpoint. Picking opens an external chooser. The chosen paths come back through a
 * broadcast receiver registered in onCreate and unregistered in onDestroy, and refreshImages
 * scales each image into a cache file and rebuilds the thumbnails. With no images, submitting
 * posts directly. With images, it first asks for an upload token, then uploads the files one at a
 * time, each completion starting the next, and after the last one posts the feedback with the
 * joined keys and the bucket. selectedImagePaths, uploadedKeys, bucket and uploadToken are shared
 * across these callbacks.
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

import app.storage.StorageUtils;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.ui.LoadingDialog;
import com.caldetec.android.sportshappy.utils.AnimationHelper;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.Counter;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

import picker.ImagePicker;

/**
 * 意见反馈
 */
@SuppressLint("InflateParams")
public class FeedBackActivity extends BaseActivity {

	private final static String TAG = "FeedBackActivity";

	/**根视图*/
	private View rootView;
	/**返回按钮*/
	private ImageButton backBtn;
	/**提交按钮*/
	private ImageButton okBtn;
	/**反馈内容*/
	private EditText contentEditText;
	private LinearLayout imgLayout;
	private ImageView imgUploadBtn;
	private EditText contactEditText;
	private BroadcastReceiver imageSelectedReceiver;

	/**
	 * Holds the paths of the scaled copies that will be uploaded. The broadcast replaces the whole
	 * list, refreshImages rewrites it with cache paths, and the delete buttons remove entries.
	 */
	private List<String> selectedImagePaths = new ArrayList<String>();
	/**
	 * Keys returned by successful uploads, in upload order; cleared at the start of each
	 * submission that has images.
	 */
	private List<String> uploadedKeys = new ArrayList<String>();
	private String bucket;
	private String uploadToken;
	/**
	 * One handler is reused for every file: each successful completion starts the next upload, so
	 * uploads run strictly in sequence.
	 */
	private UpCompletionHandler uploadCompletionHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		setListeners();
		registerImageReceiver();
	}
	
	/** 初始化视图 */
	private void initViews(){
		// Inflated with no parent; getContentView hands this view back.
		rootView = getLayoutInflater().inflate(R.layout.feedback, null);
		backBtn = (ImageButton) rootView.findViewById(R.id.feedback_backBtn);
		okBtn = (ImageButton) rootView.findViewById(R.id.feedback_okBtn);
		contentEditText = (EditText) rootView
				.findViewById(R.id.feedback_editText);
		contactEditText = (EditText) rootView
				.findViewById(R.id.feedback_contactView);
		imgUploadBtn = (ImageView) rootView.findViewById(R.id.feedback_imgUpload);
		imgLayout = (LinearLayout) rootView.findViewById(R.id.feedback_imgLayout);
		
		imageSelectedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast list replaces the earlier selection rather than adding to it, so a
				// new pick discards any previous picks.
				selectedImagePaths =intent.getStringArrayListExtra("list");
				Logger.debug(TAG,"选择的图片:"+(selectedImagePaths));

				refreshImages();
				
			}
		};
		
	}

	private void refreshImages(){

		// The last two children of imgLayout are kept, and every thumbnail is inserted ahead of
		// them. With three old thumbnails there are five children, so removeViews(0, 3) clears
		// just the thumbnails.
		if(imgLayout.getChildCount() > 2){
			imgLayout.removeViews(0,imgLayout.getChildCount()-2);
		}
		
		List<String> paths = new ArrayList<String>();
		for(int i = 0;i<selectedImagePaths.size();i++) {
				// Each copy is named from the current time in milliseconds and placed in the app
				// cache directory, so the originals are never changed.
				File file = new File(StorageUtils.getCacheDir(getApplicationContext()), "feedback_" + System.currentTimeMillis());
			try {
				BitmapUtils2.scaleImageFile(new File(selectedImagePaths.get(i)), file);
			} catch (Exception e) {
				e.printStackTrace();
			}
				paths.add(file.getAbsolutePath());
		}

		// The picked paths are swapped for the scaled copies, and those are what get uploaded.
		selectedImagePaths.clear();
		selectedImagePaths.addAll(paths);

		// Each thumbnail goes in at index 0, so the thumbnails show in reverse pick order, ahead
		// of the two fixed views.
		for(int i = 0;i<selectedImagePaths.size();i++) {

			final String path = selectedImagePaths.get(i);
			final View itemView = getLayoutInflater().inflate(R.layout.item_media_select,null);
			ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
			ImageView delView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);

			thumbnailView.setImageURI(Uri.fromFile(new File(path)));

			// Delete removes both the thumbnail and its path by value, keeping the upload list in
			// step with what is shown.
			delView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgLayout.removeView(itemView);
					selectedImagePaths.remove(path);
				}
			});
			imgLayout.addView(itemView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Joins the keys with ";", e.g. keys a and b give "a;b". It is called only after at least one
	 * upload has succeeded, so dropping the last character always removes a trailing separator.
	 */
	private String joinImageKeys(){

		StringBuilder builder = new StringBuilder();
		for (String str:uploadedKeys) {
			builder.append(str).append(";");
		}
		builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}
	
	private void registerImageReceiver() {
		// Only broadcasts with this action reach the receiver, which reads their "list" extra.
		IntentFilter filter = new IntentFilter("lNc_imageSelectedAction");
		registerReceiver(imageSelectedReceiver, filter);
	}

	private void unregisterImageReceiver() {
		unregisterReceiver(imageSelectedReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterImageReceiver();
	}

	/** 设置按键事件监听器 */
	private void setListeners() {
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();
				
			}
		});

		imgUploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMediaChooser();
			}
		});
	}

	private void openMediaChooser() {

		// Picker state is reset and limited to three images before the chooser starts, so each
		// pick begins from scratch.
		ImagePicker.reset();
		ImagePicker.setMaxCount(3);
		ImagePicker.showImagesOnly();
		startActivity(new Intent(this,HomeFragmentActivity.class));

	}

	/** 提交内容 */
	private void submitFeedback() {
		String content = contentEditText.getText().toString().trim();
		String contact = contactEditText.getText().toString().trim();
		// After trimming, an empty content shakes the field and sends nothing; the contact may be
		// empty.
		if(content.equals("")){
			AnimationHelper.playShakeAnimation(this,contentEditText);
		}else{

			if(selectedImagePaths.size() > 0) {
				final LoadingDialog loadingDialog = new LoadingDialog(this);
				loadingDialog.show();
				// Not cancelable, so the dialog stays up until one of the callbacks below
				// dismisses it.
				loadingDialog.setCancelable(false);

				UploadManager uploadManager = new UploadManager();
				// Counts successful uploads and also serves as the index of the next file. With
				// three images: the token arrives and file 0 is put; its success makes the count 1
				// and file 1 is put; then file 2; the count reaches 3, equal to the size, and the
				// feedback is posted.
				final Counter counter = new Counter(0);
				uploadedKeys.clear();
				uploadCompletionHandler = new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {

						// Any upload error ends the chain with a toast and dismisses the dialog;
						// no feedback request is sent.
						if (StringUtils.isEmpty(respInfo.error)) {
							counter.increment();
							uploadedKeys.add(JsonUtils.getString(jsonData, "key"));
							// Each success overwrites bucket, so the feedback carries the bucket
							// from the last upload.
							bucket = JsonUtils.getString(jsonData, "bucket");
							if (counter.getCount() == selectedImagePaths.size()) {
								Logger.debug(TAG, "上传完毕，请求反馈接口...");
								HttpTask task = new HttpTask(FeedBackActivity.this, new ResponseCallback() {
									@Override
									public void onResponse(String json, String url) {
										if (json == null) {
											showError("反馈提交失败");
										} else {

											JSONObject root = JsonUtils.parse(json);
											// The response code is parsed as an int; only 1 counts
											// as success, and any other value shows the server
											// message.
											int errorCode = Integer.parseInt(JsonUtils.getCode(root));
											String errorMsg = JsonUtils.getMessage(root);

											//加载对话框消失
											loadingDialog.dismiss();

											switch (errorCode) {
												case 1://成功
													showSuccess(root);
													break;
												default://失败:显示错误信息
													showError(errorMsg);
													break;

											}

										}
									}

									private void showError(String errorMsg) {
										loadingDialog.dismiss();
										ToastUtils.show(getApplicationContext(), errorMsg);
									}

									private void showSuccess(JSONObject data) {
										loadingDialog.dismiss();
										ToastUtils.show(getApplicationContext(), "提交成功，谢谢反馈.");
										finish();
									}
								});
								// Same parameter names as the image-free request, but imgs carries
								// the joined upload keys and bucket the last bucket received.
								task.execute(RequestParamsBuilder.buildRequestParams(FeedBackActivity.this, "http://www.sportsclub.example/clientapi/feedback.php",
										new String[]{"os", "deviceID", "uid", "content", "contact", "imgs", "bucket"}, new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext()), content, contact, joinImageKeys(), bucket}));
							} else {
								Logger.debug(TAG, "还需要继续上传...");
								Logger.debug(TAG, "上传文件：" + selectedImagePaths.get(counter.getCount()));
								uploadManager.put(selectedImagePaths.get(counter.getCount()), null, uploadToken.trim(), uploadCompletionHandler, null);
							}
						}else{
							ToastUtils.show(getApplicationContext(),"上传文件过程中失败，请重试...");
							loadingDialog.dismiss();
						}
						Logger.debug(TAG, "key:" + key + ",resInfo:" + respInfo.toString() + ",json:" + jsonData);
					}
				};

				// First step of an image submission: fetch an upload token, whose success starts
				// the first upload.
				HttpTask httpTask = new HttpTask(getApplicationContext(), new ResponseCallback() {

					@Override
					public void onResponse(String json, String url) {

						if(json == null){
							showError("上传文件失败，请重试...");
						}else{

							JSONObject root = JsonUtils.parse(json);
							int errorCode = Integer.parseInt(JsonUtils.getCode(root));

							switch (errorCode){
								case 1:
									onTokenReceived(JsonUtils.getString(root, "data"));
									break;
								default:
									showError("上传文件失败，请重试...");
									break;
							}

						}
					}

					private void showError(String errorMsg){
						ToastUtils.show(getApplicationContext(),errorMsg);
						loadingDialog.dismiss();
					}

					private void onTokenReceived(String token){

						//收到token认证
						uploadToken = token;
						// The token is stored for the later uploads in the chain; this first put
						// uses the counter, still 0 here, as the index.
						uploadManager.put(selectedImagePaths.get(counter.getCount()),null,token.trim(),uploadCompletionHandler,null);

					}
				});

				httpTask.execute(RequestParamsBuilder.buildRequestParams(this,"http://www.sportsclub.example/clientapi/requestToken.php",
						new String[]{"os","deviceID","uid"},new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext())}));

			}else{
				// Without images, the feedback is posted at once with imgs and bucket as empty
				// strings, and no token or upload is involved.
				HttpTask task = new HttpTask(this,new ResponseCallback() {
					
					@Override
					public void onResponse(String json, String url) {
						if(json==null){
							showError("反馈提交失败");
						}else{
							
							JSONObject root = JsonUtils.parse(json);
							int errorCode = Integer.parseInt(JsonUtils.getCode(root));
							String	errorMsg = JsonUtils.getMessage(root);

							switch (errorCode) {
							case 1://成功
									showSuccess(root);
									break;
							default://失败:显示错误信息
								showError(errorMsg);
								break;

							}
							
						}
					}
					
					private void showError(String errorMsg){
						ToastUtils.show(getApplicationContext(),errorMsg);
					}
					
					private void showSuccess(JSONObject data){
						ToastUtils.show(getApplicationContext(),"提交成功，谢谢反馈.");
						finish();
					}
				},true,true,null,R.string.feed_back,false,false);
				task.execute(RequestParamsBuilder.buildRequestParams(this, "http://www.sportsclub.example/clientapi/feedback.php",
						new String[] { "os", "deviceID", "uid", "content","contact","imgs","bucket" },
						new String[] { "1", DeviceUtils.getDeviceId(getApplicationContext()),
								UserUtils.getUid(getApplicationContext()),content,contact,"","" }));
			}
		}
		
	}

	@Override
	public View getContentView() {
		// Returns the view inflated in initViews.
		return rootView;
	}



}
