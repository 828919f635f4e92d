/*
 * Shows a user's follow-up records in one list split into a recent section and an earlier section,
 * each under its own title row. Records come from a paged server call: pull-to-refresh reloads
 * page 1 and replaces both lists, while load-more appends only earlier records. The adapter maps
 * list positions onto the two title rows and the two backing lists, so weekList's size sets where
 * the second section begins. Load-more stays off until the first successful refresh.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.FollowRecord;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class FollowRecordActivity extends BaseActivity {

    private static final String TAG = "FollowRecordActivity";

    @BindView(R.id.follow_record_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.follow_record_refreshlayout)
    XSwipeRefreshLayout refreshLayout;

    private BaseRecyclerAdapter<RecyclerView.ViewHolder> adapter;

    /**
     * Records for the recent section; filled only on refresh.
     */
    private List<FollowRecord.DataBean.WeekBean> weekList = new ArrayList<>();
    /**
     * Records for the earlier section; a refresh replaces them and load-more appends to them.
     */
    private List<FollowRecord.DataBean.WeekBean> weekAgoList = new ArrayList<>();

    /**
     * Page to request on the next load-more; a refresh resets it, and each successful load
     * advances it.
     */
    private int pageNo = 1;
    private int pageSize = 30;

    /**
     * View types returned by getItemViewType2; the two title types share one layout, and so do the
     * two child types.
     */
    public static final int TYPE_TITLE_THIS_WEEK = 0;
    public static final int TYPE_CHILD_THIS_WEEK = 1;
    public static final int TYPE_TITLE_PAST_WEEK = 2;
    public static final int TYPE_CHILD_PAST_WEEK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here directly, which is why getContentView returns null.
        setContentView(R.layout.follow_record);
        ButterKnife.bind(this);
        setTitleText("跟进记录");
        initTitleBar();
        initViewPager();
        // Builds the adapter; runs after initViewPager, so the list already has its layout manager
        // and refresh layout.
        dismissDialogs();
        initListeners();

        // Runs last, once the adapter and listeners are in place.
        recyclerView.startRefresh();
    }

    @Override
    public View getContentView() {
        return null;
    }

    private void initViewPager() {
        recyclerView.setRefreshLayout(refreshLayout);
        // Load-more starts disabled and is switched on after the first successful refresh.
        recyclerView.disableLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Builds the sectioned adapter. Position 0 is the recent title, 1..weekList.size() are recent
     * records, weekList.size()+1 is the earlier title, and the rest are earlier records.
     */
    private void dismissDialogs() {
        adapter = new BaseRecyclerAdapter<RecyclerView.ViewHolder>(this) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                switch (viewType) {
                    case TYPE_TITLE_THIS_WEEK:
                    case TYPE_TITLE_PAST_WEEK:
                        holder = new TitleViewHolder(getLayoutInflater()
                                .inflate(R.layout.item_follow_record_title, parent, false));
                        break;
                    case TYPE_CHILD_THIS_WEEK:
                    case TYPE_CHILD_PAST_WEEK:
                        holder = new ChildViewHolder(getLayoutInflater()
                                .inflate(R.layout.item_follow_record_child, parent, false));
                        break;
                    default:
                        // Not reached for types from getItemViewType2, which returns only the four
                        // constants.
                        holder = null;
                        break;
                }
                return holder;
            }

            @Override
            public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
                switch (getItemViewType2(position)) {
                    case TYPE_TITLE_THIS_WEEK:
                        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                        titleViewHolder.titleView.setText("近一周");
                        break;
                    case TYPE_TITLE_PAST_WEEK:
                        TitleViewHolder titleViewHolder2 = (TitleViewHolder) holder;
                        titleViewHolder2.titleView.setText("一周以前");
                        break;
                    case TYPE_CHILD_THIS_WEEK: {
                        // Recent records start at position 1, so the index is position - 1.
                        FollowRecord.DataBean.WeekBean weekBean = weekList.get(position - 1);
                        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                        childViewHolder.nameView.setText(weekBean.getName());
                        childViewHolder.timeView.setText(weekBean.getTime());
                        childViewHolder.contentView.setText(weekBean.getCon());
                    }
                    break;
                    case TYPE_CHILD_PAST_WEEK: {
                        // Skips both title rows and the recent records. Example: with 3 recent
                        // records, position 5 maps to 5 - 2 - 3 = 0.
                        FollowRecord.DataBean.WeekBean weekBean = weekAgoList.get(position - 2 - weekList.size());
                        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                        childViewHolder.nameView.setText(weekBean.getName());
                        childViewHolder.timeView.setText(weekBean.getTime());
                        childViewHolder.contentView.setText(weekBean.getCon());
                    }
                    break;
                }
            }

            @Override
            public int getDataCount() {
                // Both title rows are always counted, so empty lists still give a count of 2.
                // Example: 3 recent and 2 earlier records give 7.
                return weekAgoList.size() + 1 + 1 + weekList.size();
            }

            @Override
            public int getItemViewType2(int position) {
                // Example with weekList.size() = 3: position 0 is the recent title, 1-3 are recent
                // records, 4 is the earlier title, and 5 and up are earlier records.
                return position == 0 ? TYPE_TITLE_THIS_WEEK :
                        position == weekList.size() + 1 ? TYPE_TITLE_PAST_WEEK : position > 0 && position < weekList.size() + 1 ?
                                TYPE_CHILD_THIS_WEEK : TYPE_CHILD_PAST_WEEK;
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void initListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(false);
            }
        });
    }

    /**
     * Requests one page of records for the current user with pageSize 30. A refresh always asks
     * for page 1; load-more asks for pageNo.
     */
    private void loadRecords(final boolean isRefresh) {
        HttpUtils.request(FollowRecordActivity.this, 1, "http://www.app-server.example/clientapi/getuidrecord.php", TAG,
                FollowRecord.class, new String[]{"uid", "pageNo", "pageSize"}, new String[]{UserUtils.getUid(FollowRecordActivity.this),
                        isRefresh ? "1" : pageNo + "", pageSize + ""}, new HttpUtils.ResponseCallback<FollowRecord>() {

                    @Override
                    public void onStart() {
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(FollowRecord response) {
                        // On refresh, pageNo is set to 1 and then incremented, so the next
                        // load-more asks for page 2; each further load-more advances it by one.
                        if (response.isOK()) {
                            if (isRefresh) {
                                recyclerView.enableLoadMore();
                                pageNo = 1;
                                weekList.clear();
                                weekAgoList.clear();
                            }
                            pageNo++;
                            if (isRefresh) {
                                // The recent list is loaded only on refresh, so load-more pages
                                // add only earlier records.
                                weekList.addAll(response.getData().getWeek());
                            }
                            weekAgoList.addAll(response.getData().getWeekago());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            // A response that is not OK leaves the lists and pageNo unchanged and
                            // shows the server's message.
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("加载数据失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        // Stops whichever indicator matches this request, whether it succeeded or
                        // failed.
                        if (isRefresh) {
                            recyclerView.stopRefresh();
                        } else {
                            recyclerView.finishLoadMore();
                        }
                        // Shows the empty view only when both lists are empty after the request.
                        if (weekAgoList.size() == 0 && weekList.size() == 0) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, FollowRecordActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Holder for one record row; its fields are filled through ButterKnife.bind on the item view.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_follow_record_child_nameView)
        TextView nameView;
        @BindView(R.id.item_follow_record_child_timeView)
        TextView timeView;
        @BindView(R.id.item_follow_record_child_contentView)
        TextView contentView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for a section title row; its text is set per view type in onBindViewHolder2.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_follow_record_title)
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
