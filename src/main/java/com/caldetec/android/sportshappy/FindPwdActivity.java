/*
 * Lets a user reset a password by phone: one request asks the server for a verification code, and
 * a second sends the phone, new password and code together. onCreate inflates the layout and looks
 * up the widgets, then sets up the code button's cooldown, then the click listeners; this order
 * matters because both later steps use the button fields. The cooldown lasts 180 seconds from a
 * time stored through PrefUtils under key "2", and a successful code request stores a new time and
 * restarts it. A successful password change closes the screen by clicking the back button in code.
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

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;

import org.json.JSONObject;

@SuppressLint({"InflateParams", "CutPasteId"})
public class FindPwdActivity extends BaseActivity {

    // Layout inflated in initViewPager and returned by getContentView; every widget field below is
    // looked up inside it.
    private View rootView;

    private ImageButton backButton;
    private Button getVerifyCodeButton;
    private Button okButton;
    private EditText phoneView;
    private EditText passwordView;
    private EditText verifyCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewPager();
        dismissDialogs();
        initListeners();
    }

    // Inflates the layout with no parent and resolves each widget by id; must run before any other
    // method touches the widget fields.
    private void initViewPager() {
        rootView = getLayoutInflater().inflate(R.layout.find_pwd, null);
        backButton = (ImageButton) rootView.findViewById(R.id.find_pwd_backBtn);
        okButton = (Button) rootView.findViewById(R.id.find_pwd_okBtn);
        passwordView = (EditText) rootView.findViewById(R.id.find_pwd_pwdView);
        phoneView = (EditText) rootView.findViewById(R.id.find_pwd_verifyView);
        getVerifyCodeButton = (Button) rootView.findViewById(R.id.find_pwd_verifyGetBtn);
        verifyCodeView = (EditText) rootView.findViewById(R.id.find_pwd_verifyView);
        // This later lookup is what phoneView keeps; the earlier assignment from
        // find_pwd_verifyView is overwritten, and that id stays only in verifyCodeView.
        phoneView = (EditText) rootView.findViewById(R.id.find_pwd_phoneview);
    }

    // Enables or disables the verify-code button by how long ago the last code was sent, then runs
    // a countdown for the rest of the 180-second window. Called from onCreate and again after each
    // successful code request.
    private void dismissDialogs() {
        long lastVerifyTime = PrefUtils.getLastVerifyTime(getApplicationContext(), "2");
        long currentTime = System.currentTimeMillis();
        long intervalTime = 180000;//间隔时间
        // A stored time later than now is treated as no previous request, so a clock set back does
        // not hold the button disabled.
        if (lastVerifyTime > System.currentTimeMillis()) {
            lastVerifyTime = 0;
        }
        // Example: a code sent 60 s ago gives an elapsed 60000 ms, under 180000, so the button
        // starts disabled; at 200 s elapsed it starts enabled.
        if (currentTime - lastVerifyTime > intervalTime) {
            getVerifyCodeButton.setEnabled(true);
            getVerifyCodeButton.setBackgroundResource(R.color.blue);
            getVerifyCodeButton.setText("获取验证码");
        } else {
            getVerifyCodeButton.setEnabled(false);
            getVerifyCodeButton.setBackgroundResource(R.color.dark_gray);
            getVerifyCodeButton.setText("获取验证码");
        }

        // Duration is what remains of the window: 180000 - 60000 = 120000 ms in the 60 s example.
        // When the window has already passed, the duration is zero or negative, and Android's
        // CountDownTimer then calls onFinish at once, leaving the button enabled.
        new CountDownTimer(intervalTime - (currentTime - lastVerifyTime), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated by integer division, e.g. 119500 ms shows
                // "119s".
                getVerifyCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the window ends, restores the enabled state, blue background and normal
                // label.
                getVerifyCodeButton.setEnabled(true);
                getVerifyCodeButton.setBackgroundResource(R.color.blue);
                getVerifyCodeButton.setText("获取验证码");
            }
        }.start();
    }

    // One shared listener routes clicks by view id to back, request-code or change-password.
    private void initListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.find_pwd_backBtn:
                        goBack();
                        break;
                    case R.id.find_pwd_verifyGetBtn:
                        requestVerifyCode();
                        break;
                    case R.id.find_pwd_okBtn:
                        changePassword();
                        break;
                }
            }
        };

        getVerifyCodeButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
    }

    // Shakes the phone field when it is blank after trimming; otherwise posts os "1", the device
    // id, the phone and usage "2" to the auth-code endpoint.
    private void requestVerifyCode() {
        String phone = phoneView.getText().toString().trim();
        if (phone.equals("")) {
            AnimationHelper.playShakeAnimation(getApplicationContext(), phoneView);
        } else {
            ResponseCallback responseCallback = new ResponseCallback() {

                @Override
                public void onResponse(String message, String what) {
                    // A null message is treated as a network failure and only shows a toast.
                    if (null == message) {
                        showMessage("由于网络原因，获取验证码失败...");
                        return;
                    }
                    JSONObject messageObject = JsonUtils.parse(message);
                    String code = JsonUtils.getCode(messageObject);
                    String msg = JsonUtils.getMessage(messageObject);

                    // Only a parsed code of 1 counts as success; any other code shows the server's
                    // message text.
                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            onSuccess(messageObject);
                            break;
                        default:
                            showMessage(msg);
                            break;
                    }
                }

                private void showMessage(String message) {
                    ToastUtils.show(getApplicationContext(), message);
                }

                private void onSuccess(JSONObject messageObject) {
                    // Saves the current time under key "2" and reruns dismissDialogs, which
                    // disables the button and starts a fresh 180-second countdown.
                    PrefUtils.setLastVerifyTime(getApplicationContext(), "2");
                    dismissDialogs();
                }
            };

            HttpTask task = new HttpTask(this, responseCallback, true, true, null, R.string.get_verifycode,
                    false, false);
            task.execute(RequestParamsBuilder.buildRequestParams(this, "https://www.app-server.example/clientapi/getAuthCode.php",
                    new String[]{
                            "os",
                            "deviceID",
                            "phone",
                            "usage",},
                    new String[]{
                            "1",
                            DeviceUtils.getDeviceId(getApplicationContext()),
                            phone,
                            "2",}));
        }
    }

    // Checks all three trimmed fields and shakes each blank one, so several can shake at once; the
    // request is sent only when none is blank.
    private void changePassword() {
        String phone = phoneView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        String verifyCode = verifyCodeView.getText().toString().trim();
        if (phone.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            phoneView.startAnimation(shake);
        }
        if (password.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            passwordView.startAnimation(shake);
        }
        if (verifyCode.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            verifyCodeView.startAnimation(shake);
        }
        if (!phone.equals("") && !password.equals("") && !verifyCode.equals("")) {
            ResponseCallback responseCallback = new ResponseCallback() {

                @Override
                public void onResponse(String message, String what) {
                    // Handled the same way as the code request: null means network failure, code 1
                    // means success, and anything else shows the server message.
                    if (null == message) {
                        showMessage("由于网络原因，修改密码失败...");
                        return;
                    }
                    JSONObject messageObject = JsonUtils.parse(message);
                    String code = JsonUtils.getCode(messageObject);
                    String msg = JsonUtils.getMessage(messageObject);

                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            onSuccess(messageObject);
                            break;
                        default:
                            showMessage(msg);
                            break;
                    }
                }

                private void showMessage(String message) {
                    ToastUtils.show(getApplicationContext(), message);
                }

                private void onSuccess(JSONObject messageObject) {
                    ToastUtils.show(getApplicationContext(), "操作成功");
                    // Clicking the back button in code goes through the shared listener to goBack,
                    // which finishes the activity.
                    backButton.performClick();
                }
            };

            HttpTask task = new HttpTask(this, responseCallback, true, true, null, R.string.change_pwd,
                    false, false);
            task.execute(RequestParamsBuilder.buildRequestParams(this, "https://www.app-server.example/clientapi/changePwd.php",
                    new String[]{
                            "os",
                            "deviceID",
                            "phone",
                            "newPwd",
                            "authCode",},
                    new String[]{
                            "1",
                            DeviceUtils.getDeviceId(getApplicationContext()),
                            phone,
                            password,
                            verifyCode,}));
        }
    }

    private void goBack() {
        finish();
    }

    // Returns the view inflated in initViewPager; it is null until that method has run.
    @Override
    public View getContentView() {
        return rootView;
    }
}
