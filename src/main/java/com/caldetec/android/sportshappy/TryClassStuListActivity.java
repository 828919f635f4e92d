/*
 * Lists the trial-class students for the current user with pull-to-refresh; tapping a row opens
 * that client's detail screen by id. The XRecyclerView is tied to its refresh layout, load-more is
 * disabled, and the refresh listener calls loadStudents. loadStudents replaces the students list
 * on success and shows an empty view when the list ends up empty. The request carries TAG so that
 * onDestroy can cancel it if it is still running.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.CrmSearchResult;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 试课学员列表：点击一行打开该客户的详情
 */
public class TryClassStuListActivity extends BaseActivity {

    /**
     * Tag for the request, used again in onDestroy to cancel it.
     */
    private static final String TAG = "TryClassStuListActivity";

    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<RecyclerView.ViewHolder> adapter;
    /**
     * Rows read this list by position. It changes only on a successful load, which clears it
     * before adding.
     */
    private List<CrmSearchResult.DataBean> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.try_class_stu_list);
        setTitleText("试课学员");
        initTitleBar();

        recyclerView = (XRecyclerView) findViewById(R.id.try_class_stu_list_recyclerView);
        recyclerView.setRefreshLayout((XSwipeRefreshLayout) findViewById(R.id.try_class_stu_list_refreshLayout));
        recyclerView.disableLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<RecyclerView.ViewHolder>(this) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater()
                        .inflate(R.layout.item_crm_search_result, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
                // Final so the click listener below captures the item bound now; a recycled row
                // gets a new listener on its next bind.
                final CrmSearchResult.DataBean item = students.get(position);
                ((TextView) holder.itemView.findViewById(R.id.item_crm_search_result_nameView)).setText(item.getName());
                ((TextView) holder.itemView.findViewById(R.id.item_crm_search_result_letterView)).setText(item.getLetter());
                ((TextView) holder.itemView.findViewById(R.id.item_crm_search_result_levelView)).setText(item.getStatus());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the client id rather than the row position, so the detail screen
                        // does not depend on list order.
                        CrmClientInfoActivity.start(TryClassStuListActivity.this, item.getId());
                    }
                });
            }

            @Override
            public int getDataCount() {
                return students.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStudents();
            }
        });
        // loadStudents is not called directly here; only the refresh listener calls it.
        recyclerView.startRefresh();
    }

    private void loadStudents() {
        HttpUtils.request(this, 1, "http://www.app-host.example/clientapi/postcrmtrystudentstumeassage.php", TAG,
                CrmSearchResult.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<CrmSearchResult>() {
                    @Override
                    public void onStart() {
                        // Clears header views left from a previous load.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(CrmSearchResult result) {
                        if (result.isOK()) {
                            students.clear();
                            students.addAll(result.getData());
                            adapter.getAdapter().notifyDataSetChanged();
                        } else {
                            showToast(result.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("读取数据失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        // Checked after success and failure alike, so a failed first load also
                        // shows the empty view. The empty view is added before the refresh
                        // indicator stops.
                        if (students.size() == 0) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, TryClassStuListActivity.this);
                        }
                        recyclerView.stopRefresh();
                    }

                    // Cancellation needs no handling; the list keeps what it had.
                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request by its tag so that a late reply does not update a destroyed screen.
        HttpUtils.cancel(this, TAG);
    }
}
