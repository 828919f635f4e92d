/*
 * A profile-completion screen where the user can pick an avatar from the gallery or the camera and
 * edit a name in a dialog. Two flags record what changed, and photoFile carries the avatar image
 * from the picker through onActivityResult to submit. If nothing changed, submit just finishes
 * this screen and opens LauncherActivity. Otherwise it posts only the changed fields to a
 * user-info endpoint. A search button opens a separate screen that returns no result.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.StorageUtils;

import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;
import app.util2.SdCardState;

import org.json.JSONObject;

public class MoreInfoAddStudentActivity extends BaseActivity {

	/**
	 * Inflated once in initViews; it is both set as the content and returned by getContentView.
	 */
	private View contentView;
	/** 头像 */
	private ImageView avatarView;
	/** 头像布局 */
	private View avatarLayout;
	/** 名字布局 */
	private View nameLayout;
	/** 确定按钮 */
	private Button okButton;
	/** 搜索按钮 */
	private Button searchButton;
	
	/** 名字文本 */
	private TextView nameView;

	/** 列表选择窗口 */
	private Dialog pickerDialog;
	/** 照片选择请求标识 */
	private static final int REQUEST_GALLERY = 1;
	/** 相机拍摄请求标识 */
	private static final int REQUEST_CAMERA = 0;

	/** 是否选择了头像 */
	private boolean hasAvatar = false;
	/** 名字是否有修改 */
	private boolean nameChanged = false;

	/** 照片文件 */
	private File photoFile;
	
	/**
	 * Views are looked up and listeners bound on the detached inflated tree before it is set as
	 * content, so initViews must run first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindClickListeners();
		setContentView(contentView);
	}
	
	@SuppressLint({ "CutPasteId", "InflateParams" })
	private void initViews(){
		contentView = getLayoutInflater().inflate(R.layout.more_info_add_student, null);
		// 初始化确定按钮
		okButton = (Button) contentView.findViewById(R.id.more_info_add_student_okBtn);
		// 初始化头像&头像布局
		avatarLayout = contentView.findViewById(R.id.more_info_add_student_avatarLayout);
		avatarView = (ImageView) contentView.findViewById(R.id.more_info_add_student_avatarView);
		avatarLayout = contentView.findViewById(R.id.more_info_add_student_avatarLayout);
		avatarView = (ImageView) contentView.findViewById(R.id.more_info_add_student_avatarView);
		// 初始化名字&名字布局
		nameView = (TextView) contentView.findViewById(R.id.more_info_add_student_nameView);
		nameLayout = contentView.findViewById(R.id.more_info_add_student_nameLayout);
		// 初始化搜索按钮
		searchButton = (Button) contentView.findViewById(R.id.more_info_add_student_search);
	}
	
	/** 显示头像选择 */
	private void showAvatarPicker(){
		// Kept in a field so the item listener, created before the dialog exists, can dismiss it.
		pickerDialog = ListSelectDialog.showListSelectDialog(this, 
				new String[]{"从相册选择", "相机拍摄"}, new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						pickerDialog.dismiss();
						// Position 0 is the gallery; any other position of the two-item list is
						// the camera.
						if (position == 0) { // 从相册选择
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_GALLERY);
						} else if (SdCardState.isMounted()) {
							// The file name is the current millis, a dash and the user id. The
							// camera app writes the full-size shot there through EXTRA_OUTPUT, so
							// the camera branch of onActivityResult reads only this file.
							photoFile = new File(StorageUtils.getImageDir(getApplicationContext()),
									System.currentTimeMillis() + "-"
											+ UserUtils.getUid(getApplicationContext()) + ".jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							startActivityForResult(intent, REQUEST_CAMERA);
						} else {
							ToastUtils.show(getApplicationContext(), "sd卡不可用，无法进行拍摄.");
						}
					}
				});
		pickerDialog.show();
	}
	
	/** 打开名字修改窗口 */
	@SuppressLint("InflateParams")
	private void showNameEditDialog(){
		final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
		View view = getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
		final EditText nameEditText = (EditText) view.findViewById(R.id.edit_info_dialog_editText);
		final Button dialogOkButton = (Button) view.findViewById(R.id.edit_info_dialog_okBtn);
		dialog.setContentView(view);

		// The dialog is prefilled with the shown name, so confirming without typing keeps it.
		nameEditText.setText(nameView.getText().toString());
		dialogOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				String name = nameEditText.getText().toString().trim();
				// Trimmed blank input changes neither the shown name nor nameChanged.
				if (!name.equals("")) {
					nameChanged = true;
					nameView.setText(name);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * One listener serves all four views and dispatches on the view id. A new clickable view needs
	 * both a case and a setOnClickListener call.
	 */
	private void bindClickListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.more_info_add_student_okBtn: {
						// 确定提交
						submit();
						break;
					}
					case R.id.more_info_add_student_avatarLayout: {
						// 选择头像
						showAvatarPicker();
						break;
					}
					case R.id.more_info_add_student_nameLayout: {
						// 编辑名字
						showNameEditDialog();
						break;
					}
					case R.id.more_info_add_student_search: {
						// 打开搜索
						openSearch();
						break;
					}
					default: break;
				}
			}
		};
		avatarLayout.setOnClickListener(listener);
		nameLayout.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
	}
	
	private void openSearch(){
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
	
	private void submit() {
		// With neither field changed, no request is sent and the user goes straight into the app.
		if (!hasAvatar && !nameChanged) {
			finish();
			Intent intent = new Intent(this, LauncherActivity.class);
			startActivity(intent);
		} else {
			String URL = "https://api.service.example/clientapi/editUserInfo.php";
			String[] paramNames = new String[] { "os", "deviceID", "uid","avatar", "name", 
					"gender", "sports", "addr", "city", "career", "signature" };
			// Fields the user did not change are sent as empty strings.
			String avater = "";
			String name = "";
			if(hasAvatar){
				// Reads back the file last written by onActivityResult and sends it
				// Base64-encoded.
				Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
				avater = BitmapUtils2.encodeBitmapToBase64(bitmap);
			}
			if(nameChanged){
				name = nameView.getText().toString();
			}
			
			// Matched by index with paramNames, eleven entries each: os "1", device id, uid,
			// avatar, name, and empty strings for gender, sports, addr, city, career and
			// signature.
			String[] values = new String[] { "1", 
					DeviceUtils.getDeviceId(this), 
					UserUtils.getUid(getApplicationContext()), avater, name, 
					"", "", "",	"", "", "" };
			Map<String, Object> params = RequestParamsBuilder.buildRequestParams(this, URL, paramNames, values);
			
			// A null response stands for a network failure and shows the same dialog as a failed
			// code.
			HttpTask httpTask = new HttpTask(this, new ResponseCallback() {
				public void onResponse(String response, String headers) {
					if(response==null){
						showErrorDialog("由于网络原因，编辑内容提交失败");
					}else{
						JSONObject jsonObject = JsonUtils.parse(response);
						String code = JsonUtils.getCode(jsonObject);
						String message = JsonUtils.getMessage(jsonObject);
						// Only code 1 counts as success; any other code, a missing or non-numeric
						// one too, shows the error dialog.
						switch (JsonUtils.parseCode(code)) {
						case 1: { // 提交成功
							onSaveSuccess();
							break;
						}
						default: {
							showErrorDialog(message);
							break;
						}
						}
					}
				}

				// Asks with a fixed question whether to enter the app anyway. Confirming finishes
				// this screen and opens the launcher; otherwise the user stays and can resubmit.
				private void showErrorDialog(String message) {
					DialogUtil.showConfirmDialog(MoreInfoAddStudentActivity.this, "进入应用，稍后再在个人主页补全信息？",
							new View.OnClickListener() {
								public void onClick(View v) {
									finish();
									Intent intent = new Intent(MoreInfoAddStudentActivity.this, LauncherActivity.class);
									startActivity(intent);
								}
							}, null);
				}

				private void onSaveSuccess() {
					// The result is set before finish so the caller receives RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
					Intent intent = new Intent(MoreInfoAddStudentActivity.this, LauncherActivity.class);
					startActivity(intent);
				}
			}, true, true, null, R.string.u_info_editing, false, false);
			httpTask.execute(new Map[] { params });
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles two request codes; a result with any other code, or one that is not RESULT_OK,
		// changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// 照相
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Only set once the image is processed and displayed.
					avatarView.setImageBitmap(ImageDisplayHelper.cropToCircleBitmap(
							BitmapUtils2.scaleImageFile(photoFile, photoFile)));
					hasAvatar = true;
				} catch (Exception e) {
					// A failure also clears an avatar picked earlier, so submit never decodes
					// photoFile after a failed shot.
					hasAvatar = false;
				}
			}
		}
		// 从相册选择
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			// For a gallery pick the returned intent carries the chosen image's Uri.
			Uri originalUri = data.getData();
			try {
				Bitmap originalImage = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				if (originalImage != null) {
					// The picked image is copied into a new file in the app's image directory, so
					// both branches leave the avatar in photoFile for submit.
					photoFile = new File(StorageUtils.getImageDir(getApplicationContext()), System
							.currentTimeMillis()
							+ "-"
							+ UserUtils.getUid(getApplicationContext()) + ".jpg");
					BitmapUtils2.saveBitmapToFile(photoFile, originalImage);
					// The full decoded original is freed once saved; what is displayed comes from
					// the file.
					originalImage.recycle();
					
					avatarView.setImageBitmap(ImageDisplayHelper.cropToCircleBitmap(
							BitmapUtils2.scaleImageFile(photoFile, photoFile)));
					hasAvatar = true;
				}
			} catch (FileNotFoundException e) {
				// Failures are only logged; hasAvatar keeps whatever value it had before this
				// pick.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
