/*
 * Shows the current user's score exchange records as a read-only list with pull-to-refresh.
 * onCreate ties an XRecyclerView to its refresh layout, binds rows from the records list and
 * disables load-more. It then starts a refresh, and the refresh listener is what calls
 * loadRecords. Each load first clears header views and replaces the records on success. In
 * onFinish it stops the refresh indicator and adds an empty view when no record is held. Rows
 * reuse the exchange item layout but hide its handling controls, so no status can be changed here.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.ScoreExchangeRecord;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 学员自己的积分兑换记录：只查看状态，完成/取消由老师在 ScoreExchangeRecordActivity 操作
 */
public class StudentScoreExchangeRecordActivity extends BaseActivity {
    private static final String TAG = "StudentScoreExchangeRecordActivity";
    private View rootView;
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<RecyclerView.ViewHolder> adapter;
    /**
     * Backing list for the adapter. It is replaced whole on each successful load and kept as it
     * was on failure.
     */
    private List<ScoreExchangeRecord.DataBean> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.score_exchange_record, null);
        setContentView(rootView);
        initTitleBar();
        setTitleText("兑换记录");
        recyclerView = (XRecyclerView) findViewById(R.id.score_exchange_record_recyclerView);
        recyclerView.setRefreshLayout((XSwipeRefreshLayout) findViewById(R.id.score_exchange_record_refreshLayout));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // BaseRecyclerAdapter wraps the adapter the list uses. The list receives it through
        // getAdapter, and change notifications must also go through getAdapter.
        adapter = new BaseRecyclerAdapter<RecyclerView.ViewHolder>(this) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_score_exchange, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                // position indexes records directly, so getDataCount must report records.size().
                ScoreExchangeRecord.DataBean bean = records.get(position);
                ((TextView) view.findViewById(R.id.item_score_exchange_name)).setText(bean.getShangpinname());
                ((TextView) view.findViewById(R.id.item_score_exchange_need)).setText(bean.getPoints() + "积分");
                ((TextView) view.findViewById(R.id.item_score_exchange_time)).setText(bean.getTime());
                ((TextView) view.findViewById(R.id.item_score_exchange_user)).setText(bean.getStuname());
                ((TextView) view.findViewById(R.id.item_score_exchange_class)).setText(bean.getClaname());
                // "1" 已完成，"2" 已取消，其他为等待老师处理
                ((TextView) view.findViewById(R.id.item_score_exchange_statusView)).setText(
                        bean.getStatus().equals("1") ? "已完成" : bean.getStatus().equals("2") ? "已取消" : "未完成");
                // The handling controls in the shared item layout are hidden on every bind, so
                // recycled rows never show them.
                view.findViewById(R.id.item_score_exchange_handleLayout).setVisibility(View.GONE);
            }

            @Override
            public int getDataCount() {
                return records.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        // The request carries only the uid and no paging values, so one load returns the whole
        // list the server sends.
        recyclerView.disableLoadMore();
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        // onCreate never calls loadRecords directly; only the refresh listener calls it.
        recyclerView.startRefresh();
    }

    private void loadRecords() {
        HttpUtils.request(this, 1,
                "http://www.scoreapp.example/clientapi/postduihuanjilu.php", TAG,
                ScoreExchangeRecord.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<ScoreExchangeRecord>() {
                    @Override
                    public void onStart() {
                        // Clears header views left from a previous load before the new one runs.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(ScoreExchangeRecord response) {
                        if (response.isOK()) {
                            records.clear();
                            records.addAll(response.getData());
                            // Notifies the wrapped adapter, since that is the one attached to the
                            // list.
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("获取兑换记录失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        recyclerView.stopRefresh();
                        // Runs after success or failure alike, so an empty reply or a failed first
                        // load both get the empty view once the indicator stops.
                        if (records.isEmpty()) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, StudentScoreExchangeRecordActivity.this);
                        }
                    }
                });
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
