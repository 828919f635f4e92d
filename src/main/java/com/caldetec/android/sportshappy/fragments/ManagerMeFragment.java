/*
 * Shows the signed-in manager's profile header and a set of shortcut tabs that open other screens.
 * When the lazy-loading base calls initData, initViews looks up the views and wires
 * pull-to-refresh, then startRefresh triggers the first load after a 500 ms delay. loadUserInfo
 * sends the stored uid to the server and, on a success code, bindUserInfo fills the header, caches
 * the profile in userInfo and attaches the click handlers. A pull-down repeats the same request
 * and rebinding. The cached map feeds both the profile edit screen and the QR business-card
 * dialog.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.ExamInfoActivity;
import com.caldetec.android.sportshappy.ManagerScoreManageActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SettingActivity;
import com.caldetec.android.sportshappy.SignManageActivity;
import com.caldetec.android.sportshappy.SmallVideoActivity;
import com.caldetec.android.sportshappy.StaticsActivity;
import com.caldetec.android.sportshappy.UInfoEditActivity;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.BitmapSaveUtil;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.QrCodeUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import app.storage.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerMeFragment extends LazyLoadFragment {
    private final static String TAG = "NewMeFragment";
    private View rootView, qrCodeTab, scoreTab, smallVideoTab, staticsTab, signManageTab, examInfoTab, settingsTab;
    private ImageView avatarView;
    private TextView nameView, descView, sportsView;
    PullToRefreshScrollView scrollView;
    /**
     * Profile fields from the last successful load plus a sports list, and null until then. It is
     * read by the avatar and QR-code click handlers, which only exist after bindUserInfo has run.
     */
    private Map<String, Object> userInfo;


    public ManagerMeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout here. View lookups wait for initData, so initViews depends on
        // rootView being set by this call first.
        rootView = inflater.inflate(R.layout.manager_me, container, false);
        return rootView;
    }

    /**
     * Must run before any load, because the load callback and startRefresh dereference scrollView
     * and bindUserInfo writes to the header and tab views found here.
     */
    private void initViews() {
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.manager_me_scrollView);
        avatarView = (ImageView) rootView.findViewById(R.id.manager_me_avatar);
        nameView = (TextView) rootView.findViewById(R.id.manager_me_name);
        sportsView = (TextView) rootView.findViewById(R.id.manager_me_sports);
        descView = (TextView) rootView.findViewById(R.id.manager_me_desc);

        qrCodeTab = rootView.findViewById(R.id.manager_me_tab0);
        staticsTab = rootView.findViewById(R.id.manager_me_tab1);
        smallVideoTab = rootView.findViewById(R.id.manager_me_tab2);
        signManageTab = rootView.findViewById(R.id.manager_me_list0);
        examInfoTab = rootView.findViewById(R.id.manager_me_list1);
        settingsTab = rootView.findViewById(R.id.manager_me_list2);
        scoreTab = rootView.findViewById(R.id.manager_me_list3);

        // A pull-down reissues the profile request, and the header is rebuilt when the response
        // arrives.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadUserInfo();
            }
        });
    }

    /**
     * Sends the current uid to the user-info endpoint asynchronously and handles the reply in the
     * callback below.
     */
    private void loadUserInfo() {
        Map<String, Object> params = RequestParamsBuilder.buildRequestParams(getContext(), "http://www.clubzone.example/clientapi/getUserInfo.php",
                new String[]{"uid"}, new String[]{UserUtils.getUid(getActivity())});
        HttpTask task = new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String response, String flag) {
                // Stopped before any check, so the pull-to-refresh indicator clears on failure as
                // well as on success.
                scrollView.onRefreshComplete();
                if (response == null) {
                    showToast("获取用户信息失败...");
                    return;
                }
                //请求结果
                JSONObject json = JsonUtils.parse(response);
                String code = JsonUtils.getCode(json);
                String message = JsonUtils.getMessage(json);
                // Only code 1 counts as success. Any other code shows the message returned by the
                // server and leaves the current header untouched.
                switch (JsonUtils.parseCode(code)) {
                    case 1: {
                        onUserInfo(json);
                        break;
                    }
                    default: {
                        showToast(message);
                        break;
                    }
                }
            }

            private void showToast(String message) {
                ToastUtils.show(getActivity(), message);
            }

            private void onUserInfo(JSONObject json) {
                bindUserInfo(json);
            }
        }, true, false, null, -1, false, false);
        task.execute(params);
    }

    /**
     * Takes the full response, unwraps its data object, then rebuilds userInfo, the header texts,
     * the avatar and the click listeners. setOnClickListener replaces a view's previous listener,
     * so each reload swaps in fresh handlers rather than stacking them. The tabs do not react to
     * clicks until a first load has succeeded.
     */
    private void bindUserInfo(JSONObject json) {
        json = JsonUtils.getData(json);
        String[] names = new String[]{"name", "teachTime", "classNum", "avatar", "career", "addr", "gender","city", "signature"};
        if (json == null) {
            Log.v("asd", "null");
        }
        // Builds userInfo from the values read for these names. The sports list is added
        // separately below, under its own key, because it is an array.
        this.userInfo = MapUtils.toMap(names, (Object[]) JsonUtils.getValues(json, names));
        JSONArray sportsArray = JsonUtils.getArray(json, "sports");
        JSONArray clubsArray = JsonUtils.getArray(json, "clubs");
        // Each sports entry is stored as its string form. An entry that fails to read is skipped
        // after a stack trace, and a missing array leaves the list empty.
        List<String> sportsList = new ArrayList<>();
        if (sportsArray != null)
            for (int i = 0; i < sportsArray.length(); i++) {
                try {
                    sportsList.add(sportsArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        userInfo.put("sports", sportsList);
        String name = JsonUtils.getString(json, "name");
        String workYears = JsonUtils.getString(json, "teachTime");
        String classTimes = JsonUtils.getString(json, "classNum");
        String avatarUrl = JsonUtils.getString(json, "avatar");
        String career = JsonUtils.getString(json, "career");
        String addr = JsonUtils.getString(json, "addr");
        String signature = JsonUtils.getString(json, "signature");
        nameView.setText(name);
        descView.setText(signature);
        // 显示多个运动
        StringBuilder sb = new StringBuilder();
        if (sportsArray != null)
            for (int i = 0; i < sportsArray.length(); i++) {
                try {
                    sb.append(sportsArray.get(i));
                    sb.append("、");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        // Guards the empty case: with no sports the builder stays empty and nothing is deleted.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sportsView.setText(sb.toString());

        //头像
        ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, avatarUrl);
        // Passes the cached profile map as a Serializable extra to the edit screen, which is
        // started for a result with request code 0.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UInfoEditActivity.class);
                intent.putExtra("info", (Serializable) userInfo);
                ActivityUtils.startActivityForResult(getActivity(), intent, 0);
            }
        });
        //----------------------------------------个人名片二维码-----------------------------------------------
        qrCodeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = getActivity().getLayoutInflater().inflate(R.layout.qr_code_dialog, null);
                TextView nameView = (TextView) view.findViewById(R.id.qr_code_dialog_nameView);
                ImageView avatarView = (ImageView) view.findViewById(R.id.qr_code_dialog_avatarView);
                ImageView qrCodeView = (ImageView) view.findViewById(R.id.qr_code_dialog_arView);
                // Name and avatar are filled only once a profile has loaded. The QR code needs
                // just the stored uid.
                if (userInfo != null) {
                    nameView.setText(userInfo.get("name").toString());
                    ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, userInfo.get("avatar").toString());
                }
                try {
                    // 二维码生成
                    qrCodeView.setImageBitmap(QrCodeUtils.createQrCode(UserUtils.getUid(getActivity()), 500));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                //--------------------------保持图片到本地并提示------------------------------
                qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        File qrCodeFile = new File(StorageUtils.getImageDir(getActivity()), System.currentTimeMillis() + ".jpg");
                        view.buildDrawingCache();
                        //获取到图片抄存储本地路径
                        BitmapSaveUtil.saveView(view, qrCodeFile.getAbsolutePath());
                        ToastUtils.show(getActivity(), "已存储到手机：" + qrCodeFile.toString());
                        // Returning true consumes the long press, so it is not also treated as a
                        // click.
                        return true;
                    }
                });
                Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
                dialog.setContentView(view);
                dialog.show();
            }
        });

        //设置
        settingsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        //成绩管理
        scoreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScoreManage();
            }
        });

        //Tab
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.manager_me_tab1: {
                        openStatics();
                        break;
                    }
                    case R.id.manager_me_tab2: {
                        Intent intent = new Intent(getActivity(), SmallVideoActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.manager_me_list0: {
                        //签到管理
                        openSignManage();
                        break;
                    }
                    case R.id.manager_me_list1: {
                        //考级信息
                        openExamInfo();
                        break;
                    }
                    default: {
                        ToastUtils.show(getContext(), "开通中,敬请期待");
                        break;
                    }
                }
            }
        };

        smallVideoTab.setOnClickListener(tabListener);
        staticsTab.setOnClickListener(tabListener);
        signManageTab.setOnClickListener(tabListener);
        examInfoTab.setOnClickListener(tabListener);
    }

    private void openScoreManage() {
        startActivity(new Intent(getContext(), ManagerScoreManageActivity.class));
    }

    private void openExamInfo() {
        startActivity(new Intent(getActivity(), ExamInfoActivity.class));
    }

    private void openStatics() {
        startActivity(new Intent(getActivity(), StaticsActivity.class));
    }

    private void openSignManage() {
        startActivity(new Intent(getActivity(), SignManageActivity.class));
    }

    /**
     * Called by the lazy-loading base. View setup has to come before the refresh, because
     * startRefresh posts on scrollView.
     */
    @Override
    public void initData() {
        initViews();
        startRefresh();
    }

    /**
     * Posts the first load 500 ms later on the scroll view's queue. It shows the refresh
     * indicator, then requests the profile, and it requires initViews to have set scrollView.
     */
    public void startRefresh() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setRefreshing(true);
                loadUserInfo();
            }
        }, 500);
    }
}
