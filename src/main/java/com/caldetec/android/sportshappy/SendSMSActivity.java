/*
 * Composes an SMS to the members of selected classes and sends it through a server endpoint, once
 * the account has enough usable messages. The selection comes either from the "data" extra passed
 * by start, which hides the class selector, or from SMSClassSelectActivity's result under
 * "select". refreshSelection sums each class's coaches and students into totalCount.
 * loadUsableNumber runs silently at creation and runs again with a dialog if send is tapped before
 * the number has arrived. sendSms sends only when usableNum is at least totalCount and both
 * content and selection are present.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.UsableSmsNumInfo;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;

import org.json.JSONObject;

@SuppressLint("InflateParams") 
public class SendSMSActivity extends BaseActivity {
	private static final String TAG = "SendSMSActivity";

	private View selectView;
	private ImageButton backButton;// 返回
	private Button sendButton;// 发送
	private TextView summaryView;// 总计人数
	private TextView classView;// 班级名称
	private View historyView;// 历史短信
	private EditText contentView;// 短信内容
	private TextView usableNumView;// 可用短信条数

	private View rootView;

	private List<Map<String, Object>> selectedData;
	/**
	 * -1 means the usable count hasn't loaded yet; sendSms uses it to decide whether to reload or
	 * try to send.
	 */
	private int usableNum=-1;
	/**
	 * Only set when the selection is non-empty, so it otherwise keeps its last value, starting at
	 * 0.
	 */
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		readIntentData();
		// false means no loading dialog and no toast if the request fails.
		loadUsableNumber(false);
	}
	private void readIntentData() {
		@SuppressWarnings("unchecked")
		List<Map<String,Object>> data=(List<Map<String, Object>>) getIntent().getSerializableExtra("data");
		if(data!=null){
			selectedData=data;
			refreshSelection();
			// A selection handed in by the caller hides the class selector.
			selectView.setVisibility(View.GONE);
		}
	}
	
	public static void start(Activity from,List<Map<String,Object>> data){
		Intent intent=new Intent(from,SendSMSActivity.class);
		// The list is cast to Serializable, so the caller must pass a serializable list
		// implementation such as ArrayList, or the cast throws.
		intent.putExtra("data", (Serializable)data);
		from.startActivity(intent);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		rootView = getLayoutInflater().inflate(R.layout.send_sms, null);
		summaryView = (TextView) rootView.findViewById(R.id.send_sms_summary);
		backButton = (ImageButton) rootView.findViewById(R.id.send_sms_back);
		sendButton = (Button) rootView.findViewById(R.id.send_sms_sendBtn);
		historyView = rootView.findViewById(R.id.send_sms_history);
		contentView = (EditText) rootView.findViewById(R.id.send_sms_content);
		selectView = rootView.findViewById(R.id.send_sms_select);
		classView = (TextView) rootView.findViewById(R.id.send_sms_class);
		classView.setMovementMethod(new ScrollingMovementMethod());
		usableNumView=(TextView) rootView.findViewById(R.id.send_sms_usableNumView);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSms();
			}
		});

		selectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectClass();
			}
		});
		
		historyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SendSMSActivity.this,SMSHistoryActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Joins each selected map's "id" with commas, so ids 3 and 7 give "3,7". It expects at least
	 * one entry, which sendSms checks before calling it.
	 */
	private String buildIdsString() {
		StringBuilder builder=new StringBuilder();
		for(Map<String, Object> vo :selectedData){
			builder.append(vo.get("id").toString()).append(",");
		}
		builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}
	
	private void sendSms() {
		// If the count hasn't loaded, this tap only reloads it with a dialog, and the user has to
		// tap send again.
		if(usableNum==-1){
			loadUsableNumber(true);
		}else{
			// The quota check runs before the completeness check; with nothing selected totalCount
			// is 0, so this passes whenever the count is non-negative.
			if(usableNum<totalCount){
				showToast("可用短信条数不足，不能执行发送操作");
				return;
			}
			if (StringUtils.isEmpty(contentView.getText().toString())||selectedData==null||selectedData.size()<=0) {//短信内容为空或未选择班级
				ToastUtils.show(getApplicationContext(), "请补全信息之后再进行发送...");
				return;
			}
			String ids=buildIdsString();
			new HttpTask(SendSMSActivity.this,new ResponseCallback() {
				@Override public void onResponse(String response, String error) {
					if (response == null) {
						showError("因为网络原因，发送短信失败...");
					} else {
						JSONObject json = JsonUtils.parse(response);
						String errno = JsonUtils.getCode(json);
						String msg = JsonUtils.getMessage(json);
						switch (JsonUtils.parseCode(errno)) {
						case 1://发送成功
							onSendSuccess(json);
							break;
						default:
							showError(msg);
							break;
						}
					}
				}

				private void showError(String msg) {
					ToastUtils.show(getApplicationContext(), msg);
				}

				private void onSendSuccess(JSONObject json) {
					ToastUtils.show(getApplicationContext(), "发送短信成功!");
					finish();
				}
			},true,true,null,R.string.new_sms_send,false,false).execute(RequestParamsBuilder.buildRequestParams(SendSMSActivity.this, "http://www.sportsclub.example/clientapi/sendSMS.php", 
					new String[]{"os", "deviceID", "uid", "class_id", "content"}, 
					new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext()), ids,contentView.getText().toString().trim()}));
		}
	}

	private void selectClass() {
		Intent intent = new Intent(this, SMSClassSelectActivity.class);
		// Request code 10; onActivityResult checks only the result code, not this value.
		ActivityUtils.startActivityForResult(this, intent, 10);
	}

	private void refreshSelection() {
		// With no selection yet, the labels are left unchanged.
		if(selectedData==null)return;
		if (selectedData.size()==0) {
			classView.setText("未选择任何班级");
			summaryView.setText("共计:0人");
		} else {
			StringBuilder builder = new StringBuilder();
			int count = 0 ;
			for (Map<String, Object> s : selectedData) {
				builder.append(s.get("name").toString()).append("\n");
				// The "coaches" and "students" values must be integer strings, or parseInt throws.
				int coaches = Integer.parseInt(s.get("coaches").toString());
				count += coaches;
				int students=Integer.parseInt(s.get("students").toString());
				count+=students;
			}
			classView.setText(builder.toString());
			summaryView.setText("共计:" + count + "人");
			totalCount=count;
		}
	}
	
	private void onNumberLoaded() {
		
	}
	
	/**
	 * showDialog controls both the loading dialog and the failure toast.
	 */
	private void loadUsableNumber(final boolean showDialog) {
		HttpUtils.request(this, 1, 
				"http://www.sportsclub.example/clientapi/postMessageNumber.php", 
				"SendSMSActivity", UsableSmsNumInfo.class, 
				new String[]{"uid"}, 
				new String[]{UserUtils.getUid(this.getApplicationContext())}, 
				new HttpUtils.ResponseCallback<UsableSmsNumInfo>(){
					Dialog dialog;
					@Override
					public void onStart() {
						if(showDialog){
							dialog=showLoadingDialog("SendSMSActivity", true, true);
						}
					}
					@Override
					public void onSuccess(UsableSmsNumInfo result) {
						if(result.isOK()){
							// Only a result that reports OK updates the count and its label; any
							// other result shows the server's message.
							usableNum=result.getData().getMessagenumber();
							usableNumView.setText("可用短信条数："+usableNum);
							onNumberLoaded();
						}else{
							showToast(result.getMsg().getText());
						}
					}
					@Override
					public void onFailure(String error) {
						if(showDialog){
							showToast("未获取到可用短信条数，请重试");
						}
					}
					@Override
					public void onFinish() {
						// The dialog exists only when showDialog is true, so the same flag guards
						// the dismiss.
						if(showDialog) dialog.dismiss();
					}
					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	/**
	 * Any OK result replaces the selection with its "select" extra, whatever the request code.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			selectedData = (List<Map<String, Object>>)data.getSerializableExtra("select");
			refreshSelection();
		}
	}
}
