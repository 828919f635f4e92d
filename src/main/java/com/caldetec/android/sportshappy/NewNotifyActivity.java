/*
 * Lets the user compose a notification, choose its type and recipients, and post it to the server.
 * The layout is inflated by hand and handed out through getContentView rather than passed to
 * setContentView. Recipients come back from NotifyPeopleSelect through onActivityResult as a list
 * of maps, read for "uid" when sending and "name" when displaying. sendNotify posts only once a
 * type, content and at least one recipient are present; status code 1 shows a success toast and
 * closes the screen, and any other code shows the server's message.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NewNotifyActivity extends BaseActivity {
	private View contentView;
	private ImageButton backButton;
	private ImageButton okButton;
	private View typeLayout;
	private TextView typeView;
	private EditText contentEdit;
	private View selectLayout;
	private TextView selectNameView;
	private CheckBox receiptCheckBox;
	/**
	 * Null until NotifyPeopleSelect returns RESULT_OK; each map needs "uid" and "name" entries,
	 * since both are read with toString.
	 */
	private List<Map<String, Object>> selectedPeople;
	/**
	 * Server code for the chosen type, 2 or 6, set by showTypeDialog; it stays 0 until a type is
	 * picked, and sendNotify requires a type label first.
	 */
	private int notifyType;
	private Dialog typeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		contentView = getLayoutInflater().inflate(R.layout.new_notify, null);
		backButton = (ImageButton) contentView
				.findViewById(R.id.new_notify_backBtn);
		okButton = (ImageButton) contentView.findViewById(R.id.new_notify_okBtn);
		typeLayout = contentView.findViewById(R.id.new_notify_typeLayout);
		typeView = (TextView) contentView.findViewById(R.id.new_notify_typeView);
		contentEdit = (EditText) contentView
				.findViewById(R.id.new_notify_contentView);
		selectLayout = contentView.findViewById(R.id.new_notify_selectLayout);
		selectNameView = (TextView) contentView
				.findViewById(R.id.new_notify_selectNameView);
		receiptCheckBox = (CheckBox) contentView
				.findViewById(R.id.new_notify_receiptCheckbox);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendNotify();
			}
		});
		typeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});
		selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPeople();
			}
		});
	}

	/**
	 * Joins recipient ids with semicolons: each id gets a trailing ";" and the last one is
	 * removed, so uids 5 and 9 give "5;9". The list must be non-empty, because deleteCharAt(-1)
	 * throws on an empty builder; sendNotify checks for a size above zero before calling it.
	 */
	private String buildUidList() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> p : selectedPeople) {
			sb.append(p.get("uid").toString()).append(";");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	private void sendNotify() {
		// typeView is only filled in by the type dialog, so a non-empty label means a type was
		// chosen.
		if (!StringUtils.isEmpty(typeView.getText().toString())
				&& !StringUtils.isEmpty(contentEdit.getText().toString())
				&& selectedPeople != null && selectedPeople.size() > 0) {
			// Send.
			String url = "http://api.sportsclub.example/clientapi/sendNews.php";
			String[] paramNames = { "os", "deviceID", "uid", "type", "toIDs",
					"receipt", "content" };
			// Values must line up one-to-one with paramNames; "os" is always "1", and receipt is
			// "1" when the checkbox is ticked and "0" otherwise.
			String[] paramValues = {
					"1",
					DeviceUtils.getDeviceId(getApplicationContext()),
					UserUtils.getUid(getApplicationContext()),
					String.valueOf(notifyType), buildUidList(),
					receiptCheckBox.isChecked() ? "1" : "0",
					contentEdit.getText().toString().trim() };
			new HttpTask(this, new ResponseCallback() {
				@Override
				public void onResponse(String response, String tag) {
					// A null response means the request did not complete, so a network-failure
					// toast is shown instead of parsing.
					if (response == null) {
						showToast("因为网络原因，发送通知失败...");
					} else {
						JSONObject root = JsonUtils.parse(response);
						String responseStatus = JsonUtils.getCode(root);
						String responseMsg = JsonUtils.getMessage(root);
						// Only code 1 counts as success; any other parsed code shows the message
						// the server returned.
						switch (JsonUtils.parseCode(responseStatus)) {
						case 1:
							onSendSuccess(root);
							break;
						default:
							showToast(responseMsg);
							break;
						}
					}
				}

				private void showToast(String string) {
					ToastUtils.show(getApplicationContext(), string);
				}

				private void onSendSuccess(JSONObject root) {
					ToastUtils.show(getApplicationContext(), "发送通知成功!");
					// Closes the compose screen once the server accepts the notification.
					finish();
				}
			}, true, true, null, R.string.new_notify_send, false, false)
					.execute(RequestParamsBuilder.buildRequestParams(this, url, paramNames,
							paramValues));
		} else {
			ToastUtils.show(getApplicationContext(), "请补全所需信息之后再进行发送...");
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	private void showTypeDialog() {
		// typeName and types are parallel arrays, so the clicked row's position picks both the
		// label and its code. For example, position 1 shows the second label and sets notifyType
		// to 6.
		final String[] typeName = { "上课通知", "其他通知" };
		final int[] types = { 2, 6 };
		typeDialog = ListSelectDialog.showListSelectDialog(NewNotifyActivity.this, typeName,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						typeView.setText(typeName[position]);
						notifyType = types[position];
						// typeDialog is assigned from showListSelectDialog's return value before
						// any click can arrive, so the listener can dismiss it.
						typeDialog.dismiss();
					}
				});
		typeDialog.show();
	}

	private void selectPeople() {
		Intent intent = new Intent(this, NotifyPeopleSelect.class);
		// Request code 10 is not checked in onActivityResult, which only looks at resultCode.
		ActivityUtils.startActivityForResult(this, intent, 10);
	}

	private void refreshSelectedNames() {
		if (selectedPeople != null) {
			// An empty returned list clears the names; otherwise each name is followed by a space.
			if (selectedPeople.size() == 0) {
				selectNameView.setText("");
			} else {
				StringBuilder sb = new StringBuilder();
				for (Map<String, Object> p : selectedPeople) {
					sb.append(p.get("name").toString()).append(" ");
				}
				selectNameView.setText(sb.toString());
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection keeps the previous recipients unchanged.
		if (resultCode == RESULT_OK) {
			selectedPeople = (List<Map<String, Object>>) data
					.getSerializableExtra("people");
			refreshSelectedNames();
		}
	}
}
