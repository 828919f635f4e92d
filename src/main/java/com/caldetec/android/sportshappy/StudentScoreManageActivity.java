/*
 * Shows the current user's point total and a list of goods that can be exchanged for points,
 * loaded from the server in one request. onCreate binds the views, builds the adapter over
 * records, attaches the click and refresh listeners, and then starts a refresh; the refresh
 * listener is what calls loadGoods. The loadGoods callback replaces records, redraws the list and
 * stores the total in points. onActivityResult later lowers that total by an amount returned in
 * the result intent. Tapping a row opens that good's details, and the two buttons open the ranking
 * and the exchange history.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.StudentScoreGood;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreManageActivity extends BaseActivity {

    private static final String TAG = "StudentScoreManageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_manage);
        // Binding has to come before initRecyclerView and initListeners, which use the bound
        // fields; without it those fields would be null.
        ButterKnife.bind(this);
        initRecyclerView();
        initListeners();
        initTitleBar();
        setTitleText("积分管理");
        // The refresh listener that calls loadGoods is attached in initListeners, so it is already
        // in place when the refresh starts here.
        recyclerView.startRefresh();
    }

    @BindView(R.id.score_manage_rankView)
    Button rankBtn;
    @BindView(R.id.score_manage_history)
    Button historyBtn;

    @BindView(R.id.score_manage_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.score_manage_refreshLayout)
    XSwipeRefreshLayout refreshLayout;

    private BaseRecyclerAdapter<XViewHolder> adapter;
    /**
     * The adapter's backing list, indexed directly by row position; it is only ever replaced as a
     * whole after a successful load.
     */
    private List<StudentScoreGood.DataBean.ShangpinliebiaoBean> records = new ArrayList<>();
    /**
     * The total parsed from the last successful load; it stays 0 until then, and keeps its
     * previous value if parsing fails.
     */
    private int points = 0;

    private void initRecyclerView() {
        recyclerView.setRefreshLayout(refreshLayout);

        // All goods arrive in one response, so paging is switched off.
        recyclerView.disableLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Placeholder text until a successful load writes the real total.
        rankBtn.setText("积分 --");

        adapter = new BaseRecyclerAdapter<XViewHolder>(this) {
            @Override
            public XViewHolder onCreateViewHolder2(final ViewGroup parent, int viewType) {
                XViewHolder holder = new XViewHolder(getLayoutInflater().inflate(R.layout.item_good, parent, false));
                return holder;
            }

            @Override
            public void onBindViewHolder2(XViewHolder holder, int position) {
                // item is final because the click listener below captures it; each bind sets a new
                // listener, so a recycled holder opens the good it now shows.
                final StudentScoreGood.DataBean.ShangpinliebiaoBean item = records.get(position);
                holder.nameView.setText(item.getName());
                holder.scoreView.setText("所需积分：" + item.getXupo());
                // The exchange count goes in through %s, so it appears as the server sends it; for
                // example, 12 becomes "12人已兑换".
                holder.exchangeNumView.setText(String.format("%s人已兑换", item.getDuihuannum()));
                ImageDisplayHelper.displayImage(StudentScoreManageActivity.this, holder.imgView, item.getImg());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGoodDetails(item.getShangid());
                    }
                });
            }

            @Override
            public int getDataCount() {
                // The count is read from records, so any change to that list must be followed by
                // notifyDataSetChanged to keep the view in step.
                return records.size();
            }
        };
        // The RecyclerView is given the inner adapter that BaseRecyclerAdapter exposes, not the
        // wrapper object.
        recyclerView.setAdapter(adapter.getAdapter());
    }

    class XViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_good_imgView)
        ImageView imgView;
        @BindView(R.id.item_good_nameView)
        TextView nameView;
        @BindView(R.id.item_good_scoreView)
        TextView scoreView;
        @BindView(R.id.item_good_leftView)
        TextView exchangeNumView;

        public XViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void openGoodDetails(String goodId) {
        StudentGoodDetailsActivity.start(this, goodId);
    }

    private void initListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons and tells them apart by view id; any other id
                // does nothing.
                switch (view.getId()) {
                    case R.id.score_manage_rankView:
                        openRank();
                        break;
                    case R.id.score_manage_history:
                        openExchangeRecords();
                        break;
                }
            }
        };
        rankBtn.setOnClickListener(clickListener);
        historyBtn.setOnClickListener(clickListener);
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGoods();
            }
        });
    }

    private void loadGoods() {
        HttpUtils.request(this, 1,
                "http://www.scoreapp.example/clientapi/postgoodslist.php", TAG,
                StudentScoreGood.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<StudentScoreGood>() {
                    @Override
                    public void onStart() {
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(StudentScoreGood studentScoreGood) {
                        if (studentScoreGood.isOK()) {
                            // Clearing before addAll replaces the old goods instead of appending,
                            // so repeated refreshes don't duplicate rows.
                            records.clear();
                            records.addAll(studentScoreGood.getData().getShangpinliebiao());
                            adapter.getAdapter().notifyDataSetChanged();
                            // The button shows the server's points string as received, even when
                            // it does not parse as a number.
                            rankBtn.setText("积分 " + studentScoreGood.getData().getPoints());
                            try {
                                // For example, "350" sets points to 350; a value like "abc"
                                // throws, the exception is swallowed, and points keeps its old
                                // value.
                                points = Integer.parseInt(studentScoreGood.getData().getPoints());
                            } catch (Exception e) {
                            }
                        } else {
                            // A response that is not OK leaves records and the list untouched and
                            // only shows the server's message text.
                            showToast(studentScoreGood.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onFinish() {
                        // If no goods are held once the request is finished, an empty view is put
                        // on the list; the refresh indicator is stopped in every case.
                        if (records.isEmpty())
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, StudentScoreManageActivity.this);
                        recyclerView.stopRefresh();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    private void openRank() {
        startActivity(new Intent(this, StudentScoreRankActivity.class));
    }

    private void openExchangeRecords() {
        startActivity(new Intent(this, StudentScoreExchangeRecordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and a data intent are handled, and requestCode is not
        // checked.
        if (resultCode == RESULT_OK && data != null) {
            // Deduct the points spent on an exchange from the shown total
            String num = data.getStringExtra("num");
            // No deduction is made while points is 0. For example, with points 350 and num "50",
            // points becomes 300 and the button reads "积分 300". If num does not parse, points
            // stays the same but the text is still rewritten.
            if (points != 0) {
                try {
                    points = points - Integer.parseInt(num);
                } catch (Exception e) {
                }
                rankBtn.setText("积分 " + points);
            }
        }
    }

    @Override
    public View getContentView() {
        // Returns null; this screen's layout is set through setContentView in onCreate.
        return null;
    }
}
