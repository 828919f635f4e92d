/*
 * Shows the signed-in student's profile page: name, signature, sports and avatar, plus entries for
 * the QR code, scores, videos, VIP card, exams, settings and account switching. When
 * LazyLoadFragment first calls initData, the views are looked up. After a 500 ms delay a
 * pull-to-refresh starts that requests the user info and the mapped account list side by side. A
 * successful user info response fills the views, stores the fields in userInfo and attaches the
 * click listeners, so most entries react only after the first load. Switching account stores the
 * chosen uid, reruns initData and asks the host LauncherActivity to refresh its fragments.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.LauncherActivity;
import com.caldetec.android.sportshappy.MyExamActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SettingActivity;
import com.caldetec.android.sportshappy.SmallVideoActivity;
import com.caldetec.android.sportshappy.StudentScoreManageActivity;
import com.caldetec.android.sportshappy.UInfoEditActivity;
import com.caldetec.android.sportshappy.VIPCardActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.MapUserInfo;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.BitmapSaveUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.QrCodeUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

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

public class StudentMeFragment extends LazyLoadFragment {

    /**
     * Passed as the request tag to HttpUtils and as the tag for showLoadingDialog.
     */
    private static final String TAG = "NewMeFragment";
    private View rootView;
    PullToRefreshScrollView scrollView;

    private TextView nameView;
    private TextView sportsView;
    private TextView descView;
    private ImageView avatarView;

    private View qrCodeTab;
    private View scoreTab;
    private View videoTab;
    private View vipCardView;
    private View examView;
    private View settingView;
    /**
     * Profile fields from the last successful user info response, plus a "sports" list. It is null
     * until then, which the QR dialog checks for, and it is passed whole to the profile edit
     * screen.
     */
    private Map<String, Object> userInfo;
    private View changeUserView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.student_me, container, false);
        // View lookups wait for initData, which LazyLoadFragment calls only once this view exists.
        return rootView;
    }

    /**
     * Looks up every view from rootView, so rootView must already be inflated. It runs again on
     * each initData, for example after an account switch.
     */
    private void initViews() {
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.student_me_scrollView);
        avatarView = (ImageView) rootView.findViewById(R.id.student_me_avatar);
        nameView = (TextView) rootView.findViewById(R.id.student_me_name);
        sportsView = (TextView) rootView.findViewById(R.id.student_me_sports);
        descView = (TextView) rootView.findViewById(R.id.student_me_desc);

        qrCodeTab = rootView.findViewById(R.id.student_me_tab0);
        scoreTab = rootView.findViewById(R.id.student_me_tab1);
        videoTab = rootView.findViewById(R.id.student_me_tab2);

        vipCardView = rootView.findViewById(R.id.student_me_list0);//我的金卡
        examView = rootView.findViewById(R.id.student_me_list1);//我的考试
        settingView = rootView.findViewById(R.id.student_me_list2);//设置
        changeUserView = rootView.findViewById(R.id.student_me_changeUser);

        // Pulling down reloads both the user info and the mapped account list.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> scrollView) {
                loadUserInfo();
            }
        });

    }

    /**
     * Sends the user info request for the stored uid, then fires the mapped users request without
     * waiting for the first one to answer.
     */
    private void loadUserInfo() {
        HttpTask task = new HttpTask(getActivity(), new ResponseCallback() {

            @Override
            public void onResponse(String result, String url) {
                // Stops the spinner first, so it also ends on a failed request or an error code.
                scrollView.onRefreshComplete();
                // A null result is treated as a failed request and only shows a toast.
                if (result == null) {
                    showToast( "获取用户信息失败...");
                    return;
                }
                JSONObject json = JsonUtils.parse(result);
                String code = JsonUtils.getCode(json);
                String msg = JsonUtils.getMessage(json);
                // Only code 1 counts as success; any other code shows the server's message
                // instead.
                switch (JsonUtils.parseCode(code)) {
                    case 1:
                        onUserInfo(json);
                        break;
                    default:
                        showToast( msg);
                        break;
                }
            }

            private void showToast(String text) {
                ToastUtils.show(getActivity(), text);
            }

            // Forwards the whole response; showUserInfo reads its data part.
            private void onUserInfo(JSONObject json) {
                showUserInfo(json);
            }
        }, true, false, null, -1, false, false);
        // The uid is read at send time, so after an account switch the new uid is sent.
        task.execute(RequestParamsBuilder.buildRequestParams(getContext(),"http://www.clubapp.example/clientapi/getUserInfo.php", new String[]{"uid"}, new String[]{UserUtils.getUid(getActivity())}));
        loadMappedUsers();
    }

    /**
     * Shows the account switch entry only when the server returns more than one mapped account:
     * two accounts make it visible, while one or none hides it. A response that is not OK, or a
     * failed request, leaves the visibility as it was.
     */
    private void loadMappedUsers() {
        HttpUtils.request(getContext(), 1, "http://www.clubapp.example/clientapi/getMappedUserInfos.php", TAG, MapUserInfo.class,
                new String[]{"uid"}, new String[]{UserUtils.getUid(getContext())},
                new HttpUtils.ResponseCallback<MapUserInfo>() {


                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(MapUserInfo mapUserInfo) {
                        // The visibility changes only on an OK response.
                        if (mapUserInfo.isOK()) {
                            if (mapUserInfo.getData() != null && mapUserInfo.getData().size() > 1) {
                                changeUserView.setVisibility(View.VISIBLE);
                            } else {
                                changeUserView.setVisibility(View.GONE);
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

    private void showUserInfo(JSONObject json) {
        JSONObject data = JsonUtils.getData(json);
        // These keys become the entries of userInfo, with values taken from data in the same
        // order.
        final String[] keys = {"name", "teachTime", "classNum", "avatar", "career", "addr", "gender", "city", "signature"};
        if (data == null) {
            Log.v("asd", "null");
        }
        userInfo = MapUtils.toMap(keys, JsonUtils.getValues(data, keys));
        JSONArray sports = JsonUtils.getArray(data, "sports");
        JSONArray clubs = JsonUtils.getArray(data, "clubs");
        // Collects each sport's string form; an element that can't be read is logged and skipped.
        List<String> sportList = new ArrayList<>();
        if (sports != null) {
            for (int i = 0; i < sports.length(); i++) {
                try {
                    sportList.add(sports.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Added after the key map, so userInfo also carries the sports list for the edit screen.
        userInfo.put("sports", sportList);
        String name = JsonUtils.getString(data, "name");
        String teachTime = JsonUtils.getString(data, "teachTime");
        String classNum = JsonUtils.getString(data, "classNum");
        String avatar = JsonUtils.getString(data, "avatar");
        String career = JsonUtils.getString(data, "career");
        String addr = JsonUtils.getString(data, "addr");
        String signature = JsonUtils.getString(data, "signature");

        nameView.setText(name);
        descView.setText(signature);
        // Appends "、" after every sport, then drops the last char. For example, ["A","B"] gives
        // "A、B、" and then "A、B"; an empty or missing array leaves an empty string.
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
        // Guarded because deleting from an empty builder would throw.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        sportsView.setText(builder.toString());

        ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, avatar);

        // Opens the profile edit screen for a result with request code 0, handing over the current
        // userInfo.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),UInfoEditActivity.class);
                // The cast throws at runtime if the map returned by MapUtils is not Serializable.
                intent.putExtra("info", ((Serializable) userInfo));
                ActivityUtils.startActivityForResult(getActivity(), intent, 0);
            }
        });
        // Builds a fresh dialog on each click, showing the name, the avatar and a QR code of the
        // uid.
        qrCodeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.qr_code_dialog, null);
                TextView nameView = (TextView) dialogView.findViewById(R.id.qr_code_dialog_nameView);
                ImageView avatarView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_avatarView);
                ImageView arView = (ImageView) dialogView.findViewById(R.id.qr_code_dialog_arView);
                // Name and avatar are filled only once user info has loaded; the QR code depends
                // only on the stored uid.
                if (userInfo != null) {
                    nameView.setText(userInfo.get("name").toString());
                    ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, userInfo.get("avatar").toString());
                }
                try {
                    // Encodes the current uid at size 500. If encoding throws, the image stays
                    // empty and the dialog still opens.
                    Bitmap qrCode = QrCodeUtils.createQrCode(UserUtils.getUid(getActivity()), 500);
                    arView.setImageBitmap(qrCode);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // A long press saves the whole dialog view, not just the code, as a jpg in the app
                // image dir named by the current time in ms. It then shows a toast with the file
                // path.
                arView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        File file = new File(StorageUtils.getImageDir(getActivity()), System.currentTimeMillis() + ".jpg");
                        dialogView.buildDrawingCache();
                        BitmapSaveUtil.saveView(dialogView, file.getAbsolutePath());
                        ToastUtils.show(getActivity(), "已存储到手机：" + file.toString());
                        return true;
                    }
                });

                // A new Dialog on each click, so closing it leaves nothing to reuse.
                android.app.Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });

        // Settings gets its own listener; it just opens SettingActivity.
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        // One listener serves the four views registered below and dispatches by view id. The
        // default toast covers any id without a case.
        final View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.student_me_tab1:
                        openScoreManage();
                        break;
                    case R.id.student_me_tab2:
                        Intent intent = new Intent(getActivity(), SmallVideoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.student_me_list0:
                        openVipCard();
                        break;
                    case R.id.student_me_list1:
                        Intent intent1 = new Intent(getActivity(), MyExamActivity.class);
                        startActivity(intent1);
                        break;
                    default:
                        ToastUtils.show(getContext(), "开通中,敬请期待");
                        break;
                }
            }
        };
        videoTab.setOnClickListener(tabClickListener);
        scoreTab.setOnClickListener(tabClickListener);
        vipCardView.setOnClickListener(tabClickListener);
        examView.setOnClickListener(tabClickListener);

        // Fetches the mapped accounts again on each click, with a loading dialog around the
        // request. The host activity must be a BaseActivity for the cast.
        changeUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtils.request(getContext(), 1, "http://www.clubapp.example/clientapi/getMappedUserInfos.php", TAG, MapUserInfo.class,
                        new String[]{"uid"}, new String[]{UserUtils.getUid(getContext())},
                        new HttpUtils.ResponseCallback<MapUserInfo>() {
                            // Held per request: set in onStart and dismissed in onFinish, so it
                            // relies on onStart running first.
                            Dialog loadingDialog;

                            @Override
                            public void onStart() {
                                loadingDialog = ((BaseActivity) getActivity()).showLoadingDialog(TAG, true, true);
                            }

                            @Override
                            public void onSuccess(MapUserInfo mapUserInfo) {
                                if (mapUserInfo.isOK()) {
                                    // An empty or missing list means there is no bound account.
                                    // Otherwise a grid dialog lists every returned account, which
                                    // may include the current one.
                                    if (mapUserInfo.getData() == null || mapUserInfo.getData().size() == 0) {
                                        ToastUtils.show(getContext(), "您没有绑定其他账号");
                                    } else {
                                        final List<MapUserInfo.DataBean> list = mapUserInfo.getData();
                                        final android.app.Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
                                        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.map_user_info_show, null);
                                        GridView gridView = (GridView) dialogView.findViewById(R.id.map_user_info_show_grdiView);
                                        gridView.setAdapter(new BaseAdapter() {
                                            LayoutInflater inflater = getActivity().getLayoutInflater();

                                            @Override
                                            public int getCount() {
                                                return list.size();
                                            }

                                            @Override
                                            public Object getItem(int position) {
                                                return list.get(position);
                                            }

                                            @Override
                                            public long getItemId(int position) {
                                                return position;
                                            }

                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = convertView;
                                                if (view == null) {
                                                    view = inflater.inflate(R.layout.item_map_user, parent, false);
                                                }
                                                ViewHolder holder = ViewHolderFactory.getHolder(view);
                                                TextView nameView = (TextView) holder.findView(view, R.id.item_map_user_nameView);
                                                ImageView avatarView = (ImageView) holder.findView(view, R.id.item_map_user_avatarView);
                                                // The current account's avatar gets a blue dot
                                                // background and all others dark gray. Setting both
                                                // branches keeps recycled views from keeping an old
                                                // color.
                                                if (UserUtils.getUid(getContext()).equals(list.get(position).getUid())) {
                                                    avatarView.setBackgroundResource(R.drawable.xml_dot_blue);
                                                } else {
                                                    avatarView.setBackgroundResource(R.drawable.xml_dot_dark_gray);
                                                }
                                                nameView.setText(list.get(position).getName());
                                                ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, list.get(position).getAvatar());
                                                return view;
                                            }
                                        });
                                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Asks the server to switch from the current uid to
                                                // the tapped account's uid, sent as toID.
                                                final String uid = list.get(position).getUid();
                                                HttpUtils.request(getContext(), 1, "http://www.clubapp.example/clientapi/changeUserAndClub.php", TAG, BaseBean.class,
                                                        new String[]{"uid", "toID"}, new String[]{UserUtils.getUid(getContext()), uid},
                                                        new HttpUtils.ResponseCallback<BaseBean>() {
                                                            Dialog loadingDialog;

                                                            @Override
                                                            public void onStart() {
                                                                loadingDialog = ((BaseActivity) getActivity()).showLoadingDialog(TAG, true, true);
                                                            }

                                                            @Override
                                                            public void onSuccess(BaseBean baseBean) {
                                                                // On success the new uid is saved before initData,
                                                                // so the delayed reload requests use it. The host
                                                                // must be a LauncherActivity for the cast.
                                                                if (baseBean.isOK()) {
                                                                    dialog.dismiss();
                                                                    ToastUtils.show(getContext(), "切换账号成功");
                                                                    UserUtils.setUid(getContext(), uid);
                                                                    // Looks up the views again and schedules a delayed
                                                                    // refresh with the new uid.
                                                                    initData();
                                                                    ((LauncherActivity) getActivity()).refreshFragments();
                                                                } else {
                                                                    // On a response that is not OK, the grid dialog
                                                                    // stays open so another account can be picked.
                                                                    ToastUtils.show(getContext(), baseBean.getMsg().getText());
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(String error) {
                                                                ToastUtils.show(getContext(), "切换账号失败，请重试");
                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                                // Runs after success or failure, closing the loading
                                                                // dialog opened in onStart.
                                                                loadingDialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onCancel() {

                                                            }
                                                        });
                                            }
                                        });
                                        dialog.setContentView(dialogView);
                                        dialog.show();
                                    }
                                } else {
                                    // A response that is not OK shows the server's message and
                                    // opens no grid.
                                    ToastUtils.show(getContext(), mapUserInfo.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                ToastUtils.show(getContext(), "获取绑定账号失败，请重试");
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
    }

    private void openScoreManage() {
        startActivity(new Intent(getActivity(), StudentScoreManageActivity.class));

    }

    private void openVipCard() {
        startActivity(new Intent(getActivity(), VIPCardActivity.class));

    }

    /**
     * Called by LazyLoadFragment on first visible load, and again here after an account switch.
     */
    @Override
    public void initData() {
        initViews();
        refreshDelayed();
    }

    /**
     * Posted on the scroll view, so after 500 ms it runs on the UI thread, shows the spinner and
     * starts loadUserInfo.
     */
    public void refreshDelayed() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setRefreshing(true);
                loadUserInfo();
            }
        }, 500);
    }

}
