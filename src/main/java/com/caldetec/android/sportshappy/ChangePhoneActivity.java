/*
 * Moves the user's account to a new phone number: the user asks for an SMS code for the new
 * number, then submits password, new number and code together. The get-code button is throttled
 * for three minutes by a timestamp kept in preferences under key "3". startCountdown reads that
 * timestamp when the screen opens and again after each successful code request, disabling the
 * button and showing the remaining seconds until it re-enables. Both server calls go through
 * HttpTask with a ResponseCallback that treats a null result as a network failure and parsed code
 * 1 as success; any other code shows the server's message.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.caldetec.android.sportshappy.utils.AnimationHelper;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;

import org.json.JSONObject;

/**
 * 更换手机号
 */
@SuppressLint("InflateParams")
public class ChangePhoneActivity
			extends BaseActivity {
	
	/**
	 * Layout root inflated in initViews and returned from getContentView.
	 */
	private View rootView;
	private ImageButton backButton;
	private Button verifyButton,okButton;
	private EditText pwdInput,newPhoneInput,verifyInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Must run after initViews because it drives verifyButton; it restores any throttle left
		// from an earlier visit to this screen.
		startCountdown();
		bindListeners();	
	}

	private void initViews(){	
		rootView = this.getLayoutInflater().inflate(R.layout.change_phone, null);		
		backButton = (ImageButton) rootView.findViewById(R.id.change_phone_backBtn);
		okButton = (Button) rootView.findViewById(R.id.change_phone_okBtn);
		pwdInput = (EditText) rootView.findViewById(R.id.change_phone_pwdView);
		newPhoneInput = (EditText) rootView.findViewById(R.id.change_phone_newPhoneView);
		verifyButton = (Button) rootView.findViewById(R.id.change_phone_verifyBtn);
		verifyInput = (EditText) rootView.findViewById(R.id.change_phone_verifyView);
	}	
	
	private void startCountdown(){
		// Time the last code was sent for key "3", the same value sent as the usage parameter in
		// requestVerifyCode.
		long lastTime = PrefUtils.getLastVerifyTime(getApplicationContext(),"3");
		long curTime = System.currentTimeMillis();
    	// A stored time in the future, as after the device clock is set back, is treated as never
    	// sent, so the user is not locked out.
    	if(lastTime > System.currentTimeMillis()){
    		lastTime = 0;
    	}
    	// Three minutes is 180000 ms; for example, a code sent 60 s ago leaves the button disabled
    	// with a gray background.
    	if(curTime-lastTime > 3*60*1000){
    		verifyButton.setEnabled(true);
    		verifyButton.setBackgroundResource(R.color.blue);
        	verifyButton.setText("获取验证码");
    	}else{
    		verifyButton.setEnabled(false);
    		verifyButton.setBackgroundResource(R.color.dark_gray);
        	verifyButton.setText("获取验证码");
    	}
    	// Remaining wait: with 60000 ms elapsed this is 180000 - 60000 = 120000, so the timer
    	// counts down from about 120 s in one-second ticks.
    	long duration = 3*60*1000 - (curTime - lastTime) ;
    	new CountDownTimer(duration, 1*1000) {
		    public void onTick(long millisUntilFinished) {
		    	// Shows whole seconds left, truncated by integer division.
		    	verifyButton.setText(""+millisUntilFinished/1000+"s");
		    }
		    // When the wait ends, restores the enabled state, blue background and original label.
		    public void onFinish() {
		    	verifyButton.setEnabled(true);
		    	verifyButton.setBackgroundResource(R.color.blue);
		    	verifyButton.setText("获取验证码");
		    }
    	}.start();
	}

	private void bindListeners(){
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.change_phone_backBtn:{
						goBack();
						break;
					}
					case R.id.change_phone_verifyBtn:{
						requestVerifyCode();
						break;
					}
					case R.id.change_phone_okBtn:{
						submitChangePhone();
						break;
					}
				}
			}
		};
		verifyButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
	}
	
	private void requestVerifyCode(){
		String newPhone = newPhoneInput.getText().toString().trim();
		// An empty number only shakes the field; no request is sent.
		if(newPhone.equals("")){
			AnimationHelper.playShakeAnimation(getApplicationContext(), newPhoneInput);
		}else{
			ResponseCallback callback = new ResponseCallback(){
				public void onResponse(String result, String error) {
					if(result == null){
						showToast("由于网络原因，获取验证码失败...");
					}else{
						JSONObject data = JsonUtils.parse(result);
						String code = JsonUtils.getCode(data);
						String msg = JsonUtils.getMessage(data);
						// parseCode returning 1 marks success; any other value shows the message
						// the server returned.
						switch(JsonUtils.parseCode(code)){
							case 1:{
								onSuccess(data);
								break;
							}
							default:{
								showToast(msg);
								break;
							}
						}
					}
				}
				private void showToast(String msg){
					ToastUtils.show(getApplicationContext(), msg);
				}
				private void onSuccess(JSONObject data){
					// Saves now as the last send time before restarting the countdown, so the
					// button locks for a full three minutes and stays locked after leaving and
					// reopening the screen.
					PrefUtils.setLastVerifyTime(getApplicationContext(),"3");
					startCountdown();
				}
			};
			HttpTask task = new HttpTask(this,callback,true,true,null,R.string.get_verifycode,false,false);
			Map params = RequestParamsBuilder.buildRequestParams(this,"http://www.app-host.example/clientapi/getAuthCode.php",
					new String[]{"os","deviceID","phone","usage"}, 
					new String[]{"1",DeviceUtils.getDeviceId(getApplicationContext()),newPhone,"3"});
			task.execute(params);
		}
	}
	
	private void submitChangePhone(){
		String newPhone = newPhoneInput.getText().toString().trim();
		String password = pwdInput.getText().toString().trim();
		String authCode = verifyInput.getText().toString().trim();
		
		// Each empty field shakes on its own, so one tap flags every missing input; the request
		// goes out only when all three are filled.
		if(newPhone.equals("")){
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			newPhoneInput.startAnimation(anim);
		}
		if(password.equals("")){
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			pwdInput.startAnimation(anim);
		}
		if(authCode.equals("")){
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			verifyInput.startAnimation(anim);
		}
		if(!newPhone.equals("") && !password.equals("") && !authCode.equals("")){
			ResponseCallback callback = new ResponseCallback(){
				public void onResponse(String result, String error) {
					if(result == null){
						showToast("由于网络原因，处理失败...");
					}else{
						JSONObject data = JsonUtils.parse(result);
						String code = JsonUtils.getCode(data);
						String msg = JsonUtils.getMessage(data);
						switch(JsonUtils.parseCode(code)){
							case 1:{
								onSuccess(data);
								break;
							}
							default:{
								showToast(msg);
								break;
							}
						}
					}
				}
				private void showToast(String msg){
					ToastUtils.show(getApplicationContext(), msg);
				}
				private void onSuccess(JSONObject data){
					ToastUtils.show(getApplicationContext(), "更换手机号成功");
					// Leaves the screen through the back button's handler, which calls goBack and
					// finishes the activity.
					backButton.performClick();
				}
			};
			HttpTask task = new HttpTask(this,callback,true,true,null,R.string.change_phone,false,false);
			Map params = RequestParamsBuilder.buildRequestParams(this,"http://www.app-host.example/clientapi/changePhone.php",
					new String[]{"os","deviceID","newPhone","pwd","authCode","uid"}, 
					new String[]{"1",DeviceUtils.getDeviceId(getApplicationContext()),newPhone,password,authCode,UserUtils.getUid(getApplicationContext())});
			task.execute(params);
		}
	}
	
	private void goBack(){
		finish();
	}

	public View getContentView() {
		return rootView;
	}
}
