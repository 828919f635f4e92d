/*
 * Shows a user's profile page, filled from the server and refreshed by pulling down. The hosting
 * code must call onCreateView before initData, because every view lookup goes through rootView.
 * initData reads "uid" and "isEditable" from the arguments, binds the views, sets a random header
 * and a small QR code, and registers listeners. It then requests the profile, and a response with
 * code 1 goes to fillUserInfo, which rebuilds the shared userInfo map and fills the views. After
 * that, setEditClickListeners wires the edit entry points, which read userInfo. userInfo stays
 * null until the first successful load, so the QR dialog and the edit intent only carry data after
 * that.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.UInfoEditActivity;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.BitmapSaveUtil;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.QrCodeUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.RandomUtils;
import app.util2.ResourceUtils;
import app.util2.ResponseCallback;

import app.storage.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends LazyLoadFragment {
    private static final String TAG = "MeView";
    private View rootView;
    private ImageView avatarView;
    private ImageView showView;
    private TextView nameView;
    private TextView infoView;
    private TextView teachTimeView;
    private TextView classNumView;
    private TextView clubListView;
    private TextView addrView;
    private TextView expView;
    private View expLayout;
    private TextView descView;
    private ImageView qrCodeImageView;
    private View touchLayout;
    private PullToRefreshScrollView scrollView;

    /**
     * Sent as the only request parameter to getUserInfo.php; the QR codes do not use it.
     */
    private String uid;
    /**
     * Read from the "isEditable" argument. It gates the QR dialog and the edit listeners, and when
     * false it hides the club layout for users with a teaching time.
     */
    private boolean editable = false;
    /**
     * Keys are the nine infoFields plus "sports" (a list of strings). The map is replaced on every
     * successful load, and listeners read the field at click time, so they always see the latest
     * map.
     */
    private Map<String, Object> userInfo;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, and the root is kept because bindViews and
        // startRefreshing look up views through it.
        rootView = inflater.inflate(R.layout.me2, container, false);
        Logger.debug(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void initData() {
        // getArguments() is dereferenced directly, so the fragment must be created with a Bundle.
        // A missing "isEditable" yields false, Bundle's default.
        uid = getArguments().getString("uid");
        editable = getArguments().getBoolean("isEditable");
        Logger.debug(TAG, "doInitStuff");

        // bindViews must run first, because the next three calls dereference the fields it
        // assigns.
        bindViews();
        initAvatarAndQrCode();
        setListeners();
        // This is the first load; the pull-down listener and startRefreshing call the same method
        // again later.
        loadUserInfo();
    }

    @SuppressLint("InflateParams")
    private void bindViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.me_avatarView);
        showView = (ImageView) rootView.findViewById(R.id.me_showView);
        nameView = (TextView) rootView.findViewById(R.id.me_nameView);
        infoView = (TextView) rootView.findViewById(R.id.me_infoView);
        teachTimeView = (TextView) rootView.findViewById(R.id.me_teachTimeView);
        clubListView = (TextView) rootView.findViewById(R.id.me_clubListView);
        addrView = (TextView) rootView.findViewById(R.id.me_addrView);
        expView = (TextView) rootView.findViewById(R.id.me_expView);
        descView = (TextView) rootView.findViewById(R.id.me_descView);
        classNumView = (TextView) rootView.findViewById(R.id.me_classNumView);

        expLayout = rootView.findViewById(R.id.me_expLayout);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.me_scrollView);
        touchLayout = rootView.findViewById(R.id.me_touchLayout);
        qrCodeImageView = (ImageView) rootView.findViewById(R.id.me_qrCodeImageView);
    }

    private void initAvatarAndQrCode() {
        // Only the pull-down gesture is enabled, which matches the only non-empty refresh callback
        // below.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Picks one of the drawables named u_info_bgN; the bound range passed to randomInt must
        // match the drawables that exist, or the resource lookup finds nothing.
        int bgIndex = RandomUtils.randomInt(0, 2);
        showView.setImageResource(ResourceUtils.getDrawableId(getActivity(), "u_info_bg" + bgIndex));

        try {
            // The QR content comes from UserUtils.getUid, not from the uid argument, at size 80.
            // If encoding fails, the stack trace is printed and the image view stays empty.
            Bitmap bitmap = QrCodeUtils.createQrCode(UserUtils.getUid(getActivity()), 80);
            qrCodeImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"CutPasteId", "InflateParams"})
    private void setListeners() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadUserInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        qrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks do nothing unless editable; a new dialog view is inflated on every click.
                if (editable) {
                    final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.qr_code_dialog, null);
                    TextView nameView = (TextView) dialogView.findViewById(R.id.qr_code_dialog_nameView);
                    ImageView avatarView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_avatarView);
                    ImageView arView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_arView);

                    // Before the first successful load, userInfo is null, so the dialog shows only
                    // the QR code with the layout's default name and avatar.
                    if (userInfo != null) {
                        nameView.setText(userInfo.get("name").toString());
                        ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, userInfo.get("avatar").toString());
                    }
                    try {
                        // The dialog gets its own, larger QR bitmap (size 500) for the same id,
                        // instead of reusing the 80-size one.
                        Bitmap bitmap = QrCodeUtils.createQrCode(UserUtils.getUid(getActivity()), 500);
                        arView.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    // Long press saves the whole dialog as an image
                    arView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The file name is the current time in milliseconds, so each long
                            // press writes a new file into the storage image directory.
                            File saveTarget = new File(
                                    StorageUtils.getImageDir(getActivity()),
                                    System.currentTimeMillis() + ".jpg");
                            dialogView.buildDrawingCache();
                            BitmapSaveUtil.saveView(dialogView, saveTarget.getAbsolutePath());

                            ToastUtils.show(getActivity(), "已存储到手机：" + saveTarget.toString());

                            // Returning true consumes the long press, so no click is dispatched
                            // afterwards.
                            return true;
                        }
                    });

                    Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends a request to getUserInfo.php with just the uid and handles the reply in the callback
     * below. Each call starts a new HttpTask.
     */
    private void loadUserInfo() {
        new HttpTask(getActivity(), new ResponseCallback() {
            private void handleSuccess(JSONObject jsonObject) {
                fillUserInfo(jsonObject);
                // The edit listeners are attached only after the views are filled, so the first
                // edit click already carries a populated userInfo. Each reload replaces the
                // previous listeners.
                setEditClickListeners();
            }

            @Override
            public void onResponse(String response, String apiName) {
                // The pull header is collapsed before any branching, so it closes on failures too.
                scrollView.onRefreshComplete();
                // A null response is treated as a request failure, and a fixed toast is shown
                // instead of a server message.
                if (response == null) {
                    showMessage("获取用户信息失败...");
                    return;
                }
                JSONObject jsonObject = JsonUtils.parse(response);
                String respCode = JsonUtils.getCode(jsonObject);
                String message = JsonUtils.getMessage(jsonObject);

                // The response code is parsed as an int; a missing or non-numeric code counts
                // as failure. Only 1 counts as success; every other code shows the server message.
                switch (JsonUtils.parseCode(respCode)) {
                    case 1:
                        handleSuccess(jsonObject);
                        break;
                    default:
                        showMessage(message);
                        break;

                }
            }

            private void showMessage(String message) {
                ToastUtils.show(getActivity(), message);
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(getContext(),
                "https://www.clubapp.example/clientapi/getUserInfo.php",
                new String[]{"uid"}, new String[]{uid})
        );
    }

    /**
     * Unwraps the response's data object and fills the views. It stores the listed fields plus the
     * sports list into userInfo, for the QR dialog and the edit screen.
     */
    private void fillUserInfo(JSONObject jsonObject) {
        jsonObject = JsonUtils.getData(jsonObject);

        String[] infoFields = {"name", "teachTime", "classNum", "avatar", "career",
                "addr", "gender", "city", "signature"};
        if (jsonObject == null) {
            Log.v("asd", "null");
        }
        String[] infoValues = JsonUtils.getValues(jsonObject, infoFields);
        // infoFields and infoValues are parallel arrays, and each key is paired with the value at
        // the same index.
        userInfo = MapUtils.toMap(infoFields, (Object[]) infoValues);
        JSONArray sportsArray = JsonUtils.getArray(jsonObject, "sports");
        JSONArray clubsArray = JsonUtils.getArray(jsonObject, "clubs");

        List<String> sportList = new ArrayList<>();
        if (sportsArray != null) {
            for (int i = 0; i < sportsArray.length(); i++) {
                try {
                    String sport = sportsArray.get(i).toString();
                    sportList.add(sport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        userInfo.put("sports", sportList);

        String name = JsonUtils.getString(jsonObject, "name");
        String teachTime = JsonUtils.getString(jsonObject, "teachTime");
        String classNum = JsonUtils.getString(jsonObject, "classNum");
        String avatar = JsonUtils.getString(jsonObject, "avatar");

        String career = JsonUtils.getString(jsonObject, "career");
        String addr = JsonUtils.getString(jsonObject, "addr");
        String signature = JsonUtils.getString(jsonObject, "signature");

        nameView.setText(name);
        descView.setText(signature);

        // Sports are joined with a trailing "、" after each one. Since the separator is one
        // character, deleting the last character removes only it, so ["A","B"] gives "A、B、" and
        // then "A、B".
        StringBuilder infoBuilder = new StringBuilder();
        if (sportsArray != null) {
            for (int i = 0; i < sportsArray.length(); i++) {
                try {
                    infoBuilder.append(sportsArray.get(i)).append("、");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (infoBuilder.length() > 0) {
            infoBuilder.deleteCharAt(infoBuilder.length() - 1);
        }
        if (StringUtils.isEmpty(teachTime)) {
            infoView.setText(infoBuilder.toString());
            expLayout.setVisibility(View.GONE);
            classNumView.setText("已上课时：");
        } else {
            infoBuilder.append("　").append("执教");
            infoView.setText(infoBuilder + teachTime + "年");
            expLayout.setVisibility(View.VISIBLE);
            classNumView.setText("已授课时：");
            classNumView.setVisibility(View.VISIBLE);
            teachTimeView.setVisibility(View.VISIBLE);
            // For someone with a teaching time, the club section is kept only when the page is
            // editable.
            if (!editable) {
                rootView.findViewById(R.id.me_clubLayout).setVisibility(View.GONE);
            }
        }

        // teachTimeView shows the class count (classNum), not teachTime.
        teachTimeView.setText(classNum + "");
        // Each club becomes one line: its name, plus a pending marker when isCheck parses as true.
        // Boolean.parseBoolean accepts only "true" in any case, so "1" gets no marker. [X/"true",
        // Y/"false"] gives "X(审核中)\nY" after the trailing newline is removed. When clubs is
        // absent, the text view keeps its previous content.
        if (clubsArray != null) {
            StringBuilder clubListBuilder = new StringBuilder();
            String[] fields = {"name", "isCheck"};
            for (int i = 0; i < clubsArray.length(); i++) {
                String[] club = JsonUtils.getValues(clubsArray, fields, i);
                String checkDesc = "";
                if (Boolean.parseBoolean(club[1])) {
                    checkDesc = "(审核中)";
                }
                clubListBuilder.append(club[0] + checkDesc);
                clubListBuilder.append("\n");
            }
            if (clubListBuilder.toString().length() > 1) {
                clubListBuilder.deleteCharAt(clubListBuilder.length() - 1);
            }
            clubListView.setText(clubListBuilder.toString());
        }

        addrView.setText(addr);
        expView.setText(career);
        ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, avatar);
    }

    /**
     * Both the avatar and the touch area open UInfoEditActivity with request code 0. The intent
     * carries userInfo under "info", read when the click happens.
     */
    private void setEditClickListeners() {
        if (editable) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UInfoEditActivity.class);
                    intent.putExtra("info", (Serializable) userInfo);
                    ActivityUtils.startActivityForResult(getActivity(), intent, 0);
                }
            });
            touchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UInfoEditActivity.class);
                    intent.putExtra("info", (Serializable) userInfo);
                    ActivityUtils.startActivityForResult(getActivity(), intent, 0);
                }
            });
        }
    }

    /**
     * 开始下拉刷新
     */
    public void startRefreshing() {
        // Delayed by 500 ms so the refresh starts after layout; setRefreshing(true) only shows the
        // header, so the info is loaded here.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setRefreshing(true);
                loadUserInfo();
            }
        }, 500);
    }
}
