/*
 * Shows the students of one exam with their pass counts. start() puts the exam id into the intent,
 * and onCreate reads it, binds the views, installs a list adapter over infoList, then requests the
 * student list. On an OK response the callback fills the summary counters, replaces infoList and
 * notifies the adapter. A non-OK or failed response hides the content and shows the retry layout,
 * whose listener sends the same request again. Requests are tagged with TAG so that onDestroy can
 * cancel those still outstanding.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.ExamInfoDetails;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试详情：学员列表及通过情况
 */
public class ExamInfoDetailsActivity extends BaseActivity{

    private static final String TAG = "ExamInfoDetailsActivity";
    /**
     * Intent key shared by start() and readExtras(); the two must agree or examId arrives as null.
     */
    private static final String EXTRA_ID = "id";
    private String examId;
    private TextView totalNumView;
    private TextView passNumView;
    private TextView failedNumView;
    private TextView noWatchNumView;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Backing list for the adapter. It changes only on an OK response that has rows, by being
     * cleared and refilled, so repeated loads never duplicate rows. A response with no rows leaves
     * the previous rows in place.
     */
    private List<ExamInfoDetails.DataBean.InfoBean> infoList = new ArrayList<>();
    private View contentLayout;
    private View retryLayout;

    /**
     * Static launcher; the id given here becomes examId and is sent as the "iden" request
     * parameter.
     */
    public static void start(Activity activity,String id){
        Intent intent = new Intent(activity,ExamInfoDetailsActivity.class);
        intent.putExtra(EXTRA_ID,id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_info_details);
        // Order matters: examId must be read before loadStudents sends it, and the views must be
        // bound before setupViews attaches the adapter and before the request callbacks write to
        // them.
        readExtras();
        bindViews();
        setupViews();
        loadStudents();
    }

    private void readExtras() {
        Intent intent = getIntent();
        examId = intent.getStringExtra(EXTRA_ID);
    }

    private void bindViews() {
        totalNumView = (TextView) findViewById(R.id.exam_info_details_totalNumView);
        failedNumView = (TextView) findViewById(R.id.exam_info_details_failedNumView);
        noWatchNumView = (TextView) findViewById(R.id.exam_info_details_noWatchNumView);
        passNumView = (TextView) findViewById(R.id.exam_info_details_passNumView);
        listView = (ListView) findViewById(R.id.exam_info_details_listView);
        contentLayout = findViewById(R.id.exam_info_details_contentLayout);
        retryLayout = findViewById(R.id.exam_info_details_retryLayout);
    }

    private void setupViews() {
        initTitleBar();
        setTitleText("学员列表");
        // Retry repeats the full request; because success clears infoList before refilling it,
        // several retries still show each student once.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStudents();
            }
        });

        adapter = new BaseAdapter() {

            LayoutInflater inflater = getLayoutInflater();
            @Override
            public int getCount() {
                return infoList.size();
            }

            @Override
            public Object getItem(int position) {
                return infoList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, since rows carry no stable id of their own.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled row keeps its inflated layout and gets only new data, so every field
                // set below must be set on each call.
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.item_exam_info_details_stu,parent,false);
                }

                ExamInfoDetails.DataBean.InfoBean bean = infoList.get(position);
                // Child views are looked up through the holder fetched for this row view instead
                // of calling findViewById directly.
                ViewHolder holder1 = ViewHolderFactory.getHolder(convertView);
                ImageView avatarView = (ImageView) holder1.findView(convertView, R.id.item_exam_info_details_stu_avatarView);
                TextView nameView = (TextView) holder1.findView(convertView, R.id.item_exam_info_details_stu_nameView);
                TextView levelView = (TextView) holder1.findView(convertView, R.id.item_exam_info_details_stu_levelView);
                TextView statusView = (TextView) holder1.findView(convertView, R.id.item_exam_info_details_stu_statusView);
                ImageDisplayHelper.displayStretchedImage(ExamInfoDetailsActivity.this,avatarView,bean.getAvatar());
                nameView.setText(bean.getName());
                levelView.setText(bean.getLevel());
                statusView.setText(bean.getStaus());
                // The colour comes from the status text. A text containing "通过" but neither "不"
                // nor "未" gets the first colour. Otherwise a text containing "审核" gets the second,
                // and this check comes before the negation check, so "未审核" gets the second colour.
                // A text matching none of these keeps the colour the recycled view last had. A
                // null status throws in contains and is caught here.
                try {
                    if(bean.getStaus().contains("通过") && !bean.getStaus().contains("不") && !bean.getStaus().contains("未")){
                            statusView.setTextColor(Color.parseColor("#67983A"));
                    }else if(bean.getStaus().contains("审核")){
                        statusView.setTextColor(Color.parseColor("#6B6B6B"));
                    }else if(bean.getStaus().contains("不") || bean.getStaus().contains("未")){
                        statusView.setTextColor(Color.parseColor("#FC091B"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return convertView;
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadStudents() {

        // The key and value arrays are parallel, so examId pairs with "iden" and the uid with
        // "uid"; TAG is what onDestroy uses to cancel this request.
        HttpUtils.request(this,
                1,
                "http://www.sportsclub.example/clientapi/postStudentExamlist.php",
                TAG,
                ExamInfoDetails.class,
                new String[]{"iden","uid"},
                new String[]{examId,UserUtils.getUid(getApplicationContext())},
                new HttpUtils.ResponseCallback<ExamInfoDetails>() {

                    // Created in onStart and dismissed in onFinish, so onFinish depends on onStart
                    // having run first on this same callback object.
                    Dialog dialog;

                    @Override
                    public void onStart() {
                        dialog = showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(ExamInfoDetails response) {
                        // The counters are written before the row list is checked, so the totals
                        // still show when no rows come back.
                        if(response.isOK()){
                            contentLayout.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);

                            ExamInfoDetails.DataBean data = response.getData();
                            // Appending an empty string turns the count into text whatever its
                            // type, so setText takes it as text.
                            totalNumView.setText(data.getNum()+"");
                            passNumView.setText("通过："+data.getPass());
                            failedNumView.setText("未通过："+data.getNopass());
                            noWatchNumView.setText("未审核："+data.getNoexamine());
                            // A null or empty info list only raises a toast; infoList and the rows
                            // on screen stay as they were.
                            if(data.getInfo() == null || data.getInfo().size() == 0)
                                showToast("没有学员数据返回");
                            else{
                                infoList.clear();
                                infoList.addAll(data.getInfo());
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            showToast(response.getMsg().getText());
                            showError();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showError();
                    }

                    // Swaps the content area for the retry layout; the success branch does the
                    // reverse swap, so a later good response brings the list back.
                    private void showError() {
                        contentLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }
                });

    }

    @Override
    public View getContentView() {
        // Returns null because this screen sets its layout through setContentView in onCreate
        // instead.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with TAG that were started with this activity.
        HttpUtils.cancel(this,TAG);
    }
}
