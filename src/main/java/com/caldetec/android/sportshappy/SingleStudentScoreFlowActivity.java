/*
 * Shows one student's points history. It reads the student id and name from the launching intent
 * and binds the header views. On each pull-to-refresh it posts the current user id and the student
 * id to a points endpoint. A successful reply replaces the shared records list, refreshes the
 * adapter, and fills the total and available point views. The adapter reads that same list for its
 * count and rows. onCreate must call readIntentExtras before setupRecyclerView, because
 * setupRecyclerView prints the name. The refresh listener must be set before startRefresh so that
 * a refresh reaches loadScores.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.SingleStudentScoreFlow;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生积分流水
 */

public class SingleStudentScoreFlowActivity extends BaseActivity {
    /**
     * start writes both keys and readIntentExtras reads them, so the two must stay identical for
     * the id and name to arrive.
     */
    public static final String EXTRA_STUDENT_ID = "student_id";
    public static final String EXTRA_STUDENT_NAME = "student_name";
    private static final String TAG = "SingleStudentScoreFlowActivity";

    @BindView(R.id.single_student_score_flow_name) TextView nameView;
    @BindView(R.id.single_student_score_flow_all) TextView allScoreView;
    @BindView(R.id.single_student_score_flow_avaliable) TextView avaliableScoreView;
    @BindView(R.id.single_student_score_flow_recyclerView) XRecyclerView recyclerView;
    @BindView(R.id.single_student_score_flow_refreshLayout) XSwipeRefreshLayout refreshLayout;

    private String studentName;
    private String studentId;
    /**
     * Only onSuccess rewrites this list, and it clears it before adding, so each refresh replaces
     * the rows instead of appending to them.
     */
    private List<SingleStudentScoreFlow.DataBean.RecordBean> records = new ArrayList<>();
    private BaseRecyclerAdapter<FlowViewHolder> adapter;

    /**
     * The id is later sent as the stuid parameter, and the name is shown in the header.
     */
    public static void start(Activity activity, String studentId, String studentName) {
        Intent intent = new Intent(activity, SingleStudentScoreFlowActivity.class);
        intent.putExtra(EXTRA_STUDENT_ID, studentId);
        intent.putExtra(EXTRA_STUDENT_NAME, studentName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_student_score_flow);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleText("积分记录");
        readIntentExtras();
        setupRecyclerView();
        setupRefreshListener();
        recyclerView.startRefresh();
    }

    @Override
    public View getContentView() {
        // Returns null because the layout is set directly with setContentView in onCreate.
        return null;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        studentName = intent.getStringExtra(EXTRA_STUDENT_NAME);
        studentId = intent.getStringExtra(EXTRA_STUDENT_ID);
    }

    private void setupRecyclerView() {
        // If the name extra is absent, Java string concatenation shows the text "null" after the
        // prefix.
        nameView.setText("学员："+studentName);
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(SingleStudentScoreFlowActivity.this));
        adapter = new BaseRecyclerAdapter<FlowViewHolder>(this) {
            @Override
            public FlowViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return new FlowViewHolder(getLayoutInflater().inflate(R.layout.item_score_flow, parent, false));
            }

            @Override
            public void onBindViewHolder2(FlowViewHolder holder, int position) {
                SingleStudentScoreFlow.DataBean.RecordBean record = records.get(position);
                holder.timeView.setText(record.getTime());
                holder.msgView.setText("备注内容："+record.getBeizhu());
                // Example: addtype "1" with poin 5 builds the format "%s5", which yields "+5" in
                // blue. Any other addtype yields "-5" in red. getAddtype() must not return null,
                // since equals is called on it.
                holder.numView.setText(String.format("%s"+record.getPoin(), record.getAddtype().equals("1") ? "+" : "-"));
                holder.numView.setTextColor(record.getAddtype().equals("1") ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.red));
                holder.typeView.setText(record.getPointstype());
            }

            @Override
            public int getDataCount() {
                return records.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        // Only refresh is enabled; every request sends no paging parameters and replaces the full
        // list.
        recyclerView.disableLoadMore();
    }

    private void setupRefreshListener() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScores();
            }
        });
    }

    private void loadScores() {
        // The two arrays are parallel, so each name pairs with the value at the same index. uid
        // comes from the logged-in user and stuid from the intent.
        HttpUtils.request(this, 1, "http://api.example/clientapi/postmanpointjilu.php", TAG, SingleStudentScoreFlow.class,
                new String[]{"uid", "stuid"}, new String[]{UserUtils.getUid(this), studentId}, new HttpUtils.ResponseCallback<SingleStudentScoreFlow>() {
                    @Override
                    public void onStart() {
                        // Header views are removed at the start of every request, before any
                        // result is known.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(SingleStudentScoreFlow result) {
                        // A reply that is not OK leaves the previous records and point totals
                        // unchanged and only shows the server's message text.
                        if (result.isOK()) {
                            records.clear();
                            records.addAll(result.getData().getRecord());
                            adapter.getAdapter().notifyDataSetChanged();
                            allScoreView.setText(result.getData().getAllpoints());
                            avaliableScoreView.setText("可用积分："+result.getData().getUsepoints());
                        } else {
                            showToast(result.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }

                    @Override
                    public void onFinish() {
                        // Stops the refresh indicator. If the list is still empty after this
                        // request, it installs the empty-state view; a list that already has rows
                        // stays visible.
                        recyclerView.stopRefresh();
                        if (records.isEmpty()) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, SingleStudentScoreFlowActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * A non-static inner holder: ButterKnife fills its four annotated fields from the item view
     * when it is constructed.
     */
    class FlowViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_score_flow_time) TextView timeView;
        @BindView(R.id.item_score_flow_msg) TextView msgView;
        @BindView(R.id.item_score_flow_num) TextView numView;
        @BindView(R.id.item_score_flow_type) TextView typeView;

        public FlowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
