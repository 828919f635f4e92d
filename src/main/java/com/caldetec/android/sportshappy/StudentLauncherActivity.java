/*
 * Student home screen that shows the profile (name, signature, gender icon, sports, avatar), an
 * unread-notification badge and entries leading to other screens. loadUserInfo sends the stored
 * uid; on code 1, populateUserInfo fills the views, keeps the fields in userInfo for the edit
 * screen and QR dialog, and attaches one shared click listener. The profile reloads 300 ms after
 * creation, on pull-to-refresh and after an edit returns RESULT_OK, while the badge is fetched on
 * create and on every resume. Switching accounts lists the mapped accounts in a grid dialog,
 * stores the chosen uid and restarts this activity.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.caldetec.android.sportshappy.entry.MapUserInfo;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.BitmapSaveUtil;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.QrCodeUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.ResponseCallback;
import app.util2.HttpTask;
import app.util2.ResourceUtils;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.RandomUtils;
import app.util2.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentLauncherActivity extends BaseActivity {

    /**
     * Request codes told apart in onActivityResult: REQUEST_EDIT_INFO reloads the profile and
     * REQUEST_NOTIFY clears the badge.
     */
    public static final int REQUEST_EDIT_INFO = 0;
    public static final int REQUEST_NOTIFY = 1;
    private static final String TAG = "StudentLauncherActivity";
    /**
     * The fields from here to shopLayout, moreVip and moreComment are set by ButterKnife.bind in
     * onCreate and are null before that call.
     */
    @BindView(R.id.more_more)
    LinearLayout moreLayout;
    @BindView(R.id.launcher_red_dot)
    TextView redDotView;
    @BindView(R.id.student_me_bg)
    FrameLayout bgLayout;
    @BindView(R.id.student_me_avatar)
    ImageView avatarView;
    @BindView(R.id.student_me_genderView)
    ImageView genderView;
    @BindView(R.id.student_me_qr)
    ImageView qrView;
    @BindView(R.id.student_me_name)
    TextView nameView;
    @BindView(R.id.student_me_desc)
    TextView descView;
    @BindView(R.id.student_me_sports)
    TextView sportsView;
    @BindView(R.id.student_me_shecule)
    LinearLayout scheduleLayout;
    @BindView(R.id.student_me_class)
    LinearLayout classLayout;
    @BindView(R.id.student_me_dynamic)
    LinearLayout dynamicLayout;
    @BindView(R.id.student_me_score)
    LinearLayout scoreLayout;
    @BindView(R.id.student_me_announcement)
    LinearLayout announcementLayout;
    @BindView(R.id.launcher_alert)
    LinearLayout alertLayout;
    @BindView(R.id.student_me_mapUser)
    View changeuserView;
    @BindView(R.id.student_me_scrollView)
    PullToRefreshScrollView scrollView;
    @BindView(R.id.student_me_shop)
    LinearLayout shopLayout;
    @BindView(R.id.more_vip)
    LinearLayout moreVip;
    @BindView(R.id.more_comment)
    LinearLayout moreComment;
    /**
     * Null until the first successful load; then it holds the nine profile keys plus a "sports"
     * list of strings.
     */
    private Map<String, Object> userInfo;
    /**
     * Count shown on the badge: set from the server's "news" value and reset to 0 locally when the
     * notification screen returns RESULT_OK.
     */
    private int unreadNewsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_me3);
        // Must run before the calls below, since each of them reaches the bound views.
        ButterKnife.bind(this);
        initRefreshListener();
        refreshRedDot();
        setRandomBackground();

        // setRefreshing() only shows the header; the user info is loaded here.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setRefreshing();
                loadUserInfo();
            }
        }, 300);
    }

    private void setRandomBackground() {
        // Builds a drawable name from a fixed prefix and a number from RandomUtils and resolves it
        // to an id by name at runtime; loadUserInfo calls this again after each successful load,
        // so the background can change on refresh.
        bgLayout.setBackgroundResource(ResourceUtils.getDrawableId(this, "u_info_bg" + RandomUtils.randomInt(0, 2)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRedDot();
    }

    @Override
    public View getContentView() {
        // The layout comes from setContentView in onCreate, so this returns null.
        return null;
    }

    private void initRefreshListener() {
        // A pull runs the same load as the delayed start; the header is closed by
        // onRefreshComplete in loadUserInfo's callback.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadUserInfo();
            }
        });
    }

    private void loadUserInfo() {
        // Posts the uid and handles the answer on one path: a null text means no response and
        // shows a toast, code 1 fills the profile, and any other code shows the server's message.
        new HttpTask(this, new ResponseCallback() {
            @Override
            public void onResponse(String text, String tag) {
                // Called first so the refresh header closes on every outcome, including a failed
                // request.
                scrollView.onRefreshComplete();

                if (text == null) {
                    showToast("获取用户信息失败...");
                } else {
                    JSONObject json = JsonUtils.parse(text);
                    String rspCode = JsonUtils.getCode(json);
                    String msg = JsonUtils.getMessage(json);
                    int respCodeInt = Integer.parseInt(rspCode);
                    switch (respCodeInt) {
                        case 1:
                            populateUserInfo(json);
                            // Picks a new background only after data arrived, so a failed refresh
                            // keeps the old one.
                            setRandomBackground();
                            break;
                        default:
                            showToast(msg);
                            break;
                    }
                }
            }

            private void showToast(String text) {
                ToastUtils.show(StudentLauncherActivity.this, text);
            }

            private void populateUserInfo(JSONObject json) {
                // The explicit StudentLauncherActivity.this is needed: an unqualified call would
                // resolve to this same inner method and call itself without end.
                StudentLauncherActivity.this.populateUserInfo(json);
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this,
                "http://www.clubapp.example/clientapi/getUserInfo.php", new String[]{"uid"}, new String[]{UserUtils.getUid(this)}));

        // Runs right after the profile request is sent, without waiting for its answer, so both
        // requests are in flight together.
        refreshAccountSwitchVisibility();

    }

    /**
     * Shows the account-switch entry only when the server maps more than one account to this uid:
     * a null list or one entry hides it, and two or more show it. A failed request or a non-OK
     * answer leaves the visibility as it was.
     */
    private void refreshAccountSwitchVisibility() {
        HttpUtils.request(this, 1,
                "http://www.clubapp.example/clientapi/getMappedUserInfos.php", TAG,
                MapUserInfo.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<MapUserInfo>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(MapUserInfo t) {
                        if (t.isOK()) {
                            if (t.getData() == null || t.getData().size() <= 1) {
                                changeuserView.setVisibility(View.GONE);
                            } else {
                                changeuserView.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onFailure(String error) {
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Fills the profile views from the response's data object and stores a copy in userInfo for
     * openEditInfo and showQrCode.
     */
    private void populateUserInfo(JSONObject json) {
        JSONObject jsonData = JsonUtils.getData(json);
        final String[] params = {"name", "teachTime", "classNum", "avatar", "career", "addr", "gender", "city", "signature"};
        // Pairs each key with the value read under the same name from jsonData, so userInfo holds
        // the keys in params order.
        userInfo = MapUtils.toMap(params, JsonUtils.getValues(jsonData, params));
        JSONArray sports = JsonUtils.getArray(jsonData, "sports");

        List<String> sportsList = new ArrayList<>();
        if (sports != null) {
            for (int i = 0; i < sports.length(); i++) {
                try {
                    // An element that throws JSONException is printed and skipped, so the list can
                    // be shorter than the array.
                    String st = sports.get(i).toString();
                    sportsList.add(st);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        userInfo.put("sports", sportsList);

        String name = JsonUtils.getString(jsonData, "name");
        String avatarUrl = JsonUtils.getString(jsonData, "avatar");
        String desc = JsonUtils.getString(jsonData, "signature");
        String gender = JsonUtils.getString(jsonData, "gender");
        nameView.setText(name);
        descView.setText(desc);
        // Only the exact string "male" selects the first icon; any other value, including an empty
        // one, selects the second.
        genderView.setImageResource(gender.equals("male") ? R.drawable.icon_mail : R.drawable.icon_femail);

        // Joins the sports with "、" and removes the trailing separator; for ["a", "b"] the builder
        // holds "a、b、", and deleting the last character leaves "a、b".
        StringBuilder builder = new StringBuilder();
        if (sports != null) {
            for (int i = 0; i < sports.length(); i++) {
                try {
                    builder.append(sports.get(i));
                    builder.append("、");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The check covers an absent or empty array, where there is no trailing separator to
        // delete.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        sportsView.setText(builder.toString());

        ImageDisplayHelper.displayStretchedImage(this, avatarView, avatarUrl);

        // One listener serves every entry and dispatches on the clicked view's id; an id without a
        // case does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.student_me_avatar:
                        openEditInfo();
                        break;
                    case R.id.student_me_shecule:
                        openSchedule();
                        break;
                    case R.id.student_me_class:
                        openClass();
                        break;
                    case R.id.student_me_dynamic:
                        openPost();
                        break;
                    case R.id.student_me_score:
                        openScoreManage();
                        break;
                    case R.id.student_me_announcement:
                        openNotify();
                        break;
                    // Unlike the announcement entry, this one opens the notification screen for a
                    // result, so only this path clears the badge when it returns RESULT_OK.
                    case R.id.launcher_alert:
                        openNotifyForResult();
                        break;
                    case R.id.student_me_mapUser:
                        switchAccount();
                        break;
                    case R.id.student_me_shop:
                        openShop();
                        break;
                    case R.id.more_more:
                        openMore();
                        break;
                    case R.id.student_me_qr:
                        showQrCode();
                        break;
                    case R.id.more_comment:
                        openCommentAndSummary();
                        break;
                    case R.id.more_vip:
                        openVip();
                        break;
                }
            }
        };

        // These listeners are attached only here, after a successful load; each reload sets a new
        // listener on every view, replacing the previous one.
        avatarView.setOnClickListener(listener);
        qrView.setOnClickListener(listener);
        scheduleLayout.setOnClickListener(listener);
        classLayout.setOnClickListener(listener);
        dynamicLayout.setOnClickListener(listener);
        scoreLayout.setOnClickListener(listener);
        announcementLayout.setOnClickListener(listener);
        alertLayout.setOnClickListener(listener);
        changeuserView.setOnClickListener(listener);
        shopLayout.setOnClickListener(listener);
        moreLayout.setOnClickListener(listener);
        moreComment.setOnClickListener(listener);
        moreVip.setOnClickListener(listener);
    }

    private void openCommentAndSummary() {
        Intent i = new Intent(this, CommentAndSummaryActivity.class);
        startActivity(i);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void openMyExam() {
        Intent intent = new Intent(this, MyExamActivity.class);
        startActivity(intent);
    }

    private void openNotify() {
        Intent intent = new Intent(this, NotifyActivity.class);
        startActivity(intent);
    }

    private void openWebSite() {
        Intent intent = new Intent(this, DynamicActivity.class);
        intent.putExtra(DynamicActivity.URL_EXTRA, "http://www.courtclub.example/touch/");
        startActivity(intent);
    }

    private void openShop() {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the mapped accounts again, with a loading dialog, and either reports that none exist
     * or shows them in a grid dialog. Unlike refreshAccountSwitchVisibility, a single mapped
     * account still opens the dialog here.
     */
    private void switchAccount() {


        HttpUtils.request(this, 1,
                "http://www.clubapp.example/clientapi/getMappedUserInfos.php", TAG,
                MapUserInfo.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<MapUserInfo>() {
                    // Assigned in onStart and dismissed in onFinish, so this depends on HttpUtils
                    // calling onStart before onFinish.
                    Dialog loadingDialog;

                    @Override
                    public void onStart() {
                        loadingDialog = showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onSuccess(MapUserInfo t) {
                        if (t.isOK()) {
                            // A null or empty list shows a toast and no dialog.
                            if (t.getData() == null || t.getData().size() == 0) {
                                ToastUtils.show(StudentLauncherActivity.this, "您没有绑定其他账号");
                            } else {
                                // Final so the adapter and the click listener below can read the
                                // same list.
                                final List<MapUserInfo.DataBean> dataList = t.getData();
                                final Dialog dialog = new Dialog(StudentLauncherActivity.this, R.style.custom_window_dialog);
                                View view = getLayoutInflater().inflate(R.layout.map_user_info_show, null);
                                GridView gridView = (GridView) view.findViewById(R.id.map_user_info_show_grdiView);
                                gridView.setAdapter(new BaseAdapter() {

                                    LayoutInflater inflater = getLayoutInflater();

                                    @Override
                                    public int getCount() {
                                        return dataList.size();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return dataList.get(position);
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup
                                            parent) {
                                        // Inflates a row only when there is no recycled view to
                                        // reuse.
                                        if (convertView == null) {
                                            convertView = inflater.inflate(R.layout
                                                    .item_map_user, parent, false);
                                        }
                                        // The holder keeps the row's views, so findView below does
                                        // not search the layout again when the row is recycled.
                                        ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
                                        TextView textView = (TextView) viewHolder.findView(convertView, R.id.item_map_user_nameView);
                                        ImageView imageView = (ImageView) viewHolder.findView(convertView, R.id.item_map_user_avatarView);

                                        // Marks the account currently in use with a blue dot and
                                        // every other account with a gray one, by comparing the
                                        // stored uid with the row's uid.
                                        if (UserUtils.getUid(StudentLauncherActivity.this).equals(dataList.get(position).getUid())) {
                                            imageView.setBackgroundResource(R.drawable.xml_dot_blue);
                                        } else {
                                            imageView.setBackgroundResource(R.drawable.xml_dot_dark_gray);
                                        }

                                        textView.setText(dataList.get(position).getName());
                                        ImageDisplayHelper.displayStretchedImage
                                                (StudentLauncherActivity.this, imageView, dataList.get(position).getAvatar());
                                        return convertView;
                                    }
                                });
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Captured as final so the success callback can store the
                                        // uid it switched to.
                                        final String uid = dataList.get(position).getUid();
                                        HttpUtils.request(StudentLauncherActivity.this, 1,
                                                "http://www.clubapp.example/clientapi/changeUserAndClub.php", TAG,
                                                BaseBean.class, new String[]{"uid", "toID"}, new String[]{UserUtils.getUid(StudentLauncherActivity.this), uid},
                                                new HttpUtils.ResponseCallback<BaseBean>() {
                                                    Dialog loadingDialog;

                                                    @Override
                                                    public void onStart() {
                                                        // A second loading dialog for the switch request,
                                                        // dismissed in this callback's onFinish.
                                                        loadingDialog = showLoadingDialog(TAG, true, true);
                                                    }

                                                    @Override
                                                    public void onSuccess(BaseBean t) {

                                                        // On success, closes the grid dialog, stores the new
                                                        // uid, then starts a fresh launcher and finishes
                                                        // this one, so every request is sent again under the
                                                        // new uid.
                                                        if (t.isOK()) {
                                                            dialog.dismiss();
                                                            ToastUtils.show(StudentLauncherActivity.this, "切换账号成功");
                                                            UserUtils.setUid(StudentLauncherActivity.this, uid);
                                                            Intent intent = new Intent(StudentLauncherActivity.this, StudentLauncherActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            // A non-OK answer keeps the grid dialog open and
                                                            // shows the server's message, so another account can
                                                            // be chosen.
                                                            ToastUtils.show(StudentLauncherActivity.this, t.getMsg().getText());

                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String error) {
                                                        ToastUtils.show(StudentLauncherActivity.this, "切换账号失败，请重试");

                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        loadingDialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });

                                    }
                                });
                                dialog.setContentView(view);
                                dialog.show();
                            }
                        } else {
                            // The server refused the list; its message is shown and no dialog
                            // opens.
                            ToastUtils.show(StudentLauncherActivity.this, t.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.show(StudentLauncherActivity.this, "获取绑定账号失败，请重试");

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });


    }

    private void refreshRedDot() {
        // Uses the application context for the task. A null response is only logged and leaves the
        // badge as it was.
        new HttpTask(getApplicationContext(), new ResponseCallback() {
            @Override
            public void onResponse(String text, String tag) {
                if (text == null) {
                    Logger.log(TAG, "检查通知更新列表失败...");
                } else {
                    JSONObject json = JsonUtils.parse(text);
                    String rspCode = JsonUtils.getCode(json);
                    // Compares the code as a string, so a non-numeric code just skips the update.
                    if ("1".equals(rspCode)) {
                        JSONObject data = JsonUtils.getData(json);
                        // Example: a "news" value of "3" shows "3" on a visible badge, while "0"
                        // hides the badge.
                        unreadNewsCount = Integer.parseInt(JsonUtils.getString(data, "news"));
                        if (unreadNewsCount > 0) {
                            redDotView.setText("" + unreadNewsCount);
                            redDotView.setVisibility(View.VISIBLE);
                        } else {
                            redDotView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this,
                "http://www.clubapp.example/clientapi/checkNews.php", new String[]{"os", "deviceID", "uid", "apiversion"},
                new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(this), "2"}));

    }

    private void openEditInfo() {
        Intent intent = new Intent(this, UInfoEditActivity.class);
        // Passes the profile map to the edit screen; a RESULT_OK return with REQUEST_EDIT_INFO
        // reloads the profile in onActivityResult.
        intent.putExtra("info", (Serializable) userInfo);
        ActivityUtils.startActivityForResult(this, intent, REQUEST_EDIT_INFO);
    }

    private void openSchedule() {
        Intent intent = new Intent(StudentLauncherActivity.this, ScheduleActivity.class);
        startActivity(intent);
    }

    private void openClass() {
        Intent intent = new Intent(this, ClassActivity.class);
        startActivity(intent);
    }

    private void openPost() {
        Intent intent = new Intent(this, PostActivity.class);
        startActivity(intent);
    }

    private void openCommentAndSummaryAgain() {
        Intent i = new Intent(this, CommentAndSummaryActivity.class);
        startActivity(i);
    }

    private void openVip() {
        Intent i = new Intent(this, VIPCardActivity.class);
        startActivity(i);
    }

    private void openSmallVideo() {
        Intent i = new Intent(this, SmallVideoActivity.class);
        startActivity(i);
    }

    private void openMore() {
        Intent intent = new Intent(this, StudentMoreActivity.class);
        startActivity(intent);
    }

    private void openNotifyForResult() {
        Intent intent = new Intent(getApplicationContext(), NotifyActivity.class);
        // Started for a result so that a RESULT_OK return clears the badge in onActivityResult.
        ActivityUtils.startActivityForResult(this, intent, REQUEST_NOTIFY);
    }

    /**
     * Builds a new dialog on every call, with the name and avatar from userInfo when it is loaded
     * and a QR image made from the current uid.
     */
    private void showQrCode() {
        final View view = getLayoutInflater().inflate(R.layout.qr_code_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.qr_code_dialog_nameView);
        ImageView imageView = (ImageView) view.findViewById(R.id.qr_code_dialog_avatarView);
        // This local qrView is the dialog's image and hides the bound field of the same name
        // inside this method.
        ImageView qrView = (ImageView) view.findViewById(R.id.qr_code_dialog_arView);
        // Before the first successful load the name and avatar stay empty, but the QR image is
        // still made.
        if (userInfo != null) {
            textView.setText(userInfo.get("name").toString());
            ImageDisplayHelper.displayStretchedImage(this, imageView, userInfo.get("avatar").toString());
        }

        try {
            qrView.setImageBitmap(QrCodeUtils.createQrCode(UserUtils.getUid(this), 500));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        qrView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The file name is the current time in milliseconds, so each long press writes a
                // new file.
                File file = new File(StorageUtils.getImageDir(StudentLauncherActivity.this), System.currentTimeMillis() + ".jpg");

                // The whole dialog view is saved, so the image holds the name and avatar along
                // with the QR code.
                view.buildDrawingCache();
                BitmapSaveUtil.saveView(view, file.getAbsolutePath());
                ToastUtils.show(StudentLauncherActivity.this, "已存储到手机：" + file.toString());
                return true;
            }
        });
        Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        dialog.setContentView(view);
        dialog.show();
    }

    private void openScoreManage() {
        Intent i = new Intent(this, StudentScoreManageActivity.class);
        startActivity(i);
    }

    /**
     * onResume runs after this method and requests the badge count again, so after the local reset
     * below the server's next answer decides the badge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_INFO && resultCode == RESULT_OK) {
            // Shows the refresh header for the reload, as the delayed start in onCreate does.
            scrollView.setRefreshing();
            loadUserInfo();
        }

        if (requestCode == REQUEST_NOTIFY && resultCode == RESULT_OK) {
            redDotView.setVisibility(View.GONE);
            unreadNewsCount = 0;
        }
    }

}
