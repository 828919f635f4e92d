/*
 * Searches the user's CRM students by name as the user types and lists the matches; tapping a row
 * opens CrmClientInfoActivity for that student. Each text change and each pull-to-refresh runs
 * searchStudents, which clears the list for an empty query and otherwise cancels the previous
 * request under TAG and posts a new one. Results live in one list shared by the adapter and the
 * request callback, which clears it on start, refills it on success and shows the empty view when
 * it ends empty.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.CrmSearchResult;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

public class CrmSearchStuActivity extends BaseActivity {

    private static final String TAG = "CrmSearchStuActivity";
    @BindView(R.id.crm_search_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.crm_search_refreshLayout)
    XSwipeRefreshLayout refreshLayout;
    @BindView(R.id.crm_search_editText)
    EditText editText;
    /**
     * Backing data for the adapter; every change to it here is followed by notifyDataSetChanged on
     * adapter.getAdapter().
     */
    private List<CrmSearchResult.DataBean> results = new ArrayList<>();
    private BaseRecyclerAdapter<SearchResultViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crm_search);

        // Fills the @BindView fields; setupRecyclerView and the listeners below depend on them.
        ButterKnife.bind(this);

        setTitleText("搜索学员");

        initTitleBar();
        setupRecyclerView();
        setupAdapter();
        setupListeners();
    }

    // 设置RecyclerView
    private void setupRecyclerView() {
        recyclerView.setRefreshLayout(refreshLayout);
        // Only pull-to-refresh is used; each search's results come in one response, so paging is
        // turned off.
        recyclerView.disableLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    // 设置Adapter
    private void setupAdapter() {
        // Raw BaseRecyclerAdapter; holders are cast to SearchResultViewHolder, the only type
        // onCreateViewHolder2 returns.
        adapter = new BaseRecyclerAdapter(this) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return createSearchResultViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
                bindSearchResultViewHolder((SearchResultViewHolder) holder, position);
            }

            @Override
            public int getDataCount() {
                return results.size();
            }

            public SearchResultViewHolder createSearchResultViewHolder(ViewGroup parent, int viewType) {
                return new SearchResultViewHolder(CrmSearchStuActivity.this.getLayoutInflater()
                        .inflate(R.layout.item_crm_search_result, parent, false));
            }

            public void bindSearchResultViewHolder(final SearchResultViewHolder holder, int position) {
                // The click listener is replaced on every bind, so it always opens the student now
                // shown in this row.
                final CrmSearchResult.DataBean item = results.get(position);
                holder.nameView.setText(item.getName());
                holder.letterView.setText(item.getLetter());
                holder.levelView.setText(item.getStatus());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrmClientInfoActivity.start(CrmSearchStuActivity.this, item.getId());
                    }
                });
            }
        };
        // The RecyclerView gets the wrapped adapter, the same object that is notified of data
        // changes.
        recyclerView.setAdapter(adapter.getAdapter());
    }

    // 设置监听器
    private void setupListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchStudents();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches after every edit, including deletions that leave the field empty.
                searchStudents();
            }
        });
    }

    // 根据姓名搜索学员
    private void searchStudents() {
        String name = editText.getText().toString().trim();
        // Empty query: no request is sent, and the list is cleared and the empty view shown at
        // once.
        if (name.equals("")) {
            results.clear();
            adapter.getAdapter().notifyDataSetChanged();
            recyclerView.removeAllHeaderViews();
            XRecyclerEmptyHelper.setRecyclerEmptyView(
                    recyclerView, CrmSearchStuActivity.this);
        } else {
            // Stops the refresh indicator before the new request; onFinish stops it again when
            // this one ends.
            recyclerView.stopRefresh();

            // Asks HttpUtils to cancel what was started under TAG, so while typing "ab" the search
            // for "a" is dropped and only the one for "ab" should fill the list.
            HttpUtils.cancel(this, TAG);

            HttpUtils.request(this,
                    1,
                    "https://www.clubserver.example/clientapi/postsearchcrmstudent.php",
                    TAG,
                    CrmSearchResult.class,
                    new String[]{"uid", "name"},
                    new String[]{UserUtils.getUid(this), name},
                    new HttpUtils.ResponseCallback<CrmSearchResult>() {
                        @Override
                        public void onStart() {
                            // Empties the list as soon as the request starts, so a failed or
                            // rejected search ends with no rows rather than stale ones.
                            recyclerView.removeAllHeaderViews();
                            results.clear();
                            adapter.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(CrmSearchResult searchResult) {
                            // A response that is not OK leaves the list empty, as onStart left it.
                            if (searchResult.isOK()) {
                                results.clear();
                                results.addAll(searchResult.getData());
                            }
                            adapter.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errorMsg) {

                        }

                        @Override
                        public void onFinish() {
                            // Shows the empty view when the search found nothing, failed or was
                            // rejected.
                            if (results.size() == 0) {
                                XRecyclerEmptyHelper.setRecyclerEmptyView(
                                        recyclerView, CrmSearchStuActivity.this);
                            }
                            recyclerView.stopRefresh();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any search still running under TAG for this screen.
        HttpUtils.cancel(this, TAG);
    }

    /**
     * Inner holder for one result row; ButterKnife.bind fills its three TextViews from the row
     * view.
     */
    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_crm_search_result_nameView)
        TextView nameView;
        @BindView(R.id.item_crm_search_result_levelView)
        TextView levelView;
        @BindView(R.id.item_crm_search_result_letterView)
        TextView letterView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
