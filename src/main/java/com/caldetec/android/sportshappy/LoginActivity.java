/*
 * Runs the login screen. onCreate loads the layout, initView looks up the buttons and the phone
 * and password fields, and bindListeners sends every button click through one dispatcher. doLogin
 * checks the fields, posts them with the device ID through an HttpTask, and parses the JSON reply.
 * On success it stores the role and uid, opens the launcher screen for that role, registers the
 * push alias and closes itself. The other buttons open the guide, password-recovery or
 * registration screens.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.PushAliasHelper;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private Button quickGuideButton;
    private Button forgetPwdButton;
    private Button regButton;
    private Button loginButton;
    private EditText phoneView;
    private EditText pwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or its findViewById calls would find none of
        // these views.
        setContentView(R.layout.login);
        initView();
        // bindListeners reads the button fields, so it has to run after initView has filled them.
        bindListeners();
    }

    @Override
    public View getContentView() {
        // Returns null; this screen sets its layout directly with setContentView in onCreate
        // instead.
        return null;
    }

    private void initView() {
        quickGuideButton = (Button) findViewById(R.id.login_quickGuideView);
        forgetPwdButton = (Button) findViewById(R.id.login_forgetView);
        regButton = (Button) findViewById(R.id.login_regView);
        loginButton = (Button) findViewById(R.id.login_loginBtn);
        phoneView = (EditText) findViewById(R.id.login_phoneview);
        pwdView = (EditText) findViewById(R.id.login_pwdView);
    }

    private void bindListeners() {
        // One listener serves all four buttons and picks the action by the clicked view's id; an
        // id with no case does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_loginBtn:
                        doLogin();
                        break;
                    case R.id.login_forgetView:
                        openForgetPwd();
                        break;
                    case R.id.login_regView:
                        openReg();
                        break;
                    case R.id.login_quickGuideView:
                        openQuickGuide();
                        break;
                    default:
                        break;
                }

            }
        };
        forgetPwdButton.setOnClickListener(onClickListener);
        loginButton.setOnClickListener(onClickListener);
        regButton.setOnClickListener(onClickListener);
        quickGuideButton.setOnClickListener(onClickListener);
    }

    private void openQuickGuide() {
        Intent intent = new Intent(this, QuickGuideActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    private void openForgetPwd() {
        Intent intent = new Intent(this, FindPwdActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    private void openReg() {
        // finish() only marks the activity to close once this method returns, so the next lines
        // still run: RegActivity starts and the login screen leaves the back stack.
        finish();
        Intent intent = new Intent(this, RegActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    private void doLogin() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        String phone = phoneView.getText().toString().trim();
        String pwd = pwdView.getText().toString().trim();
        Animation aniShake = null;
        // The two checks are separate so both fields shake when both are empty; with phone empty
        // and pwd "abc", only the phone field shakes.
        if (StringUtils.isEmpty(phone)) {
            aniShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            phoneView.startAnimation(aniShake);
        }
        if (StringUtils.isEmpty(pwd)) {
            aniShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            pwdView.startAnimation(aniShake);
        }
        // The return comes after both animations have started, so no request is sent until both
        // fields have text.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pwd)) {
            return;
        }
        String url = "http://api.sportsclub.example/clientapi/login.php";
        // filed and value are matched by position, so "os" goes with versionName, "deviceID" with
        // the device ID, then phone and pwd; the two arrays must keep the same order and length.
        String[] filed = new String[]{"os", "deviceID", "phone", "pwd"};
        String versionName = "1";
        String deviceID = DeviceUtils.getDeviceId(getApplicationContext());
        String[] value = new String[]{versionName, deviceID, phone, pwd};

        HttpTask task = new HttpTask(this, new ResponseCallback() {
            @Override
            public void onResponse(String response, String type) {
                // A null response is handled as a network failure and gets a fixed message;
                // anything else is parsed as JSON to read its code and message.
                if (response == null) {
                    showToast("由于网络原因，登录失败...");
                } else {
                    JSONObject json = JsonUtils.parse(response);
                    String code = JsonUtils.getCode(json);
                    String msg = JsonUtils.getMessage(json);
                    int _code = Integer.parseInt(code);

                    // Code 1 means the login succeeded; otherwise the server message is shown.
                    switch (_code) {
                        case 1:
                            handleLoginSuccess(json);
                            break;
                        default:
                            showToast(msg);
                            break;
                    }
                }
            }

            private void showToast(String msg) {
                ToastUtils.show(getApplicationContext(), msg);
            }

            private void handleLoginSuccess(JSONObject json) {
                // Swaps json for its data object, which is where uid and role are read from.
                json = JsonUtils.getData(json);
                String uid = JsonUtils.getString(json, "uid");
                String roleStr = JsonUtils.getString(json, "role");
                // The role arrives as a string and is stored as an int; the branch below reads it
                // back from PrefUtils instead of using this local value.
                int role = Integer.parseInt(roleStr);
                PrefUtils.setRole(getApplicationContext(), role);
                UserUtils.setUid(getApplicationContext(), uid);
                Logger.debug(TAG, "登录成功，uid：" + uid);
                Intent intent;
                // Role 1 opens the student screens, any other role the manager screens.
                if (PrefUtils.getRole(LoginActivity.this) == 1) {
                    intent = new Intent(getApplicationContext(), StudentLauncherActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), ManagerLauncherActivity.class);
                }
                // The next screen starts first, then the push alias is set for the uid just saved,
                // and only then does this screen finish.
                ActivityUtils.startActivity(LoginActivity.this, intent);
                PushAliasHelper.setPushAlias(getApplicationContext());
                finish();
            }

        }, true, true, null, R.string.login, false, false);
        // Builds the request map from the URL and the matched name and value arrays; HttpTask
        // receives it when executed and reports back through the callback above.
        Map<String, Object> requestParams = RequestParamsBuilder.buildRequestParams(this, url,
                filed, value);
        task.execute(requestParams);
    }
}
