/*
 * A profile-completion screen where the user can pick an avatar from the gallery or the camera,
 * edit a name in a dialog and choose sports in a separate screen. Three flags record which of
 * these changed. photoFile is shared by the picker, onActivityResult and submit, and always holds
 * the image that will be uploaded. submit refuses to send anything until sports are chosen; it
 * then sends only the changed fields, leaving the rest empty, to a user-info endpoint. Both
 * success and the user's confirmation after a failure finish this screen and start
 * LauncherActivity.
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

import com.caldetec.android.sportshappy.utils.ActivityUtils;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;
import app.util2.SdCardState;

import org.json.JSONObject;

public class MoreInfoAddCoachActivity extends BaseActivity {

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
	/** 运动项目布局 */
	private View sportsLayout;
	/** 确定按钮 */
	private Button okButton;
	
	/** 名字文本 */
	private TextView nameView;
	/** 运动项目文本 */
	private TextView sportsView;

	/** 列表选择窗口 */
	private Dialog pickerDialog;
	/** 照片选择请求标识 */
	private static final int REQUEST_GALLERY = 1;
	/** 相机拍摄请求标识 */
	private static final int REQUEST_CAMERA = 0;
	/** 体育项目判断请求 */
	private static final int REQUEST_SPORTS = 2;

	/** 是否选择了头像 */
	private boolean hasAvatar = false;
	/** 名字是否有修改 */
	private boolean nameChanged = false;
	/** 运动项目是否有修改 */
	private boolean sportsChanged = false;

	/** 照片文件 */
	private File photoFile;
	/** 选择的运动项目 */
	private List<Map<String, Object>> selectedSports;
	/** 体育项目名字列表 */
	private List<String> sportNames = new ArrayList<String>();
	
	/**
	 * Views are looked up and listeners bound on the detached inflated tree before it is set as
	 * content. For that reason the order of these three calls is free, as long as initViews runs
	 * first.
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
		contentView = getLayoutInflater().inflate(R.layout.more_info_add_coach, null);
		// 初始化确定按钮
		okButton = (Button) contentView.findViewById(R.id.more_info_add_coach_okBtn);
		// 初始化头像&头像布局
		avatarLayout = contentView.findViewById(R.id.more_info_add_coach_avatarLayout);
		avatarView = (ImageView) contentView.findViewById(R.id.more_info_add_coach_avatarView);
		avatarLayout = contentView.findViewById(R.id.more_info_add_coach_avatarLayout);
		avatarView = (ImageView) contentView.findViewById(R.id.more_info_add_coach_avatarView);
		// 初始化名字&名字布局
		nameView = (TextView) contentView.findViewById(R.id.more_info_add_coach_nameView);
		nameLayout = contentView.findViewById(R.id.more_info_add_coach_nameLayout);
		// 初始化项目&项目布局
		sportsLayout = contentView.findViewById(R.id.more_info_add_coach_sportsLayout);
		sportsView = (TextView) contentView.findViewById(R.id.more_info_add_coach_sportsView);
	}
	
	/** 显示头像选择 */
	private void showAvatarPicker(){
		// Kept in a field so the item listener, created before the dialog exists, can dismiss it.
		pickerDialog = ListSelectDialog.showListSelectDialog(this, 
				new String[]{"从相册选择", "相机拍摄"}, new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						pickerDialog.dismiss();
						// The list has two items, so position 0 means the gallery and any other
						// position means the camera.
						if (position == 0) { // 从相册选择
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_GALLERY);
						} else if (SdCardState.isMounted()) {
							photoFile = new File(StorageUtils.getImageDir(getApplicationContext()),
									System.currentTimeMillis() + "-"
											+ UserUtils.getUid(getApplicationContext()) + ".jpg");
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT the camera app writes to photoFile. The camera
							// branch of onActivityResult therefore reads that file and never uses
							// the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							startActivityForResult(intent, REQUEST_CAMERA);
						} else {
							ToastUtils.show(getApplicationContext(), "sd卡不可用，无法进行拍摄.");
						}
					}
				});
		pickerDialog.show();
	}
	
	/** 打开运动项目选择 */
	private void openSportsSelect(){
		Intent intent = new Intent(this, SportsSelectActivity.class);
		// The cast holds only while sportNames stays an ArrayList. It passes the names from the
		// last selection, which is empty before any choice.
		intent.putStringArrayListExtra("sports", (ArrayList<String>) sportNames);
		ActivityUtils.startActivityForResult(this, intent, REQUEST_SPORTS);
	}
	
	/** 打开名字修改窗口 */
	@SuppressLint("InflateParams")
	private void showNameEditDialog(){
		final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
		View view = getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
		final EditText nameEditText = (EditText) view.findViewById(R.id.edit_info_dialog_editText);
		final Button dialogOkButton = (Button) view.findViewById(R.id.edit_info_dialog_okBtn);
		dialog.setContentView(view);

		// The dialog starts from the name currently shown, so confirming without typing keeps it.
		nameEditText.setText(nameView.getText().toString());
		dialogOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				String name = nameEditText.getText().toString().trim();
				// Input is trimmed, so blank or whitespace-only text leaves both the shown name
				// and nameChanged untouched.
				if (!name.equals("")) {
					nameChanged = true;
					nameView.setText(name);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * One listener serves all four views and dispatches on the view id. Layouts and ok button are
	 * wired at the end; a new clickable view needs both a case and a setOnClickListener call.
	 */
	private void bindClickListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.more_info_add_coach_okBtn: {
						// 确定提交
						submit();
						break;
					}
					case R.id.more_info_add_coach_avatarLayout: {
						// 选择头像
						showAvatarPicker();
						break;
					}
					case R.id.more_info_add_coach_nameLayout: {
						// 编辑名字
						showNameEditDialog();
						break;
					}
					case R.id.more_info_add_coach_sportsLayout: {
						// 打开运动项目选择
						openSportsSelect();
						break;
					}
					default: break;
				}
			}
		};
		avatarLayout.setOnClickListener(listener);
		nameLayout.setOnClickListener(listener);
		sportsLayout.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
	}
	
	private void submit() {
		// A sports selection is mandatory: without one, a toast is shown and nothing is sent,
		// whatever the avatar or name state.
		if(!sportsChanged){
			ToastUtils.show(getApplicationContext(), "请选择运动项目后再继续");
			return;
		}
		if (!hasAvatar && !nameChanged && !sportsChanged) {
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
			String sports = "";
			if(hasAvatar){
				// Reads back the file last written by onActivityResult and sends it
				// Base64-encoded, not the circular bitmap on screen.
				Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
				avater = BitmapUtils2.encodeBitmapToBase64(bitmap);
			}
			if(nameChanged){
				name = nameView.getText().toString();
			}
			if(sportsChanged){
				sports = joinSportIds();
			}
			
			// Matched by index with paramNames, eleven entries each: os "1", device id, uid,
			// avatar, name, an empty gender, sports, then empty addr, city, career and signature.
			String[] values = new String[] { "1", 
					DeviceUtils.getDeviceId(this), 
					UserUtils.getUid(getApplicationContext()), avater, name, 
					"", sports, "",	"", "", "" };
			Map<String, Object> params = RequestParamsBuilder.buildRequestParams(this, URL, paramNames, values);
			
			// A null response stands for a network failure. Otherwise the JSON code decides: only
			// 1 is success.
			HttpTask httpTask = new HttpTask(this, new ResponseCallback() {
				public void onResponse(String response, String headers) {
					if(response==null){
						showErrorDialog("由于网络原因，编辑内容提交失败");
					}else{
						JSONObject jsonObject = JsonUtils.parse(response);
						String code = JsonUtils.getCode(jsonObject);
						String message = JsonUtils.getMessage(jsonObject);
						// Any code other than 1, a non-numeric one too, shows the server message.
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

				// Offers to enter the app anyway with a fixed question. Confirming finishes this
				// screen and opens the launcher; otherwise the user stays here and can resubmit.
				private void showErrorDialog(String message) {
					DialogUtil.showConfirmDialog(MoreInfoAddCoachActivity.this, "进入应用，稍后再在个人主页补全信息？",
							new View.OnClickListener() {
								public void onClick(View v) {
									finish();
									Intent intent = new Intent(MoreInfoAddCoachActivity.this, LauncherActivity.class);
									startActivity(intent);
								}
							}, null);
				}

				private void onSaveSuccess() {
					// The result is set before finish so the caller receives RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
					Intent intent = new Intent(MoreInfoAddCoachActivity.this, LauncherActivity.class);
					startActivity(intent);
				}
			}, true, true, null, R.string.u_info_editing, false, false);
			httpTask.execute(new Map[] { params });
		}
	}
	
	/** 连接体育项目号 */
	private String joinSportIds(){
		// Joins the "id" of each selected sport with "|" and drops the trailing separator, so ids
		// 3 and 7 give "3|7" and an empty list gives "". It is only called when sportsChanged is
		// set, which means selectedSports has been assigned.
		StringBuilder builder = new StringBuilder();
		for(Map<String, Object> sport : selectedSports){
			builder.append(sport.get("id").toString());
			builder.append("|");
		}
		if(builder.length()>0){
			builder.deleteCharAt(builder.length()-1);
		}
		return builder.toString();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three request codes; a result with any other code, or one that is not RESULT_OK,
		// changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// 照相
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The flag is set only once the scaled photo has been shown.
					hasAvatar = false;
					avatarView.setImageBitmap(ImageDisplayHelper.cropToCircleBitmap(
							BitmapUtils2.scaleImageFile(photoFile, photoFile)));
					// An exception from scaling or display skips this line, so hasAvatar stays
					// false and submit sends no avatar.
					hasAvatar = true;
				} catch (Exception e) { }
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
					// The picked image is copied into a new file in the app's image directory.
					// Both branches therefore leave the avatar in photoFile for submit to read.
					photoFile = new File(StorageUtils.getImageDir(getApplicationContext()), System
							.currentTimeMillis()
							+ "-"
							+ UserUtils.getUid(getApplicationContext()) + ".jpg");
					BitmapUtils2.saveBitmapToFile(photoFile, originalImage);
					// The full decoded original is freed once saved; what is displayed comes from
					// the file instead.
					originalImage.recycle();
					
					avatarView.setImageBitmap(ImageDisplayHelper.cropToCircleBitmap(
							BitmapUtils2.scaleImageFile(photoFile, photoFile)));
					// Set only after the file is written and shown, as in the camera branch.
					hasAvatar = true;
				}
			} catch (FileNotFoundException e) {
				// Failures are only logged, so hasAvatar is not set by this pick.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 返回运动项目数据
		if(requestCode == REQUEST_SPORTS && resultCode == RESULT_OK){
			// The flag is set as soon as the picker returns RESULT_OK, even if the list it returns
			// is empty.
			sportsChanged = true;
			// Expects a list of maps, each with an "id" used by joinSportIds and a "name" used
			// here.
			selectedSports = (List<Map<String, Object>>) data.getSerializableExtra("sports");
			sportsView.setText("");
			
			// The names are rebuilt from the new result so the next openSportsSelect passes the
			// current choice.
			sportNames.clear();
			// The display text joins the names with "、" and the last separator is dropped, so
			// names A and B show as "A、B".
			StringBuilder builder = new StringBuilder();
			for(Map<String, Object> sport : selectedSports){
				builder.append(sport.get("name").toString());
				builder.append("、");
				sportNames.add(sport.get("name").toString());
			}
			if(builder.length()>0){
				builder.deleteCharAt(builder.length()-1);
			}
			sportsView.setText(builder.toString());
		}
	}

}
