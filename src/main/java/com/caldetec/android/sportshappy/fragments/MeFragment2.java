/*
 * Shows the signed-in user's profile page and keeps it in step with the server. onCreateView only
 * inflates the layout. initData, an override from LazyLoadFragment, looks up the views, wires
 * pull-to-refresh and starts a delayed automatic refresh. Each refresh sends the stored uid
 * through an HttpTask. On success, bindUserInfo fills the name, signature, sports and avatar views
 * and stores the fields in userInfo. The avatar click (edit screen) and the tab0 QR code dialog
 * read userInfo. initViews has to run before any load, because the response callback uses
 * scrollView and the bound views.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SettingActivity;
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

public class MeFragment2 extends LazyLoadFragment {
    /**
     * Inflated in onCreateView; every other view field is found from it in initViews, so initViews
     * needs onCreateView to have run first.
     */
    private View rootView;
    private static final String TAG = "NewMeFragment";
    PullToRefreshScrollView scrollView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView sportsView;
    private TextView descView;
    private View tab0;
    private View tab1;
    private View tab2;
    private View list0;
    private View list1;
    private View list2;
    /**
     * Null until the first successful load. After that it holds the nine profile keys from
     * bindUserInfo plus a "sports" list, and is handed to the edit screen and read by the QR
     * dialog.
     */
    private Map<String, Object> userInfo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(R.layout.student_me, container, false);

        return rootView;
    }


    private void initViews() {
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.student_me_scrollView);

        avatarView = (ImageView) rootView.findViewById(R.id.student_me_avatar);
        nameView = (TextView) rootView.findViewById(R.id.student_me_name);

        sportsView = (TextView) rootView.findViewById(R.id.student_me_sports);
        descView = (TextView) rootView.findViewById(R.id.student_me_desc);

        tab0 = rootView.findViewById(R.id.student_me_tab0);
        tab1 = rootView.findViewById(R.id.student_me_tab1);
        tab2 = rootView.findViewById(R.id.student_me_tab2);
        list0 = rootView.findViewById(R.id.student_me_list0);
        list1 = rootView.findViewById(R.id.student_me_list1);
        list2 = rootView.findViewById(R.id.student_me_list2);


        // A pull gesture re-fetches the profile; the spinner is stopped in the response callback,
        // not here.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadUserInfo();
            }
        });
    }


    private void loadUserInfo() {
        HttpTask task = new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String result, String error) {
                // Called before looking at the outcome, so the spinner stops on network failure,
                // server rejection and success alike.
                scrollView.onRefreshComplete();
                // A null result is treated as a network failure; the error string is not shown.
                if (result == null) {
                    showToast("获取用户信息失败...");
                } else {
                    JSONObject data = JsonUtils.parse(result);
                    String code = JsonUtils.getCode(data);
                    String msg = JsonUtils.getMessage(data);

                    // Only code 1 counts as success; any other code shows the server's message as
                    // a toast.
                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            bindInfo(data);
                            break;
                        default:
                            showToast(msg);
                            break;
                    }
                }
            }

            private void showToast(String content) {
                ToastUtils.show(getActivity(), content);
            }

            private void bindInfo(JSONObject data) {
                bindUserInfo(data);
            }
        }, true, false, null, -1, false, false);

        // The key and value arrays are paired by position, so this sends a single "uid" parameter
        // holding the stored user id.
        Map<String, Object> params = RequestParamsBuilder.buildRequestParams(getContext(),
                "http://www.clubhost.example/clientapi/getUserInfo.php",
                new String[]{"uid"},
                new String[]{UserUtils.getUid(getActivity())});

        task.execute(params);
    }


    private void bindUserInfo(JSONObject data) {
        JSONObject result = JsonUtils.getData(data);
        String[] keys = new String[]{"name",
                "teachTime",
                "classNum",
                "avatar",
                "career",
                "addr",
                "gender",
                "city",
                "signature"};
        // MapUtils.toMap pairs each key with the value at the same index from JsonUtils.getValues,
        // so both calls must use the same keys array in the same order.
        userInfo = MapUtils.toMap(keys, JsonUtils.getValues(result, keys));

        JSONArray sportsArray = JsonUtils.getArray(result, "sports");
        JSONArray clubsArray = JsonUtils.getArray(result, "clubs");
        List<String> sportsList = new ArrayList<>();
        // A missing "sports" array leaves the list empty; an element that throws is logged and
        // skipped, not added.
        if (sportsArray != null) {
            for (int c = 0; c < sportsArray.length(); c++) {
                try {
                    sportsList.add(sportsArray.get(c).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        userInfo.put("sports", sportsList);
        String name = JsonUtils.getString(result, "name");
        String teachTime = JsonUtils.getString(result, "teachTime");
        String classNum = JsonUtils.getString(result, "classNum");
        String avatar = JsonUtils.getString(result, "avatar");
        String career = JsonUtils.getString(result, "career");
        String addr = JsonUtils.getString(result, "addr");
        String description = JsonUtils.getString(result, "signature");


        nameView.setText(name);
        descView.setText(description);
        // Joins the sports with "、" and then drops the trailing separator, e.g. ["a","b"] gives
        // "a、b、" and then "a、b".
        StringBuilder sb = new StringBuilder();
        if (sportsArray != null) {
            for (int c = 0; c < sportsArray.length(); c++) {
                try {
                    sb.append(sportsArray.get(c));
                    sb.append("、");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty array leaves sb empty, and deleting at index -1 would throw, hence the guard;
        // the separator is one char, so one delete removes it exactly.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sportsView.setText(sb.toString());

        ImageDisplayHelper.displayStretchedImage(getActivity(),
                avatarView,
                avatar);

        // Click listeners are only attached after a successful load, so before that, taps on the
        // avatar and tab0 do nothing; each later bind replaces them.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UInfoEditActivity.class);
                // The map is passed as a Serializable extra, with request code 0 for the edit
                // screen's result.
                intent.putExtra("info", (Serializable) userInfo);
                ActivityUtils.startActivityForResult(getActivity(), intent, 0);
            }
        });

        tab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog view is inflated on every tap, so each dialog gets its own name,
                // avatar and QR views.
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.qr_code_dialog, null);
                TextView nameView = (TextView) dialogView.findViewById(R.id.qr_code_dialog_nameView);
                ImageView avatarView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_avatarView);
                ImageView arView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_arView);
                if (userInfo != null) {
                    nameView.setText(userInfo.get("name").toString());

                    ImageDisplayHelper.displayStretchedImage(getActivity(),
                            avatarView,
                            userInfo.get("avatar").toString());
                }
                try {
                    // The QR code encodes the user id at 500 pixels; if encoding fails, the image
                    // stays empty but the dialog is still shown.
                    final Bitmap bmp = QrCodeUtils.createQrCode(UserUtils.getUid(getActivity()), 500);
                    arView.setImageBitmap(bmp);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                arView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The file name uses the current time in milliseconds so each save gets a
                        // new file. The whole dialog view (name, avatar and QR) is saved, not just
                        // the QR bitmap.
                        File file = new File(StorageUtils.getImageDir(getActivity()), System.currentTimeMillis() + ".jpg");
                        dialogView.buildDrawingCache();
                        BitmapSaveUtil.saveView(dialogView, file.getAbsolutePath());
                        ToastUtils.show(getActivity(), "已存储到手机：" + file.toString());
                        return true;
                    }
                });
                Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });


        // Opens the settings screen; it is a plain start with no result expected.
        list2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void initData() {
        // Views must be looked up before autoRefresh, which posts to scrollView.
        initViews();
        autoRefresh();

    }


    public void autoRefresh() {
        // After a 500 ms delay it shows the refresh spinner and fetches the profile, as if the
        // user had pulled.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setRefreshing(true);
                loadUserInfo();
            }
        }, 500);
    }
}
