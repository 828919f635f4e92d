/*
 * Shows the current user's score exchange records in a pull-to-refresh list and lets pending
 * records be completed or cancelled. onCreate binds the views, sets up the adapter and the refresh
 * listener, then starts a refresh. The refresh posts the user id and replaces the shared records
 * list with the server's data. Each row reads its record from that list. A pending row's buttons
 * ask for confirmation and then post the decision with the record's id. On success the status is
 * changed in place and only that row is redrawn.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ScoreExchangeRecord;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class ScoreExchangeRecordActivity extends BaseActivity {
    private static final String TAG = "ScoreExchangeRecordActivity";
    /**
     * Wraps the real RecyclerView adapter: the list view and all notify calls use
     * adapter.getAdapter(), not this object.
     */
    BaseRecyclerAdapter<XViewHolder> adapter;
    @BindView(R.id.score_exchange_record_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.score_exchange_record_refreshLayout)
    XSwipeRefreshLayout refreshLayout;
    /**
     * Single backing list for the adapter. A refresh replaces its contents, and an action changes
     * the status of its items. Count and binding therefore always read its current state.
     */
    List<ScoreExchangeRecord.DataBean> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_exchange_record);
        // Binding must come before initRecycler and initRefresh, which dereference recyclerView
        // and refreshLayout.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleText("兑换记录");

        initRecycler();
        initRefresh();
        // Called after both init methods, so the adapter and the refresh listener are already in
        // place.
        recyclerView.startRefresh();
    }

    private void initRecycler() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<XViewHolder>(this) {
            @Override
            public int getDataCount() {
                return records.size();
            }

            @Override
            public XViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params, while leaving the attaching to the RecyclerView.
                return new XViewHolder(getLayoutInflater().inflate(R.layout.item_score_exchange, parent, false));
            }

            @Override
            public void onBindViewHolder2(XViewHolder holder, final int i) {
                final ScoreExchangeRecord.DataBean bean = records.get(i);
                holder.nameView.setText(bean.getShangpinname());
                // For example, a record worth 300 points shows as "300积分".
                holder.needView.setText(bean.getPoints() + "积分");
                holder.timeView.setText(bean.getTime());
                holder.userView.setText(bean.getStuname());
                holder.classView.setText(bean.getClaname());
                // status "1" is completed, "2" is cancelled, anything else still awaits handling
                if (bean.getStatus().equals("1") || bean.getStatus().equals("2")) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.handleLayout.setVisibility(View.GONE);
                    holder.statusView.setText(bean.getStatus().equals("1") ? "已完成" : "已取消");
                } else {
                    // Both branches set both visibilities, so a recycled holder never keeps the
                    // other state's views. Listeners are replaced on every bind, and each one
                    // captures this row's bean and position i.
                    holder.handleLayout.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                    holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActionClick(false, bean, i);
                        }
                    });
                    holder.completeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActionClick(true, bean, i);
                        }
                    });
                }
            }

            // Posts isdui as "1" to complete or "0" to cancel, together with the record's
            // duihuanid. On success the local status written is "1" for complete or "2" for
            // cancel, which are the values the bind rule treats as finished.
            final void onActionClick(final boolean isComplete, final ScoreExchangeRecord.DataBean bean, final int i) {
                DialogUtil.showConfirmDialog(ScoreExchangeRecordActivity.this,
                        String.format("确定%s兑换吗？", isComplete ? "完成" : "取消"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpUtils.request(ScoreExchangeRecordActivity.this,
                                        1,
                                        "http://www.sample-host.example/clientapi/postcancleorcom.php",
                                        TAG,
                                        BaseBean.class,
                                        new String[]{"uid", "isdui", "duihuanid"},
                                        new String[]{UserUtils.getUid(ScoreExchangeRecordActivity.this), isComplete ? "1" : "0", bean.getDuihuanid()},
                                        new HttpUtils.ResponseCallback<BaseBean>() {
                                            // Kept across callbacks so that onFinish can close the
                                            // loading dialog opened in onStart.
                                            Dialog progressDialog = null;

                                            @Override
                                            public void onStart() {
                                                progressDialog = showLoadingDialog(TAG, true, true);
                                            }

                                            @Override
                                            public void onSuccess(BaseBean response) {
                                                // When isOK is false the server's message text is
                                                // shown and the record's status is left unchanged.
                                                if (response.isOK()) {
                                                    showToast("操作成功");
                                                    // Changing the bean in place and notifying only
                                                    // position i rebinds that one row into its finished
                                                    // state and hides its buttons. For example,
                                                    // completing the record at position 2 sets its
                                                    // status to "1", and the row then shows "已完成".
                                                    bean.setStatus(isComplete ? "1" : "2");
                                                    adapter.getAdapter().notifyItemChanged(i);
                                                } else
                                                    showToast(response.getMsg().getText());
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                showToast("操作失败，请检查网络后重试");
                                            }

                                            @Override
                                            public void onFinish() {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                        }, null);
            }
        };
        // Load-more is turned off because requestRecords sends no paging parameters, only the user
        // id.
        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.disableLoadMore();
    }

    private void initRefresh() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRecords();
            }
        });
    }

    /**
     * Posts only the user id, so each refresh fetches the user's whole record list in one
     * response.
     */
    private void requestRecords() {
        HttpUtils.request(
                this,
                1,
                "http://www.sample-host.example/clientapi/postduihuanjilu.php",
                TAG,
                ScoreExchangeRecord.class,
                new String[]{"uid"},
                new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<ScoreExchangeRecord>() {
                    @Override
                    public void onStart() {
                        // Removes any header views left over from a previous load before the new
                        // load starts.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(ScoreExchangeRecord response) {
                        if (response.isOK()) {
                            // Clearing and then adding keeps the same list object that the
                            // adapter's count and bind methods read.
                            records.clear();
                            records.addAll(response.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else
                            showToast(response.getMsg().getText());
                    }

                    @Override
                    public void onFailure(String error) {

                    }

                    @Override
                    public void onFinish() {
                        // Stops the refresh indicator. The empty view is then added only if the
                        // list holds no records, for example when the server returned zero records
                        // or no load has succeeded yet.
                        recyclerView.stopRefresh();
                        if (records.isEmpty()) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, ScoreExchangeRecordActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Row holder whose fields are filled by ButterKnife.bind in the constructor, so every view is
     * set once the holder exists.
     */
    class XViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_score_exchange_name)
        TextView nameView;
        @BindView(R.id.item_score_exchange_need)
        TextView needView;
        @BindView(R.id.item_score_exchange_time)
        TextView timeView;
        @BindView(R.id.item_score_exchange_user)
        TextView userView;
        @BindView(R.id.item_score_exchange_class)
        TextView classView;
        @BindView(R.id.item_score_exchange_statusView)
        TextView statusView;
        @BindView(R.id.item_score_exchange_handleLayout)
        LinearLayout handleLayout;
        @BindView(R.id.item_score_exchange_complete)
        Button completeBtn;
        @BindView(R.id.item_score_exchange_cancel)
        Button cancelBtn;

        public XViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
