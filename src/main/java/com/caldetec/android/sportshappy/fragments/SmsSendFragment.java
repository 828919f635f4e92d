/*
 * Lets the user pick target classes in a separate selection screen, shows their names and head
 * count, and sends the typed message to the SMS service for those classes. The remaining SMS quota
 * is fetched quietly in initData, and fetched again with a loading dialog if a send is tapped
 * before the quota is known. A send goes out only when the quota covers the head count and both
 * the content and the class selection are filled in. The selection screen's result feeds
 * updateSummary, which sets the head count that sendSms checks.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SMSClassSelectActivity;
import com.caldetec.android.sportshappy.entry.UsableSmsNumInfo;
import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.ResponseCallback;

import org.json.JSONObject;

import app.util2.JsonUtils;

public class SmsSendFragment extends LazyLoadFragment {

    private static final String TAG = "SendSMSActivity";
    private View rootView;

    private Button sendButton;
    private EditText contentEdit;
    private View selectView;
    private TextView classNameView,summaryView;
    /**
     * Null until the selection screen returns a result.
     */
    private List<Map<String,Object>> selectedClasses;
    private TextView usableNumView;

    /**
     * Remaining SMS quota from the server; -1 means not fetched yet, which makes the next send tap
     * fetch it instead of sending.
     */
    private int usableCount = -1;
    /**
     * Coaches plus students across the selected classes, set by updateSummary and compared with
     * the quota before sending.
     */
    private int studentTotal;


    @Override
    public void initData() {
        fetchUsableCount(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        bindListeners();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root view.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.send_sms,null);
        return rootView;
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // The layout's own header is hidden in this fragment.
        rootView.findViewById(R.id.send_sms_head).setVisibility(View.GONE);
        summaryView = (TextView) rootView.findViewById(R.id.send_sms_summary);
        sendButton = (Button) rootView.findViewById(R.id.send_sms_sendBtn);
        contentEdit = (EditText) rootView.findViewById(R.id.send_sms_content);
        selectView = rootView.findViewById(R.id.send_sms_select);
        classNameView = (TextView) rootView.findViewById(R.id.send_sms_class);
        // Lets a long list of class names scroll inside the text view.
        classNameView.setMovementMethod(new ScrollingMovementMethod());
        usableNumView = (TextView) rootView.findViewById(R.id.send_sms_usableNumView);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassSelect();
            }
        });
    }

    /**
     * Joins the selected class ids with commas and drops the trailing comma, e.g. ids 3 and 7 give
     * "3,7". At least one class must be selected, which sendSms checks before calling.
     */
    private String buildClassIds() {
        StringBuilder builder = new StringBuilder();
        for(Map<String,Object> c :selectedClasses){
            builder.append(c.get("id").toString());
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private void sendSms() {
        // With the quota unknown, a tap only fetches it and shows a dialog; the user must tap
        // again to send.
        if(usableCount == -1){
            fetchUsableCount(true);
        } else {
            // Example: a quota of 50 against 53 selected recipients refuses the send.
            if(usableCount < studentTotal){
                Toast.makeText(getContext(), "可用短信条数不足，不能执行发送操作",Toast.LENGTH_SHORT).show();
                return;
            }
            // Content must be non-empty and at least one class selected; otherwise a toast asks
            // the user to complete the form.
            if(!StringUtils.isEmpty(contentEdit.getText().toString()) && selectedClasses != null && selectedClasses.size() > 0){
                String classStr = buildClassIds();
                new HttpTask(getActivity(), new ResponseCallback() {
                    @Override
                    public void onResponse(String json, String url) {
                        if(json == null){
                            showError("因为网络原因，发送短信失败...");
                        } else {
                            JSONObject res = JsonUtils.parse(json);
                            String code = JsonUtils.getCode(res);
                            String msg = JsonUtils.getMessage(res);
                            // Only code 1 counts as success; other codes show the server's message
                            // as a toast.
                            switch (JsonUtils.parseCode(code)){
                                case 1:
                                    showSuccess(res);
                                    break;
                                default:
                                    showError(msg);
                                    break;
                            }
                        }
                    }

                    private void showError(String msg) {
                        ToastUtils.show(getContext(), msg);
                    }

                    private void showSuccess(JSONObject res) {
                        ToastUtils.show(getContext(), "发送短信成功!");
                    }
                },true,true,null,R.string.new_sms_send,false,false)
                        .execute(RequestParamsBuilder.buildRequestParams(getContext(), "http://www.service.example/clientapi/sendSMS.php", new String[]{"os", "deviceID", "uid", "class_id", "content"}, new String[]{"1", DeviceUtils.getDeviceId(getContext()), UserUtils.getUid(getContext()), classStr, contentEdit.getText().toString().trim()}));
            } else {
                ToastUtils.show(getContext(), "请补全信息之后再进行发送...");
            }
        }

    }

    private void openClassSelect() {
        Intent intent = new Intent(getActivity(), SMSClassSelectActivity.class);
        startActivityForResult(intent, 10);
    }

    /**
     * Lists one class name per line and adds coaches and students for each class, e.g. classes of
     * 2+30 and 1+20 give 53. It does nothing while no selection has been returned.
     */
    private void updateSummary() {
        if(selectedClasses != null){
            if(selectedClasses.size() == 0){
                classNameView.setText("未选择任何班级");
                summaryView.setText("共计:0人");
            } else {
                StringBuilder builder = new StringBuilder();
                int total = 0;
                for (Map<String, Object> c : selectedClasses) {
                    builder.append(c.get("name").toString());
                    builder.append("\n");
                    total += Integer.parseInt(c.get("coaches").toString())+ Integer.parseInt(c.get("students").toString());
                }
                classNameView.setText(builder.toString());
                summaryView.setText("共计:" + total + "人");
                studentTotal = total;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the selection screen returns the chosen classes as a
        // serializable list under "select".
        if(resultCode == -1){
            selectedClasses = (List<Map<String, Object>>) data.getSerializableExtra("select");
            updateSummary();
        }
    }

    private void onUsableCountChanged() {
    }

    /**
     * showLoading separates the quiet initial fetch from the fetch triggered by a send tap. Only
     * the latter shows a dialog and reports failure.
     */
    private void fetchUsableCount(final boolean showLoading) {
        HttpUtils.request(getActivity(), 1, "http://www.service.example/clientapi/postMessageNumber.php", TAG, UsableSmsNumInfo.class, new String[]{"uid"}, new String[]{UserUtils.getUid(getContext())}, new HttpUtils.ResponseCallback<UsableSmsNumInfo>() {
            Dialog loadingDialog;
            @Override
            public void onStart() {
                if(showLoading){
                    // Requires the host activity to be a BaseActivity. The dialog is kept so
                    // onFinish can dismiss it under the same flag.
                    loadingDialog = ((BaseActivity) getActivity()).showLoadingDialog(TAG,true,true);
                }
            }

            @Override
            public void onCancel() {}

            @Override
            public void onSuccess(UsableSmsNumInfo result) {
                if(result.isOK()){
                    // Storing a real count ends the -1 state, so later send taps go on to the
                    // quota and form checks.
                    usableCount = result.getData().getMessagenumber();
                    usableNumView.setText("可用短信条数：" + usableCount);
                    onUsableCountChanged();
                } else {
                    // A reply that is not OK leaves usableCount unchanged and shows the server's
                    // text.
                    ToastUtils.show(getContext(), result.getMsg().getText());
                }

            }

            @Override
            public void onFailure(String msg) {
                if(showLoading){
                    ToastUtils.show(getActivity(), "未获取到可用短信条数，请重试");
                }
            }

            @Override
            public void onFinish() {
                if(showLoading){
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
