/*
 * Shows one CRM client: a header with avatar, name, age, gender and level, and a three-page pager
 * of follow-ups, trial classes and client info driven by three tab buttons. The client's data is
 * not fetched here; it arrives as a ClientInfoUpdateEvent on the default EventBus, which fills
 * clientInfo and the header, while a ClientSavedEvent patches name, level and phone after an edit.
 * The level label opens a popup whose two status choices post a status change to the server after
 * confirmation, and the sms and phone views send a message through the server or dial the stored
 * number. onCreate must bind the views before it wires the pager, the listeners and the tab state,
 * and the bus registration made there is undone in onDestroy.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.CrmClientInfo;
import com.caldetec.android.sportshappy.fragments.ClientInfoFragment;
import com.caldetec.android.sportshappy.fragments.FollowListFragment;
import com.caldetec.android.sportshappy.fragments.TryClassFragment;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import app.util2.PhoneCaller;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CrmClientInfoActivity extends BaseActivity {

    /**
     * Intent extra key under which start() passes the client ID; readIntentExtras reads it back
     * into clientId.
     */
    public static final String EXTRA_ID = "id";
    private static final String TAG = "CrmClientInfoActivity";
    /**
     * Status codes sent as the status parameter of the level-change request; these two are the
     * only values this screen ever sends.
     */
    public static final String STATUS_FORMAL = "8";
    public static final String STATUS_LOST = "9";
    String clientId;
    TextView levelView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    private TextView genderView;
    private View smsView;
    private View phoneView;
    private View followBtn;
    private View tryBtn;
    private View infoBtn;
    private XViewPager viewPager;
    /**
     * Null until the first ClientInfoUpdateEvent; callPhone and handleClientInfoEdit check for
     * that, and the pager fragments get whatever value it holds when they are created.
     */
    private CrmClientInfo clientInfo;

    /**
     * Opens the screen for the client with the given ID; that ID is the stuid sent with both
     * requests made here.
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, CrmClientInfoActivity.class);
        intent.putExtra(EXTRA_ID, id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.client_details);

        // Subscribes this screen to ClientInfoUpdateEvent and ClientSavedEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        setTitleText("客户详情");

        initTitleBar();
        readIntentExtras();
        // bindViews must come before the next three calls, which all use the view fields it fills.
        bindViews();
        setupViewPager();
        setupClickListeners();
        // Marks the follow-up tab selected to match the pager's initial page 0; later changes come
        // through onPageSelected.
        updateTabSelection(0);
    }

    // 读取Intent参数
    private void readIntentExtras() {
        clientId = getIntent().getStringExtra(EXTRA_ID);
    }

    // 绑定Views
    private void bindViews() {
        avatarView = (ImageView) findViewById(R.id.client_details_avatarView);
        nameView = (TextView) findViewById(R.id.client_details_nameView);
        ageView = (TextView) findViewById(R.id.client_details_ageView);
        genderView = (TextView) findViewById(R.id.client_details_genderView);
        levelView = (TextView) findViewById(R.id.client_details_levelView);
        smsView = findViewById(R.id.client_details_smsView);
        phoneView = findViewById(R.id.client_details_phoneView);
        followBtn = findViewById(R.id.client_details_followBtn);
        tryBtn = findViewById(R.id.client_details_tryBtn);
        infoBtn = findViewById(R.id.client_details_infoBtn);
        viewPager = (XViewPager) findViewById(R.id.client_details_viewPager);
    }

    // 设置ViewPager
    private void setupViewPager() {
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position, so
        // each page gets clientInfo and clientId as they are at that moment; pages built before a
        // ClientInfoUpdateEvent receive a null clientInfo.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Positions match the tab order used by the click listener and updateTabSelection:
                // 0 follow-ups, 1 trial classes, 2 client info; getCount of 3 keeps other
                // positions from being asked for.
                switch (position) {
                    case 0:
                        fragment = FollowListFragment.newInstance(clientInfo, clientId);
                        break;
                    case 1:
                        fragment = TryClassFragment.newInstance(clientInfo, clientId);
                        break;
                    case 2:
                        fragment = ClientInfoFragment.newInstance(clientInfo, clientId);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    // 设置监听器
    private void setupClickListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in step when the page changes by swipe as well as by tab
                // click.
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all six clickable views and dispatches on view ID; tab
                // clicks only move the pager, and the highlight follows through onPageSelected.
                switch (v.getId()) {
                    case R.id.client_details_followBtn:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.client_details_tryBtn:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.client_details_infoBtn:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.client_details_smsView:
                        onSendSmsClicked();
                        break;
                    case R.id.client_details_phoneView:
                        callPhone();
                        break;
                    case R.id.client_details_levelView:
                        showLevelPopup();
                        break;
                }
            }
        };

        followBtn.setOnClickListener(l);
        tryBtn.setOnClickListener(l);
        infoBtn.setOnClickListener(l);
        smsView.setOnClickListener(l);
        phoneView.setOnClickListener(l);
        levelView.setOnClickListener(l);
    }

    // 显示学员级别的选择框
    private void showLevelPopup() {
        // Builds a new popup on every tap of the level label, as wide as the label and dropped
        // down below it.
        final PopupWindow popupWindow = new PopupWindow(this);

        View popupView = getLayoutInflater().inflate(R.layout.level_select_pop_window, null);

        PopupWindows.setupPopupWindow(popupWindow, popupView, levelView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.showAsDropDown(levelView);

        View formalView = popupView.findViewById(R.id.level_select_pop_window_formal);
        View lostView = popupView.findViewById(R.id.level_select_pop_window_lost);

        // These three stages cannot be set here; choosing one only shows a toast pointing to the
        // trial-class tab.
        View askView = popupView.findViewById(R.id.level_select_pop_window_ask);
        View tryView = popupView.findViewById(R.id.level_select_pop_window_try);
        View tryEndView = popupView.findViewById(R.id.level_select_pop_window_tryEnd);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.level_select_pop_window_formal:
                        confirmLevelChange(STATUS_FORMAL);
                        break;
                    case R.id.level_select_pop_window_lost:
                        confirmLevelChange(STATUS_LOST);
                        break;
                    case R.id.level_select_pop_window_ask:
                    case R.id.level_select_pop_window_try:
                    case R.id.level_select_pop_window_tryEnd:
                        showToast("请在试课栏目为学员添加试课！");
                        break;
                }
                // Runs after every choice, so the popup closes whether or not a change is
                // requested.
                popupWindow.dismiss();
            }
        };

        formalView.setOnClickListener(listener);
        lostView.setOnClickListener(listener);
        tryView.setOnClickListener(listener);
        tryEndView.setOnClickListener(listener);
        askView.setOnClickListener(listener);
    }

    // 确认修改级别
    private void confirmLevelChange(final String status) {

        // First confirmation; the request is sent only from its OK listener, and the second
        // listener does nothing, so cancelling leaves the status unchanged.
        DialogUtil.showConfirmDialog(this, "确认修改该阶段么？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts uid, stuid and status; choosing formal, for example, sends status 8 with
                // clientId as stuid.
                HttpUtils.request(CrmClientInfoActivity.this,
                        1,
                        "https://www.clubserver.example/clientapi/postrepairstatus.php",
                        TAG,
                        BaseBean.class,
                        new String[]{"uid", "stuid", "status"},
                        new String[]{UserUtils.getUid(CrmClientInfoActivity.this), clientId, status},
                        new HttpUtils.ResponseCallback<BaseBean>() {

                            // Holds the loading dialog opened in onStart so onFinish can dismiss
                            // it.
                            Dialog dialog;

                            @Override
                            public void onStart() {
                                dialog = showLoadingDialog(TAG, true, true);
                            }

                            @Override
                            public void onSuccess(BaseBean baseBean) {
                                if (baseBean.isOK()) {
                                    // The label changes only after the server accepts the change,
                                    // and formal and lost each get their own label text.
                                    levelView.setText(status.equals(STATUS_FORMAL) ? "转正" : "流失");

                                    // After a change to formal, offers an optional second step
                                    // that opens SetClassActivity for this client; declining runs
                                    // the null listener, so nothing more happens.
                                    if (status.equals(STATUS_FORMAL)) {
                                        DialogUtil.showConfirmDialog(CrmClientInfoActivity.this, "是否购课分组？",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        SetClassActivity.start(CrmClientInfoActivity.this, clientId);
                                                    }
                                                }, null
                                        );
                                    }
                                } else {
                                    // On a rejected change the label keeps its old value and the
                                    // server's message text is shown.
                                    showToast(baseBean.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                showToast("修改失败，请检查网络后重试");
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    // 拨打电话
    private void callPhone() {
        // Does nothing until a ClientInfoUpdateEvent has supplied clientInfo, since the number
        // comes from it; handleClientInfoEdit may have replaced that number since.
        if (clientInfo != null) {
            PhoneCaller.call(this, clientInfo.getData().getMessagedata().getPhone());
        }
    }

    // 显示发送短信的Dialog
    private void showSendSmsDialog() {
        // Input dialog for the message; it stays open until sendSms reports success.
        final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);

        View view = getLayoutInflater().inflate(R.layout.send_sms_dialog, null);

        final EditText editText = (EditText) view.findViewById(R.id.send_sms_dialog_editText);
        Button okBtn = (Button) view.findViewById(R.id.send_sms_dialog_okBtn);

        dialog.setContentView(view);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before sending, so input of only spaces counts as empty.
                sendSms(dialog, editText.getText().toString().trim());
            }
        });

        dialog.show();
    }

    // 发送短信
    private void sendSms(final Dialog dialog, String msg) {
        // An empty message sends nothing and leaves the dialog open without feedback.
        if (!msg.equals("")) {
            HttpUtils.request(this,
                    1,
                    "https://www.clubserver.example/clientapi/postsendastudentmessage.php",
                    TAG, BaseBean.class,
                    new String[]{"uid", "content", "stuid"},
                    new String[]{UserUtils.getUid(this), msg, clientId},
                    new HttpUtils.ResponseCallback<BaseBean>() {
                        // Loading indicator for this request, separate from the input dialog: it
                        // is dismissed in onFinish, while the input dialog is dismissed only on
                        // success.
                        Dialog pDialog;

                        @Override
                        public void onStart() {
                            pDialog = showLoadingDialog(TAG, true, true);
                        }

                        @Override
                        public void onSuccess(BaseBean baseBean) {
                            if (baseBean.isOK()) {
                                dialog.dismiss();
                                ToastUtils.show(CrmClientInfoActivity.this, "短信发送成功");
                            } else {
                                ToastUtils.show(CrmClientInfoActivity.this, baseBean.getMsg().getText());
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            ToastUtils.show(CrmClientInfoActivity.this, "短信发送失败，请检查网络后重试");
                        }

                        @Override
                        public void onFinish() {
                            pDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    private void onSendSmsClicked() {
        showSendSmsDialog();
    }

    // 更新Tab选中状态
    private void updateTabSelection(int position) {
        // Clears all three first so exactly one tab is selected for positions 0 to 2; any other
        // position leaves none selected.
        followBtn.setSelected(false);
        tryBtn.setSelected(false);
        infoBtn.setSelected(false);
        switch (position) {
            case 0:
                followBtn.setSelected(true);
                break;
            case 1:
                tryBtn.setSelected(true);
                break;
            case 2:
                infoBtn.setSelected(true);
                break;
        }
    }

    /**
     * The layout is set by setContentView in onCreate; this returns null.
     */
    @Override
    public View getContentView() {
        return null;
    }

    /**
     * The only place clientInfo is assigned; the header is refilled from it on each event.
     */
    @Subscribe
    public void handleClientInfoUpdate(ClientInfoUpdateEvent event) {
        clientInfo = event.getClientInfo();
        bindClientInfo();
    }

    // 绑定用户信息
    private void bindClientInfo() {
        // Expects a non-null payload with data and messagedata present; age becomes text by string
        // concatenation, so 12 shows as "12".
        CrmClientInfo.DataBean.MessagedataBean messagedata = clientInfo.getData().getMessagedata();
        ImageDisplayHelper.displayStretchedImage(this, avatarView, messagedata.getAva());
        nameView.setText(messagedata.getName());
        ageView.setText(messagedata.getAge() + "");
        genderView.setText(messagedata.getGen());
        // Shows the status value as delivered in the event, not one of the two label texts set
        // after a level change.
        levelView.setText(messagedata.getStatus());
    }

    @Subscribe
    public void handleClientInfoEdit(ClientInfoFragment.ClientSavedEvent event) {
        nameView.setText(event.getName());
        levelView.setText(event.getLevel());
        if (clientInfo != null) {
            clientInfo.getData().getMessagedata().setPhone(event.getPhone());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register in onCreate so the bus stops delivering events to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event carrying the loaded client record; handleClientInfoUpdate stores it and refreshes the
     * header.
     */
    public static class ClientInfoUpdateEvent {

        private CrmClientInfo clientInfo;

        public ClientInfoUpdateEvent(CrmClientInfo clientInfo) {
            this.clientInfo = clientInfo;
        }

        public CrmClientInfo getClientInfo() {
            return clientInfo;
        }
    }
}
