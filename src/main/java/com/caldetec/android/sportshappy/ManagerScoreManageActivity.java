/*
 * Lists the goods fetched for the current user, each row showing stock, points value and an
 * unfinished count, in a pull-to-refresh list, with buttons to the points rank and exchange
 * history screens. onCreate binds the views, builds an adapter that reads the shared goods list,
 * registers the refresh and button listeners and then starts a refresh. Each refresh runs
 * loadGoods, whose success callback replaces the contents of goods and notifies the adapter.
 * Tapping a row opens the details screen for that good's shangid.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.ScoreGood;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class ManagerScoreManageActivity extends BaseActivity {

    private static final String TAG = "ManagerScoreManageActivity";

    @BindView(R.id.score_manage_rankView)
    Button rankView;
    @BindView(R.id.score_manage_history)
    Button historyView;
    @BindView(R.id.score_manage_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.score_manage_refreshLayout)
    XSwipeRefreshLayout refreshLayout;

    /**
     * Holds the row callbacks below; the RecyclerView is given adapter.getAdapter(), which is also
     * the object notified after goods changes.
     */
    private BaseRecyclerAdapter<GoodViewHolder> adapter;
    /**
     * Single backing list for the rows, read by getDataCount and onBindViewHolder2 and refilled in
     * place by a successful load, so the adapter never works from a separate copy.
     */
    private List<ScoreGood.DataBean> goods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_manage);

        // Must follow setContentView, because the binding searches the window's view hierarchy for
        // these ids.
        ButterKnife.bind(this);

        initTitleBar();
        setTitleText("积分管理");

        // 配置适配器
        setupAdapter();

        // 初始化监听器
        setupListeners();

        // 默认刷新
        recyclerView.startRefresh();
    }

    /**
     * Links the list to the refresh layout, gives it a vertical linear layout and installs an
     * adapter whose row count and contents come from goods.
     */
    private void setupAdapter() {
        // 关联下拉刷新控件
        recyclerView.setRefreshLayout(refreshLayout);
        // 设置竖直方向布局管理
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 适配器
        adapter = new BaseRecyclerAdapter<GoodViewHolder>(this) {

            @Override
            public GoodViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(ManagerScoreManageActivity.this);
                return new GoodViewHolder(
                        inflater.inflate(R.layout.item_good, parent, false));
            }

            @Override
            public void onBindViewHolder2(GoodViewHolder holder, final int position) {
                // The good is captured at bind time, so the click listener set below opens the
                // item this row showed when last bound; rebinding the holder replaces the
                // listener.
                final ScoreGood.DataBean good = goods.get(position);
                holder.nameView.setText(good.getName());
                holder.leftView.setText("库存：" + good.getNum());
                holder.scoreView.setText("积分：" + good.getPoint());
                holder.unfinishedView.setText("未完成：" + good.getNocom());
                ImageDisplayHelper.displayImage(ManagerScoreManageActivity.this, holder.imgView, good.getImg());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGoodDetails(good.getShangid());
                    }
                });
            }

            @Override
            public int getDataCount() {
                return goods.size();
            }

        };
        // 设置适配器
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void openGoodDetails(String shangid) {
        StudentGoodDetailsActivity.start(this, shangid);
    }

    /**
     * One click listener serves both buttons and dispatches on the clicked view's id; a view with
     * any other id does nothing.
     */
    private void setupListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGoods();
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.score_manage_rankView:
                        openRank();
                        break;
                    case R.id.score_manage_history:
                        openHistory();
                        break;
                }
            }
        };
        historyView.setOnClickListener(onClickListener);
        rankView.setOnClickListener(onClickListener);
    }

    private void openHistory() {
        startActivity(new Intent(this, ScoreExchangeRecordActivity.class));
    }

    private void openRank() {
        startActivity(new Intent(this, StudentScoreRankActivity.class));
    }

    /**
     * Posts the current user's uid under the key uid and parses the reply as ScoreGood; goods is
     * only changed when the reply reports success.
     */
    private void loadGoods() {
        final String url = "http://api.example/clientapi/postgoodslist.php";
        HttpUtils.request(
                ManagerScoreManageActivity.this,
                1, url, TAG,
                ScoreGood.class,
                new String[]{"uid"},
                new String[]{UserUtils.getUid(ManagerScoreManageActivity.this)},
                new HttpUtils.ResponseCallback<ScoreGood>() {
                    @Override
                    public void onStart() {
                        // Drops header views left from an earlier load before this one runs.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(ScoreGood scoreGood) {
                        if (scoreGood.isOK()) {
                            // Clear followed by addAll refills the same list instance the adapter
                            // reads instead of swapping in a new list.
                            goods.clear();
                            goods.addAll(scoreGood.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            // On a non-OK reply the previous rows stay in place and only the
                            // reply's message text is toasted.
                            showToast(scoreGood.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }

                    @Override
                    public void onFinish() {
                        // Stops the refresh indicator; the empty view is set only when goods holds
                        // no rows, so rows from an earlier load keep showing after a failed or
                        // non-OK reload.
                        recyclerView.stopRefresh();
                        if (goods.isEmpty()) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, ManagerScoreManageActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * 商品项的ViewHolder
     */
    class GoodViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are package-private because the binding class assigns them directly from the row
         * layout ids.
         */
        @BindView(R.id.item_good_imgView)
        ImageView imgView;
        @BindView(R.id.item_good_nameView)
        TextView nameView;
        @BindView(R.id.item_good_scoreView)
        TextView scoreView;
        @BindView(R.id.item_good_leftView)
        TextView leftView;
        @BindView(R.id.item_good_unfinishedView)
        TextView unfinishedView;

        public GoodViewHolder(View itemView) {
            super(itemView);
            // Fills the five view fields from itemView, so they are set before onBindViewHolder2
            // reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
