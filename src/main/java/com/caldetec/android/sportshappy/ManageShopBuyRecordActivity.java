/*
 * Lists shop purchase records for the current user and lets pending orders be cancelled or
 * completed. onCreate binds the views, sets up the list and starts a refresh, and that refresh
 * fetches the records into the shared records list the adapter draws from. Each row shows the
 * order details; a pending row shows cancel and complete buttons. Each button asks for
 * confirmation, then posts a new status for that order. On success the row's own bean gets its new
 * status and the list redraws, which swaps the buttons for a status label.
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
import com.caldetec.android.sportshappy.entry.ManageShopRecordBean;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class ManageShopBuyRecordActivity extends BaseActivity {

    private static final String TAG = "ManageShopBuyRecordActivity";

    @Override
    public View getContentView() {
        // Returns null; the layout is set with setContentView in onCreate.
        return null;
    }

    @BindView(R.id.score_exchange_record_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.score_exchange_record_refreshLayout)
    XSwipeRefreshLayout refreshLayout;

    /**
     * Shared by the adapter and loadRecords: bindItem reads rows by position, getDataCount returns
     * its size, and only a successful load replaces its contents.
     */
    List<ManageShopRecordBean.DataBean> records = new ArrayList<>();
    BaseRecyclerAdapter<XViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_buy_record);
        // Binding must come after setContentView so the annotated recyclerView and refreshLayout
        // can be found in the loaded layout.
        ButterKnife.bind(this);
        setTitleText("购买记录");
        initTitleBar();
        initRecyclerView();
        bindListeners();
        // Runs last, after bindListeners has attached the refresh listener that calls loadRecords.
        recyclerView.startRefresh();
    }

    private void initRecyclerView() {
        // The swipe layout is linked to the list so that the list's startRefresh and stopRefresh
        // calls can drive the spinner.
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<XViewHolder>(this) {
            @Override
            public XViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return createViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder2(XViewHolder holder, int position) {
                // The cast only narrows to the holder type this adapter is built for; all binding
                // work happens in bindItem.
                bindItem((XViewHolder) holder, position);
            }

            public XViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Inflates with attachToRoot false: the RecyclerView adds the row itself, and
                // parent only supplies the layout params.
                return new XViewHolder(getLayoutInflater().inflate(R.layout.item_manage_shop_buy_record, parent, false));
            }

            public void bindItem(XViewHolder holder, int position) {
                // The bean is final so that the click listeners and request callbacks below can
                // read and update it after this method returns.
                final ManageShopRecordBean.DataBean bean = records.get(position);
                holder.nameView.setText(bean.getName());
                // Shows the price with the yuan suffix; a price of 30 displays as "30元".
                holder.needView.setText(bean.getPrice() + "元");
                holder.timeView.setText(bean.getTime());
                holder.stuView.setText(bean.getStu());
                holder.classView.setText(bean.getClassname());
                holder.timeLableView.setText("购买时间：");

                String status = bean.getStatus();
                // Pending orders ("0") show the cancel/complete buttons instead of a status label.
                if (status.equals("0")) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.handleLayout.setVisibility(View.VISIBLE);
                    // Cancel posts statusid "0", but on success the bean becomes "2", the
                    // cancelled state used by this method; the server code and the local code
                    // differ.
                    holder.cacelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.createConfirmDialog(ManageShopBuyRecordActivity.this, "确定取消订单吗？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HttpUtils.request(ManageShopBuyRecordActivity.this,
                                                    1,
                                                    "http://api.sportsclub.example/clientapi/postWeiShopStatus.php",
                                                    TAG,
                                                    BaseBean.class, new String[]{"uid", "shoporderid", "statusid"},
                                                    new String[]{UserUtils.getUid(ManageShopBuyRecordActivity.this), bean.getShoporderid(), "0"},
                                                    new HttpUtils.ResponseCallback<BaseBean>() {
                                                        private Dialog progressDialog;

                                                        @Override
                                                        public void onStart() {
                                                            // Creates the dialog that onFinish dismisses, so
                                                            // this relies on onStart running before onFinish for
                                                            // each request.
                                                            progressDialog = showLoadingDialog(TAG);
                                                        }

                                                        @Override
                                                        public void onSuccess(BaseBean baseBean) {
                                                            if (baseBean.isOK()) {
                                                                showToast("操作成功");
                                                                // Changes only this bean; after the redraw the row
                                                                // takes the "2" branch, which hides the buttons and
                                                                // shows the cancelled label, with no reload.
                                                                bean.setStatus("2");
                                                                adapter.getAdapter().notifyDataSetChanged();
                                                            } else {
                                                                // A reply that is not OK leaves the bean unchanged
                                                                // and shows the message the server sent.
                                                                showToast(baseBean.getMsg().getText());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String errorMsg) {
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
                                    },
                                    null).show();
                        }
                    });
                    // Complete posts statusid "1" and, on success, sets the bean to "1", so here
                    // the server code and the local code match.
                    holder.completeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.createConfirmDialog(ManageShopBuyRecordActivity.this, "确定发送商品吗？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HttpUtils.request(ManageShopBuyRecordActivity.this,
                                                    1,
                                                    "http://api.sportsclub.example/clientapi/postWeiShopStatus.php",
                                                    TAG,
                                                    BaseBean.class, new String[]{"uid", "shoporderid", "statusid"},
                                                    new String[]{UserUtils.getUid(ManageShopBuyRecordActivity.this), bean.getShoporderid(), "1"},
                                                    new HttpUtils.ResponseCallback<BaseBean>() {
                                                        private Dialog progressDialog;

                                                        @Override
                                                        public void onStart() {
                                                            progressDialog = showLoadingDialog(TAG);
                                                        }

                                                        @Override
                                                        public void onSuccess(BaseBean baseBean) {
                                                            if (baseBean.isOK()) {
                                                                showToast("操作成功");
                                                                // After the redraw this row goes through the "1"
                                                                // branch and shows the completed label in place of
                                                                // the buttons.
                                                                bean.setStatus("1");
                                                                adapter.getAdapter().notifyDataSetChanged();
                                                            } else {
                                                                showToast(baseBean.getMsg().getText());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String errorMsg) {
                                                            showToast("操作失败，请检查网络后重试");
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            // Dismisses the dialog from onStart, after both
                                                            // success and failure.
                                                            progressDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onCancel() {

                                                        }
                                                    });
                                        }
                                    },
                                    null).show();
                        }
                    });
                } else if (status.equals("1")) {
                    // Completed and cancelled rows hide the button row and show the label, because
                    // a recycled holder may still have the pending row's layout.
                    holder.statusView.setText("已完成");
                    holder.handleLayout.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.VISIBLE);
                } else if (status.equals("2")) {
                    holder.statusView.setText("已取消");
                    holder.handleLayout.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.VISIBLE);
                }

                // Sets the label text again for every status: "0" gets the in-progress text,
                // though its label is hidden, and any other value shows the raw status string.
                switch (status) {
                    case "2":
                        status = "已取消";
                        break;
                    case "1":
                        status = "已完成";
                        break;
                    case "0":
                        status = "处理中";
                        break;
                }
                holder.statusView.setText(status);
            }

            @Override
            public int getDataCount() {
                return records.size();
            }
        };
        // The list takes the wrapped RecyclerView.Adapter; every refresh above calls
        // notifyDataSetChanged on that same object.
        recyclerView.setAdapter(adapter.getAdapter());
        // Records arrive in one request, so load-more is turned off and only pull-to-refresh
        // reloads the list.
        recyclerView.disableLoadMore();
    }

    private void bindListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull, and the startRefresh in onCreate, reloads the whole list.
                loadRecords();
            }
        });
    }

    private void loadRecords() {
        HttpUtils.request(this,
                1,
                "http://api.sportsclub.example/clientapi/postWeiShopPayList.php",
                TAG,
                ManageShopRecordBean.class, new String[]{"uid"},
                new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<ManageShopRecordBean>() {
                    @Override
                    public void onStart() {
                        // Removes any header views before each load.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(ManageShopRecordBean manageShopRecordBean) {
                        if (manageShopRecordBean.isOK()) {
                            // The list is cleared only when the reply is OK; on an error reply or
                            // a failure, the records already shown stay.
                            records.clear();
                            records.addAll(manageShopRecordBean.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            showToast(manageShopRecordBean.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onFinish() {
                        // Runs whatever the outcome: stops the refresh spinner and, when no
                        // records are held, sets the empty view on the list.
                        recyclerView.stopRefresh();
                        if (records.isEmpty()) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView,
                                    ManageShopBuyRecordActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * An inner class, so bindItem and the click handlers can reach the activity; each field is
     * filled from the row view by the annotation on it.
     */
    class XViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_manage_shop_buy_record_timeLabel)
        TextView timeLableView;
        @BindView(R.id.item_manage_shop_buy_record_name)
        TextView nameView;
        @BindView(R.id.item_manage_shop_buy_record_need)
        TextView needView;
        @BindView(R.id.item_manage_shop_buy_record_time)
        TextView timeView;
        @BindView(R.id.item_manage_shop_buy_record_user)
        TextView stuView;
        @BindView(R.id.item_manage_shop_buy_record_class)
        TextView classView;
        @BindView(R.id.item_manage_shop_buy_record_statusView)
        TextView statusView;
        @BindView(R.id.item_manage_shop_buy_record_cancel)
        Button cacelBtn;
        @BindView(R.id.item_manage_shop_buy_record_complete)
        Button completeBtn;
        @BindView(R.id.item_manage_shop_buy_record_handleLayout)
        LinearLayout handleLayout;

        public XViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from this row's view when the holder is created, so
            // bindItem can use them straight away.
            ButterKnife.bind(this, itemView);
        }
    }
}
