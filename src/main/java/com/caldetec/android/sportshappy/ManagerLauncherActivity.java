/*
 * Home screen for a manager account. On create it binds the views, picks a random header
 * background and, after a 300 ms delay, shows the refresh spinner and loads the user's profile
 * from the server. A successful load fills in the name, signature, sports and avatar, keeps the
 * profile in userInfo for the edit screen and the QR dialog, and attaches one shared click
 * listener that sends each tile to its screen. Each onResume asks the server for the unread news
 * count and shows it on a red badge. The CRM permission is cached in two flags, and results from
 * the edit and notification screens either reload the profile or clear the badge.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.storage.StorageUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.BitmapSaveUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.QrCodeUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.RandomUtils;
import app.util2.ResourceUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLauncherActivity extends BaseActivity {
    /**
     * Request code for NotifyActivity; a RESULT_OK result for it hides the news badge and resets
     * newsCount in onActivityResult.
     */
    public static final int REQUEST_NEWS = 1;
    /**
     * Request code for the profile editor; a RESULT_OK result for it starts a fresh profile load.
     */
    public static final int REQUEST_REFRESH = 0;
    private static final String TAG = "ManagerLauncherActivity";
    @BindView(R.id.manager_me_addstu)
    LinearLayout addStuLayout;
    @BindView(R.id.launcher_alert)
    LinearLayout alertLayout;
    @BindView(R.id.manager_me_avatar)
    ImageView avatarView;
    @BindView(R.id.manager_me_bg)
    FrameLayout bgLayout;
    @BindView(R.id.manager_me_class)
    LinearLayout classLayout;
    @BindView(R.id.manager_me_crm)
    LinearLayout crmLayout;
    @BindView(R.id.manager_me_desc)
    TextView descView;
    @BindView(R.id.manager_me_dynamic)
    LinearLayout dynamicLayout;
    @BindView(R.id.manager_me_genderView)
    ImageView genderView;
    @BindView(R.id.manager_me_more)
    LinearLayout moreLayout;
    @BindView(R.id.manager_me_name)
    TextView nameView;
    @BindView(R.id.manager_me_news)
    LinearLayout newsLayout;
    @BindView(R.id.manager_me_qr)
    ImageView qrView;
    @BindView(R.id.launcher_red_dot)
    TextView redDotView;
    @BindView(R.id.manager_me_shecule)
    LinearLayout scheduleLayout;
    @BindView(R.id.manager_me_score)
    LinearLayout scoreLayout;
    @BindView(R.id.manager_me_scrollView)
    PullToRefreshScrollView scrollView;
    @BindView(R.id.manager_me_shop)
    LinearLayout shopLayout;
    @BindView(R.id.manager_me_sports)
    TextView sportsView;
    @BindView(R.id.manager_me_website)
    TextView websiteView;
    /**
     * Cached answer of the server's CRM check; it only means something once crmChecked is true.
     */
    private boolean crmPermitted = false;
    /**
     * Set by the first successful CRM check; after that, openCrm decides from crmPermitted without
     * another request.
     */
    private boolean crmChecked = false;
    /**
     * Last unread count from the news check; the badge shows it while it is above zero.
     */
    private int newsCount = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.manager_me3);
        ButterKnife.bind(this);
        setupPullToRefresh();
        updateBackground();
        // Start the first refresh once the layout has settled
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ManagerLauncherActivity.this.scrollView.setRefreshing();
                ManagerLauncherActivity.this.loadUserInfo();
            }
        }, 300L);
    }

    private void updateBackground() {
        // Builds a drawable name from the u_info_bg prefix and a random index and resolves it by
        // name, so the header can change on create and after each successful profile load.
        int c = ResourceUtils.getDrawableId(this, "u_info_bg" + RandomUtils.randomInt(0, 2));
        this.bgLayout.setBackgroundResource(c);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNewsBadge();
    }

    @Override
    public View getContentView() {
        return null;
    }

    private void setupPullToRefresh() {
        // Pulling down reloads the profile; loadUserInfo ends the refresh indicator itself when
        // the response arrives.
        this.scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                ManagerLauncherActivity.this.loadUserInfo();
            }
        });
    }

    private void loadUserInfo() {
        new HttpTask(this, new ResponseCallback() {
            @Override
            public void onResponse(String response, String message) {
                // The spinner is stopped before any checks, so it also stops on a null response or
                // an error code.
                ManagerLauncherActivity.this.scrollView.onRefreshComplete();
                // A null response is treated as a request failure and only shows a toast; the
                // previously shown profile stays on screen.
                if (response == null) {
                    toast("获取用户信息失败...");
                    return;
                }
                JSONObject json = JsonUtils.parse(response);
                String status = JsonUtils.getCode(json);
                String errorMessage = JsonUtils.getMessage(json);
                // Only code 1 counts as success; any other code shows the server's message as a
                // toast.
                switch (JsonUtils.parseCode(status)) {
                    case 1:
                        onUserInfo(json);
                        ManagerLauncherActivity.this.updateBackground();
                        return;
                    default:
                        toast(errorMessage);
                        return;
                }
            }

            private void toast(String text) {
                ToastUtils.show(ManagerLauncherActivity.this, text);
            }

            private void onUserInfo(JSONObject json) {
                ManagerLauncherActivity.this.showUserInfo(json);
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this, "http://www.clubapp.example/clientapi/getUserInfo.php", new String[]{"uid"}, new String[]{UserUtils.getUid(this)}));
    }

    /**
     * Profile fields from the last successful load plus a sports list; it stays null until a load
     * succeeds, which the QR dialog checks before it reads name and avatar.
     */
    private Map<String, Object> userInfo;

    private void showUserInfo(JSONObject response) {
        JSONObject data = JsonUtils.getData(response);
        // These keys and their values from the data object are handed to MapUtils.toMap to build
        // userInfo, which is later sent to the profile editor.
        String[] allKeys = {"name", "teachTime", "classNum", "avatar", "career", "addr", "gender", "city", "signature"};
        this.userInfo = MapUtils.toMap(allKeys, (Object[]) JsonUtils.getValues(data, allKeys));
        JSONArray sportsArr = JsonUtils.getArray(data, "sports");
        List<Object> list = new ArrayList<>();
        // A missing sports array leaves an empty list, and an element that throws when read is
        // skipped after its stack trace is printed.
        if (sportsArr != null) {
            for (int i = 0; i < sportsArr.length(); i++) {
                try {
                    list.add(sportsArr.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.userInfo.put("sports", list);
        String name = JsonUtils.getString(data, "name");
        String avatar = JsonUtils.getString(data, "avatar");
        String signature = JsonUtils.getString(data, "signature");
        this.nameView.setText(name);
        this.descView.setText(signature);
        // Joins the sports with the 、 separator; for example ["swim", "run"] gives swim、run,
        // because the separator left after the last item is removed below.
        StringBuilder sb = new StringBuilder();
        if (sportsArr != null) {
            for (int i2 = 0; i2 < sportsArr.length(); i2++) {
                try {
                    sb.append(sportsArr.get(i2));
                    sb.append("、");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // This check keeps deleteCharAt from running on an empty builder when there are no sports.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        this.sportsView.setText(sb.toString());
        ImageDisplayHelper.displayStretchedImage(this, this.avatarView, avatar);
        // Views get this listener only here, so the tiles, avatar and QR icon do nothing until a
        // profile load succeeds. Each successful load replaces the listener. The alert and news
        // views both open NotifyActivity, and the website text only shows a toast.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.launcher_alert:
                        ManagerLauncherActivity.this.openNotify();
                        return;
                    case R.id.manager_me_addstu:
                        ManagerLauncherActivity.this.openAddStudent();
                        return;
                    case R.id.manager_me_avatar:
                        ManagerLauncherActivity.this.openAvatarEdit();
                        return;
                    case R.id.manager_me_class:
                        ManagerLauncherActivity.this.openClass();
                        return;
                    case R.id.manager_me_crm:
                        ManagerLauncherActivity.this.openCrm();
                        return;
                    case R.id.manager_me_dynamic:
                        ManagerLauncherActivity.this.openPost();
                        return;
                    case R.id.manager_me_more:
                        ManagerLauncherActivity.this.openMore();
                        return;
                    case R.id.manager_me_news:
                        ManagerLauncherActivity.this.openNotify();
                        return;
                    case R.id.manager_me_qr:
                        ManagerLauncherActivity.this.showQrCodeDialog();
                        return;
                    case R.id.manager_me_score:
                        ManagerLauncherActivity.this.openScoreManage();
                        return;
                    case R.id.manager_me_shecule:
                        ManagerLauncherActivity.this.openSchedule();
                        return;
                    case R.id.manager_me_shop:
                        ManagerLauncherActivity.this.openShop();
                        return;
                    case R.id.manager_me_website:
                        ManagerLauncherActivity.this.showUnderConstruction();
                        return;
                    default:
                        return;
                }
            }
        };
        this.avatarView.setOnClickListener(clickListener);
        this.qrView.setOnClickListener(clickListener);
        this.scheduleLayout.setOnClickListener(clickListener);
        this.classLayout.setOnClickListener(clickListener);
        this.dynamicLayout.setOnClickListener(clickListener);
        this.crmLayout.setOnClickListener(clickListener);
        this.scoreLayout.setOnClickListener(clickListener);
        this.newsLayout.setOnClickListener(clickListener);
        this.alertLayout.setOnClickListener(clickListener);
        this.shopLayout.setOnClickListener(clickListener);
        this.moreLayout.setOnClickListener(clickListener);
        this.websiteView.setOnClickListener(clickListener);
        this.addStuLayout.setOnClickListener(clickListener);
    }

    private void showUnderConstruction() {
        showToast("制作中，敬请期待");
    }

    private void openShop() {
        startActivity(new Intent(this, ShopActivity.class));
    }

    private void openAddStudent() {
        startActivity(new Intent(this, AddNewStuActivity.class));
    }

    private void openSetting() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    private void openStatics() {
        startActivity(new Intent(this, StaticsActivity.class));
    }

    private void openSignManage() {
        startActivity(new Intent(this, SignManageActivity.class));
    }

    private void openExamInfo() {
        startActivity(new Intent(this, ExamInfoActivity.class));
    }

    /**
     * Runs on every onResume, so the badge tracks changes made in other screens; a failed request
     * only logs, and the badge stays as it was.
     */
    private void refreshNewsBadge() {
        new HttpTask(getApplicationContext(), new ResponseCallback() {
            @Override
            public void onResponse(String response, String message) {
                if (response == null) {
                    Logger.log(ManagerLauncherActivity.TAG, "检查通知更新列表失败...");
                    return;
                }
                JSONObject json = JsonUtils.parse(response);
                // Unlike loadUserInfo, this compares the raw code string with "1", and any other
                // code is ignored without a message.
                if ("1".equals(JsonUtils.getCode(json))) {
                    JSONObject data = JsonUtils.getData(json);
                    // The news value goes through Integer.parseInt, so it must be a decimal int; 3
                    // shows "3" and makes the badge VISIBLE (0), while 0 hides it with GONE (8).
                    ManagerLauncherActivity.this.newsCount = Integer.parseInt(JsonUtils.getString(data, "news"));
                    if (ManagerLauncherActivity.this.newsCount > 0) {
                        ManagerLauncherActivity.this.redDotView.setText(ManagerLauncherActivity.this.newsCount + "");
                        ManagerLauncherActivity.this.redDotView.setVisibility(0);
                        return;
                    }
                    ManagerLauncherActivity.this.redDotView.setVisibility(8);
                }
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this, "http://www.clubapp.example/clientapi/checkNews.php", new String[]{"os", "deviceID", "uid", "apiversion"}, new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(this), "2"}));
    }

    /**
     * A result code of -1 is RESULT_OK; any other result from either screen changes nothing here.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // When the profile editor returns OK, the spinner is shown and the profile is reloaded,
        // which also rebuilds userInfo.
        if (i == 0 && i2 == -1) {
            this.scrollView.setRefreshing();
            loadUserInfo();
        }
        // When the notification screen returns OK, the badge is cleared locally without waiting
        // for the next news check.
        if (i == 1 && i2 == -1) {
            this.redDotView.setVisibility(8);
            this.newsCount = 0;
        }
    }

    private void openAvatarEdit() {
        Intent intent = new Intent(this, UInfoEditActivity.class);
        // Passes the current userInfo to the editor under "info"; the avatar is only clickable
        // after a profile load, so the map is set by then.
        intent.putExtra("info", (Serializable) this.userInfo);
        ActivityUtils.startActivityForResult(this, intent, 0);
    }

    private void openSchedule() {
        startActivity(new Intent(this, ScheduleActivity.class));
    }

    private void openClass() {
        startActivity(new Intent(this, ClassActivity.class));
    }

    private void openPost() {
        startActivity(new Intent(this, PostActivity.class));
    }

    private void openCrm() {
        // The CRM permission is asked from the server once, then reused
        if (this.crmChecked) {
            // Once the check is done, the cached flag chooses between opening CRMManageActivity
            // and a toast saying the module is not enabled.
            if (this.crmPermitted) {
                startActivity(new Intent(this, CRMManageActivity.class));
            } else {
                ToastUtils.show(this, "免费版暂未开通该模块");
            }
        } else {
            // The request shows a cancelable loading dialog from onStart until onFinish. On
            // success it stores the result and calls openCrm again, and that call now takes the
            // cached branch.
            HttpUtils.request(this, 1, "http://www.clubapp.example/clientapi/postiscangetcrm.php", TAG, BaseBean.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpUtils.ResponseCallback<BaseBean>() {
                Dialog loadingDialog;

                @Override
                public void onStart() {
                    this.loadingDialog = ManagerLauncherActivity.this.showLoadingDialog(ManagerLauncherActivity.TAG, true, true);
                }

                @Override
                public void onSuccess(BaseBean baseBean) {
                    ManagerLauncherActivity.this.crmChecked = true;
                    ManagerLauncherActivity.this.crmPermitted = baseBean.isOK();
                    ManagerLauncherActivity.this.openCrm();
                }

                @Override
                public void onFailure(String str) {
                    ToastUtils.show(ManagerLauncherActivity.this, "crm开通权限检查失败，请检查网络后重试");
                }

                @Override
                public void onFinish() {
                    this.loadingDialog.dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void openSendSms() {
        SendSMSActivity.start(this, null);
    }

    private void openSmallVideo() {
        startActivity(new Intent(this, SmallVideoActivity.class));
    }

    private void openMore() {
        startActivity(new Intent(this, MoreActivity.class));
    }

    private void openNotify() {
        // Started for result with REQUEST_NEWS so that onActivityResult can clear the badge when
        // this screen returns OK.
        ActivityUtils.startActivityForResult(this, new Intent(getApplicationContext(), NotifyActivity.class), REQUEST_NEWS);
    }

    private void showQrCodeDialog() {
        // Builds a dialog with the user's name, the avatar and a QR code that encodes the uid;
        // name and avatar are filled in only when userInfo is set.
        final View dialogView = getLayoutInflater().inflate(R.layout.qr_code_dialog, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.qr_code_dialog_nameView);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_avatarView);
        ImageView qrImageView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_arView);
        if (this.userInfo != null) {
            textView.setText(this.userInfo.get("name").toString());
            ImageDisplayHelper.displayStretchedImage(this, imageView, this.userInfo.get("avatar").toString());
        }
        try {
            // 500 is passed to QrCodeUtils as the size; an encoding error is printed and leaves
            // the image empty.
            qrImageView.setImageBitmap(QrCodeUtils.createQrCode(UserUtils.getUid(this), 500));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Long press saves the whole dialog as an image
        qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Each save gets a new file in the image directory, named by
                // System.currentTimeMillis(); the whole dialog view's drawing cache is built
                // before saveView writes it to that path.
                File file = new File(StorageUtils.getImageDir(ManagerLauncherActivity.this), System.currentTimeMillis() + ".jpg");
                dialogView.buildDrawingCache();
                BitmapSaveUtil.saveView(dialogView, file.getAbsolutePath());
                ToastUtils.show(ManagerLauncherActivity.this, "已存储到手机：" + file.toString());
                return true;
            }
        });
        // The dialog is not kept in a field, so each tap on the QR icon builds and shows a new
        // one.
        Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void openScoreManage() {
        startActivity(new Intent(this, ManagerScoreManageActivity.class));
    }
}
