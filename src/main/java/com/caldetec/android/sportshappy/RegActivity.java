/*
 * Registration screen where the user enters a phone number, a password twice and a verification
 * code, picks a role, and registers. Requesting a code posts the phone number, and on success
 * saves the request time and calls startCountdown, which keeps the code button disabled until 180
 * s have passed. onCreate runs the same check, so the wait also holds when the screen is reopened.
 * Registration validates the fields, posts them with the chosen role, saves the returned uid and
 * role, and opens the matching profile-completion screen.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.AnimationHelper;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;

import org.json.JSONObject;

public class RegActivity extends BaseActivity {

	private View rootView;
	private ImageButton loginButton;
	private Button verifyGetButton;
	private Button coachButton;
	private Button studentButton;
    private Button okButton;//点击注册按钮后，按所选角色进入管理端或普通用户端的信息补充界面

	private EditText verifyCodeView;
	private EditText pwdConfirmView;
	private EditText pwdView;
	private EditText phoneView;

	/**
	 * Holds 3 or 1. It is sent as a string in the registration request, saved on success, and
	 * decides which follow-up screen opens.
	 */
	private int role = 3;//默认角色是管理端
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		startCountdown();//获取验证码后有 3 分钟计时器，内部实现请看 startCountdown() 方法
		bindListeners();
		
	}

	@SuppressLint("InflateParams")
	private void initView() {
		rootView = getLayoutInflater().inflate(R.layout.reg, null);
		// Sets its own content here and also returns the same root from getContentView.
		setContentView(rootView);
		
		loginButton = (ImageButton) rootView.findViewById(R.id.reg_loginBtn);
		verifyGetButton = (Button) rootView
				.findViewById(R.id.reg_verifyGetBtn);
		coachButton = (Button) rootView.findViewById(R.id.reg_coachBtn);
		studentButton = (Button) rootView.findViewById(R.id.reg_studentBtn);
		okButton = (Button) rootView.findViewById(R.id.reg_okBtn);
		
		phoneView = (EditText)rootView.findViewById(R.id.reg_phoneview);
		pwdView = (EditText)rootView.findViewById(R.id.reg_pwdView);
		pwdConfirmView = (EditText)rootView.findViewById(R.id.reg_pwdView2);
		verifyCodeView = (EditText)rootView.findViewById(R.id.reg_verifyView);
	}

	private void startCountdown() {
		// 判断上次请求验证码时间是否超过 180 s
		long lastVerifyTime = PrefUtils.getLastVerifyTime(
				getApplicationContext(),"1");
		long now = System.currentTimeMillis();
		
		//上次请求时间晚于当前时间（系统时间被修改）时重置
		if(lastVerifyTime > System.currentTimeMillis()){
			// Zeroing makes now - lastVerifyTime exceed 180000, so the button is enabled as if the
			// wait had passed.
			lastVerifyTime = 0;
		}
		if (now - lastVerifyTime > 180000) {//超过 180 s 时可以重新获取验证码
			verifyGetButton.setEnabled(true);
			verifyGetButton.setBackgroundResource(R.color.blue);
			verifyGetButton.setText("获取验证码");
		} else {
			verifyGetButton.setEnabled(false);
			verifyGetButton.setBackgroundResource(R.color.dark_gray);
			verifyGetButton.setText("获取验证码");
		}

		// The duration is whatever remains of 180000 ms: a request 60 s ago gives 120000 ms,
		// ticking once a second. When 180 s or more have passed, the duration is zero or negative
		// and the timer finishes at once, leaving the button enabled.
		new CountDownTimer(180000 - (now - lastVerifyTime), 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors, so 119500 ms shows "119s".
				verifyGetButton.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				// Restores the same enabled state as the elapsed branch above.
				verifyGetButton.setEnabled(true);
				verifyGetButton.setBackgroundResource(R.color.blue);
				verifyGetButton.setText("获取验证码");

			}
		}.start();

	}

	private void bindListeners() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves all five buttons by view id; an unlisted id does nothing.
				switch (v.getId()) {
				case R.id.reg_loginBtn://回到登录界面
					onLoginClick();
					break;
				case R.id.reg_verifyGetBtn://发送验证码
					requestVerifyCode();
					break;
				case R.id.reg_coachBtn://管理端选中
					selectCoach();
					break;
				case R.id.reg_studentBtn://普通用户端选中
					selectStudent();
					break;
				case R.id.reg_okBtn://注册
					register();
					break;
				}				
			}
		};
		okButton.setOnClickListener(l);
		loginButton.setOnClickListener(l);
		verifyGetButton.setOnClickListener(l);
		coachButton.setOnClickListener(l);
		studentButton.setOnClickListener(l);
	}
	
	
	//********************************************************
	//发送验证码，保存验证码请求的获取时间，和启动计时器
	private void requestVerifyCode(){
		// Trimmed, so a phone number of only spaces counts as empty and just shakes the field
		// without sending.
		String phone = phoneView.getText().toString().trim();
		//判断手机号是否为空
			if (phone.equals("")) {
				AnimationHelper.playShakeAnimation(
						getApplicationContext(),phoneView);
			} else {
				new HttpTask(this, new ResponseCallback() {

					@Override
					public void onResponse(String result, String error) {
						// Only a null result is treated as a network failure; the error argument
						// is not read.
						if (result == null) {
							showToast("由于网络原因，获取验证码失败...");
						} else {
							JSONObject respJson = JsonUtils.parse(result);
							String code = JsonUtils.getCode(respJson);
							String message = JsonUtils.getMessage(respJson);
							// A parsed code of 1 means success; any other code shows the server's
							// message.
							switch (JsonUtils.parseCode(code)) {
							case 1:
								onVerifyCodeSent(respJson);
								break;
							default:
								showToast(message);
								break;
							}
						}
					}

					private void showToast(String message) {
						ToastUtils.show(getApplicationContext(),
								message);
					}
					
					
					private void onVerifyCodeSent(JSONObject o) {
						// 保存验证码请求获取时间
						PrefUtils.setLastVerifyTime(
								getApplicationContext(),"1");

						// With the time just saved, startCountdown finds less than 180 s elapsed,
						// greys out the button and starts the count.
						startCountdown();

					}

				}, true, true, null, R.string.get_verifycode,
						false, false)
						.execute(RequestParamsBuilder.buildRequestParams(this,
								"http://www.clubapi.example/clientapi/getAuthCode.php",
								new String[] { "os", "deviceID", "phone","usage" },
								new String[] { "1",
										DeviceUtils.getDeviceId(getApplicationContext()),
										phone,"1" }));
			}
	}
	
	
	private void onLoginClick(){
		  // Opens the login screen without finishing this one.
		  ActivityUtils.startActivity(this,
               new Intent(this,
                       LoginActivity.class));
	}
	
	private void selectCoach(){
		// Sets the role sent at registration and swaps the dot backgrounds so only the chosen
		// button shows blue.
		role=3;
		coachButton.setBackgroundResource(R.drawable.xml_dot_blue);
		studentButton.setBackgroundResource(R.drawable.xml_dot_dark_gray);
	}
	
	private void selectStudent(){
		// Role 1 later routes a successful registration to MoreInfoAddStudentActivity.
		role=1;
		coachButton.setBackgroundResource(R.drawable.xml_dot_dark_gray);
		studentButton.setBackgroundResource(R.drawable.xml_dot_blue);
	}
	
	
	//注册
	private void register(){
		String phone = phoneView.getText().toString().trim();
		String pwd = pwdView.getText().toString().trim();
		String pwdConfirm = pwdConfirmView.getText().toString().trim();
		String verify = verifyCodeView.getText().toString().trim();
		
		// Each empty field shakes on its own check, so all empty fields shake together rather than
		// only the first.
		if (phone.equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.shake);

			phoneView.startAnimation(shake);
		}
		if (pwd.equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.shake);

			pwdView.startAnimation(shake);
		}
		if (pwdConfirm.equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.shake);

			pwdConfirmView.startAnimation(shake);
		}
		if (verify.equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.shake);

			verifyCodeView.startAnimation(shake);
		}
		
		// Sends only when all four fields are non-empty and the trimmed passwords match exactly; a
		// mismatch only shows a toast.
		if (!phone.equals("") && !pwd.equals("") && !pwdConfirm.equals("") && !verify.equals("")) {
			if(pwd.equals(pwdConfirm)){
			// Sends the role as its decimal string, "3" by default, with an empty name.
			new HttpTask(this, new ResponseCallback() {

				@Override
				public void onResponse(String result, String error) {
					if (result == null) {
						showToast("由于网络原因，注册失败...");
					} else {

						JSONObject respJson = JsonUtils
								.parse(result);
						String code = JsonUtils.getCode(respJson);
						String message = JsonUtils.getMessage(respJson);
						switch (JsonUtils.parseCode(code)) {
						case 1:
							onRegisterSuccess(respJson);
							break;
						default:
							showToast(message);
							break;
						}
					}
				}

				private void showToast(String message) {
					ToastUtils.show(
							getApplicationContext(), message);
				}

				private void onRegisterSuccess(JSONObject respJson) {						
					ToastUtils.show(
							getApplicationContext(), "注册成功！");
					
					
					// 保存当前登录用户的Uid和所选角色
					JSONObject data = JsonUtils
							.getData(respJson);

					// If reading uid from data throws, the stack trace is printed and "1" is saved
					// as the uid.
					String uid = "1";
					try {
						uid = JsonUtils
								.getString(data, "uid");
					} catch (Exception e) {
						e.printStackTrace();
					}
					UserUtils
							.setUid(getApplicationContext(), uid);
					// This is the role PostDetailsActivity$7 reads back, where role 1 is refused
					// points changes.
					PrefUtils.setRole(getApplicationContext(), role);

					Intent i = null;
					// Role 1 goes to the student info screen; any other value, including the
					// default 3, goes to the coach screen.
					if (role == 1) {
						i = new Intent(getApplicationContext(),
								MoreInfoAddStudentActivity.class);
					} else {
						i = new Intent(getApplicationContext(),
								MoreInfoAddCoachActivity.class);
					}
					ActivityUtils.startActivity(
							RegActivity.this, i);
					// Finishing removes this screen, so Back from the info screen does not return
					// to registration.
					RegActivity.this.finish();

				}

			}, true, true, null, R.string.reg, false, false)
			.execute(RequestParamsBuilder.buildRequestParams(this,
					"http://www.clubapi.example/clientapi/reg.php",
					new String[] { "os", "deviceID", "phone","pwd","authCode","role","name"},
					new String[] { "1",
							DeviceUtils.getDeviceId(getApplicationContext()),
							phone,pwd,verify,String.valueOf(role),""}));
			} else {
				ToastUtils.show(getApplicationContext(), "两次密码输入不一致");
			}
		}
	}

	@Override
	public View getContentView() {
		// Returns the root that initView inflated and set as content.
		return rootView;
	}
}
