/*
 * Lets the user send a notification passed in from the previous screen to groups of its
 * recipients: it reads the notification map and four group lists from the launching Intent, fills
 * the title, message and receipt box from the map, and builds toggle buttons for the read, unread,
 * confirmed and unconfirmed groups. A blue button in the first row means that group's uids are in
 * selectedUids. Tapping it removes those uids and moves the group as a gray button to the second
 * row; tapping the gray button moves the group back and adds the uids again. A bottom popup can
 * replace the type code with 2 or 6. The OK button posts the type code, the joined uids, the
 * receipt flag and the trimmed text to the server, and closes the screen when the reply status is
 * 1.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.ResponseCallback;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.DeviceUtils;
import app.util2.ColorUtil;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class RenewNotifyActivity extends BaseActivity {

	/**
	 * Root view inflated once in initViews; every view field below is looked up inside it, and
	 * getContentView returns it.
	 */
	private View contentView;
	private ImageButton backButton;
	private ImageButton okButton;
	
	private View typeLayout;
	private TextView typeView;
	private EditText contentEdit;
	private LinearLayout selectLayout;
	private LinearLayout selectLayout2;
	private CheckBox receiptCheckbox;
	
	/**
	 * Recipient uids to send to, in the order their groups were selected. A uid that belongs to
	 * two selected groups is held twice, and joinUids sends both copies.
	 */
	private List<String> selectedUids = new ArrayList<String>();
	
	private List<Map<String, Object>> readList;
	private List<Map<String, Object>> unreadList;
	private List<Map<String, Object>> acceptList;
	private List<Map<String, Object>> rejectList;
	/**
	 * Map of the notification being sent again. It must hold title, message, type and needReceipt
	 * values, and a list under each of the keys read, unread, accept and reject that a button is
	 * built for.
	 */
	private Map<String, Object> notifyData;
	/**
	 * Type code sent with the request; it is parsed from the map's type value, then replaced by 2
	 * or 6 when the user picks from the type popup.
	 */
	private int notifyType;
	/**
	 * The four recipient groups; the switches below tie each one to the notifyData key with the
	 * same name in lower case and to the label shown on its button.
	 */
	private enum DATA_TYPE {
		READ, UNREAD, ACCEPT, REJECT
	};
	
	/**
	 * The order is required: the views must exist and the Intent data must be loaded before
	 * fillViews reads both, and the listeners are bound last, once the screen is filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadIntentData();
		fillViews();
		bindListeners();
	}
	
	private void initViews() {
		contentView = getLayoutInflater().inflate(R.layout.renew_notify, null);
		backButton = (ImageButton) contentView.findViewById(R.id.renew_notify_backBtn);
		okButton = (ImageButton) contentView.findViewById(R.id.renew_notify_okBtn);
		typeLayout = contentView.findViewById(R.id.renew_notify_typeLayout);
		typeView = (TextView) contentView.findViewById(R.id.renew_notify_typeView);
		contentEdit = (EditText) contentView.findViewById(R.id.renew_notify_contentView);
		selectLayout = (LinearLayout) contentView.findViewById(R.id.renew_notify_selectLayout);
		selectLayout2 = (LinearLayout) contentView.findViewById(R.id.renew_notify_selectLayout2);
		receiptCheckbox = (CheckBox) contentView.findViewById(R.id.renew_notify_receiptCheckbox);
	}

	@SuppressWarnings("unchecked")
	private void loadIntentData() {
		this.notifyData = (Map<String, Object>) getIntent().getSerializableExtra("notify");//获取前一个页面传来的单条通知数据
		// Parsing throws if the type value is not a whole number; fillViews parses it again the
		// same way.
		this.notifyType = Integer.parseInt(this.notifyData.get("type").toString());
		// These four lists only act as flags in fillViews: a non-null one selects its group, while
		// the buttons take their counts and uids from the lists inside notifyData.
		this.readList = (List<Map<String, Object>>) getIntent().getSerializableExtra("read");
		this.unreadList = (List<Map<String, Object>>) getIntent().getSerializableExtra("unread");
		this.acceptList = (List<Map<String, Object>>) getIntent().getSerializableExtra("accept");
		this.rejectList = (List<Map<String, Object>>) getIntent().getSerializableExtra("reject");
	}
	
	/**
	 * Appends each item's uid as a string, without checking for copies already present.
	 */
	private void addUidsOf(List<Map<String, Object>> list) {
		for(Map<String, Object> item : list) {
			selectedUids.add(item.get("uid").toString());
		}
	}
	
	/**
	 * List.remove(Object) drops only the first equal entry, so each item removes one copy; if uid
	 * 7 was added by two groups, deselecting one group leaves the other copy in place.
	 */
	private void removeUidsOf(List<Map<String, Object>> list) {
		for(Map<String, Object> item : list) {
			selectedUids.remove(item.get("uid").toString());
		}
	}
	
	/**
	 * Selects a group by adding its uids and then showing a blue button titled with its label and
	 * member count; for example, 3 unread members give 未查看：3. The list is read from notifyData, so
	 * that key must hold a list.
	 */
	@SuppressWarnings("unchecked")
	private void addSelectedStatusButton(final DATA_TYPE type) {
		String title = null;
		List<Map<String, Object>> list = null;
		switch(type) {
		case READ:
			list = (List<Map<String, Object>>) notifyData.get("read");
			title = "已查看：" + list.size();
			break;
		case UNREAD:
			list = (List<Map<String, Object>>) notifyData.get("unread");
			title = "未查看：" + list.size();
			break;
		case ACCEPT:
			list = (List<Map<String, Object>>) notifyData.get("accept");
			title = "已确认：" + list.size();
			break;
		case REJECT:
			list = (List<Map<String, Object>>) notifyData.get("reject");
			title = "未确认：" + list.size();
			break;
		}
		// Final copy so that the click listener later removes exactly these uids.
		final List<Map<String, Object>> finalList = list;
		addUidsOf(finalList);
		final Button button = new Button(getApplicationContext());
		button.setText(title);
		button.setPadding(0, 5, 0, 5);
		button.setBackgroundResource(R.drawable.xml_rect_with_blue_border);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);	
		button.setTextColor(ColorUtil.getColor(getApplicationContext(), R.color.blue));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the selection: the uids go out first, then this button is swapped for a
				// gray one in the second row, which can select the group again.
				removeUidsOf(finalList);
				selectLayout.removeView(button);
				addUnselectedStatusButton(type);
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = 5;
		selectLayout.addView(button, params);
	}
	
	/**
	 * Gray counterpart in selectLayout2. Building it does not touch selectedUids; the uids come
	 * back only through addSelectedStatusButton when the button is tapped.
	 */
	private void addUnselectedStatusButton(final DATA_TYPE type) {
		String title = null;
		switch(type) {
		case READ:
			title = "已查看：" + ((List<Map<String, Object>>)notifyData.get("read")).size();
			break;
		case UNREAD:
			title = "未查看：" + ((List<Map<String, Object>>)notifyData.get("unread")).size();
			break;
		case ACCEPT:
			title = "已确认：" + ((List<Map<String, Object>>)notifyData.get("accept")).size();
			break;
		case REJECT:
			title = "未确认：" + ((List<Map<String, Object>>)notifyData.get("reject")).size();
			break;
		}
		final Button button = new Button(getApplicationContext());
		button.setText(title);
		button.setPadding(0, 5, 0, 5);
		button.setBackgroundResource(R.drawable.xml_rect_with_gray_border);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
		button.setTextColor(ColorUtil.getColor(getApplicationContext(), R.color.dark_gray));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayout2.removeView(button);
				addSelectedStatusButton(type);
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = 5;
		selectLayout2.addView(button, params);
	}
	
	/**
	 * Builds the same gray button as addUnselectedStatusButton, but takes the list as an argument
	 * and adds nothing when the list is null, so a group missing from notifyData gets no button.
	 */
	private void addUnselectedStatusButtonIfAny(final DATA_TYPE type, List<Map<String, Object>> list) {
		if(list != null) {
			String title = null;
			switch(type) {
			case READ:
				title = "已查看：" + list.size();
				break;
			case UNREAD:
				title = "未查看：" + list.size();
				break;
			case ACCEPT:
				title = "已确认：" + list.size();
				break;
			case REJECT:
				title = "未确认：" + list.size();
				break;
			}
			final Button button = new Button(getApplicationContext());
			button.setPadding(0, 5, 0, 5);
			button.setText(title);
			button.setBackgroundResource(R.drawable.xml_rect_with_gray_border);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
			button.setTextColor(ColorUtil.getColor(getApplicationContext(), R.color.dark_gray));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectLayout2.removeView(button);
					addSelectedStatusButton(type);
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = 5;
			selectLayout2.addView(button, params);
		}
	}
	
	/**
	 * Adds gray buttons for the three groups other than the selected one, in a fixed order for
	 * each case; each group whose list is missing is skipped.
	 */
	private void addOtherStatusButtons(DATA_TYPE type) {
		switch(type) {
		case READ:
			addUnselectedStatusButtonIfAny(DATA_TYPE.UNREAD, (List<Map<String, Object>>) notifyData.get("unread"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.ACCEPT, (List<Map<String, Object>>) notifyData.get("accept"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.REJECT, (List<Map<String, Object>>) notifyData.get("reject"));
			break;
		case UNREAD:
			addUnselectedStatusButtonIfAny(DATA_TYPE.READ, (List<Map<String, Object>>) notifyData.get("read"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.ACCEPT, (List<Map<String, Object>>) notifyData.get("accept"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.REJECT, (List<Map<String, Object>>) notifyData.get("reject"));
			break;
		case ACCEPT:
			addUnselectedStatusButtonIfAny(DATA_TYPE.READ, (List<Map<String, Object>>) notifyData.get("read"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.UNREAD, (List<Map<String, Object>>) notifyData.get("unread"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.REJECT, (List<Map<String, Object>>) notifyData.get("reject"));
			break;
		case REJECT:
			addUnselectedStatusButtonIfAny(DATA_TYPE.READ, (List<Map<String, Object>>) notifyData.get("read"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.ACCEPT, (List<Map<String, Object>>) notifyData.get("accept"));
			addUnselectedStatusButtonIfAny(DATA_TYPE.UNREAD, (List<Map<String, Object>>) notifyData.get("unread"));
			break;
		}
	}
	
	private void fillViews() {
		typeView.setText(this.notifyData.get("title").toString());
		this.notifyType = Integer.parseInt(this.notifyData.get("type").toString());
		contentEdit.setText(this.notifyData.get("message").toString());
		
		/*添加已选择的组*/
		if(unreadList != null) {
			// Each non-null Intent list adds one selected group plus gray buttons for the others.
			// With only unread given, the first row shows the unread button and the second row
			// shows read, accept and reject, where their lists exist.
			addSelectedStatusButton(DATA_TYPE.UNREAD);
			addOtherStatusButtons(DATA_TYPE.UNREAD);
		}
		if(readList != null) {
			addSelectedStatusButton(DATA_TYPE.READ);
			addOtherStatusButtons(DATA_TYPE.READ);
		}
		if(acceptList != null) {
			addSelectedStatusButton(DATA_TYPE.ACCEPT);
			addOtherStatusButtons(DATA_TYPE.ACCEPT);
		}
		if(rejectList != null) {
			addSelectedStatusButton(DATA_TYPE.REJECT);
			addOtherStatusButtons(DATA_TYPE.REJECT);
		}
		
		/*是否需要回执*/
		if(Boolean.parseBoolean(this.notifyData.get("needReceipt").toString())) {
			// parseBoolean is true only for the text true in any letter case, so a value such as 1
			// leaves the box unchecked; the needReceipt value must be present for toString.
			this.receiptCheckbox.setChecked(true);
		}else{
			this.receiptCheckbox.setChecked(false);
		}
	}
	
	/**
	 * Also used as the view over which the type popup is shown.
	 */
	@Override
	public View getContentView() {
		return this.contentView;
	}
	
	/**
	 * Opens a popup at the bottom center of the screen; each of its two buttons sets the shown
	 * type text and notifyType, then closes the popup.
	 */
	@SuppressLint("InflateParams")
	private void showTypeSelector() {
		View contentView = getLayoutInflater().inflate(R.layout.new_notify_type_select, null);
		PopupWindow popupWindow = PopupWindows.createPopupWindow(this, contentView, -1, -1, R.id.new_notify_type_select_rootView);
		final PopupWindow finalPopupWindow = popupWindow;
		Button classBtn = (Button) contentView.findViewById(R.id.new_notify_type_select_classBtn);
		Button otherBtn = (Button) contentView.findViewById(R.id.new_notify_type_select_otherBtn);
		classBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeView.setText("上课通知");
				notifyType = 2;
				finalPopupWindow.dismiss();
			}
		});
		otherBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeView.setText("其他通知");
				notifyType = 6;
				finalPopupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeSelector();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNotify();
			}
		});
	}
	
	/**
	 * Ends each uid with a semicolon and then drops the last semicolon, so uids 12 and 34 give
	 * 12;34; and then 12;34. The list must not be empty, because deleteCharAt(-1) would throw;
	 * sendNotify calls this only when at least one uid is selected.
	 */
	private String joinUids() {
		StringBuilder builder = new StringBuilder();
		for(String uid : selectedUids) {
			builder.append(uid);
			builder.append(";");
		}
		/*删除最后一个;*/
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}
	
	/**
	 * Sends only when the type text and the message are non-empty by StringUtils.isEmpty and at
	 * least one uid is selected; otherwise a toast asks for the missing input. The message is
	 * checked untrimmed but sent trimmed.
	 */
	private void sendNotify() {
		if(!StringUtils.isEmpty(typeView.getText().toString())
				&& !StringUtils.isEmpty(contentEdit.getText().toString())
				&& selectedUids.size() > 0) {
			HttpTask sendTask = new HttpTask(this, new ResponseCallback() {
				@Override
				public void onResponse(String rep, String errMsg) {
					// A null response means the request did not complete. Any other response
					// without status 1, a non-numeric one too, shows the server message.
					if(rep == null)
						showError("因为网络原因，发送通知失败...");
					else {
						JSONObject response = JsonUtils.parse(rep);
						String status = JsonUtils.getCode(response);
						String message = JsonUtils.getMessage(response);
						switch(JsonUtils.parseCode(status)) {
						case 1:
							onSendSuccess(response);
							break;
						default:
							showError(message);
						}
					}
				}
				private void showError(String error) {
					ToastUtils.show(getApplicationContext(), error);
				}
				// On status 1 a toast is shown and the screen closes; no result is set for the
				// caller.
				private void onSendSuccess(JSONObject response) {
					ToastUtils.show(getApplicationContext(), "发送通知成功!");
					finish();
				}
			}, true, true, null, R.string.new_notify_send, false, false);
			// Values pair with the keys by position: os 1, the device id, the current user's uid,
			// the type code, the joined uids, the receipt flag as 1 or 0, and the text. joinUids
			// runs here, so the uids selected at the moment OK is tapped are the ones sent.
			Map<String, Object> params = RequestParamsBuilder.buildRequestParams(this,
					"https://api.clubhub.example/clientapi/sendNews.php", 
					new String[] {"os", "deviceID", "uid", "type", "toIDs", "receipt", "content"}, 
					new String[] {"1", 
								  DeviceUtils.getDeviceId(getApplicationContext()), 
								  UserUtils.getUid(getApplicationContext()),
								  String.valueOf(this.notifyType),
								  joinUids(),
								  String.valueOf(this.receiptCheckbox.isChecked() ? "1" : "0"),
								  this.contentEdit.getText().toString().trim()
								  });
			sendTask.execute(params);
		}else
			ToastUtils.show(getApplicationContext(), "请补全所需信息之后再进行发送...");
	}
}
