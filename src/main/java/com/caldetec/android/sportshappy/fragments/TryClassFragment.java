/*
 * Lists a CRM student's try classes, lets the user cancel those not yet started, and opens a
 * picker to add more. The data either comes preloaded from a CrmClientInfo in the arguments or,
 * when none was passed, is fetched by starting a refresh. A successful fetch also posts a
 * ClientInfoUpdateEvent carrying the new client info. tryClassList is the one list the adapter
 * reads: a fetch replaces it, a cancel shrinks it, and the adapter is notified after each change.
 * Every request here uses TAG, which onDestroy and onActivityResult pass to HttpUtils.cancel.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.CrmClientInfoActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SelectTryClassActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.CrmClientInfo;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TryClassFragment extends LazyLoadFragment{
    /**
     * Argument keys written by newInstance and read back in loadArguments: the student id as a
     * string and the client info as a Serializable.
     */
    public static final String ID_KEY = "id";
    public static final String DATA_KEY = "data";
    private static final String TAG = "TryClassFragment";
    /**
     * Request code given to SelectTryClassActivity and matched in onActivityResult.
     */
    public static final int REQUEST_ADD_TRYCLASS = 0;

    @BindView(R.id.client_details_tryclass_refreshlayout)
    XSwipeRefreshLayout refreshLayout;
    @BindView(R.id.client_details_tryclass_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.client_details_tryclass_add)
    Button addBtn;

    private BaseRecyclerAdapter<TryClassViewHolder> adapter;
    private List<CrmClientInfo.DataBean.TrydataBean> tryClassList = new ArrayList<>();
    private String studentId;
    /**
     * Starts true, and loadArguments clears it when preloaded info is present, so initData skips
     * the first fetch.
     */
    private boolean needsRefresh = true;

    /**
     * info may be null; the fragment then loads its list from the server when initData runs.
     */
    public static Fragment newInstance(@Nullable CrmClientInfo info, String studentId) {
        Fragment fragment = new TryClassFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_KEY, info);
        bundle.putString(ID_KEY, studentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_details_tryclass, container, false);
        // Fills the @BindView fields through TryClassFragment_ViewBinding; every method that
        // touches refreshLayout, recyclerView or addBtn relies on this having run.
        ButterKnife.bind(this, view);
        return view;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        CrmClientInfo info = (CrmClientInfo) bundle.getSerializable(DATA_KEY);
        studentId = bundle.getString(ID_KEY);
        if (info != null) {
            needsRefresh = false;
            // Clearing before addAll keeps a repeated initData from duplicating rows.
            tryClassList.clear();
            tryClassList.addAll(info.getData().getTrydata());
        }
    }


    private void setupRecyclerView() {
        recyclerView.setRefreshLayout(refreshLayout);
        // Load-more is turned off because each fetch returns and replaces the whole list at once.
        recyclerView.disableLoadMore();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // BaseRecyclerAdapter is reached through getAdapter() both to attach it and to send change
        // notifications; its data methods all read tryClassList.
        adapter = new BaseRecyclerAdapter<TryClassViewHolder>(getActivity()) {
            @Override
            public TryClassViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return new TryClassViewHolder(TryClassFragment.this.getActivity().getLayoutInflater()
                        .inflate(R.layout.item_client_info_tryclass, parent, false));
            }

            @Override
            public void onBindViewHolder2(final TryClassViewHolder holder, final int position) {
                // position indexes tryClassList directly, and getDataCount reports the same list's
                // size, so the two stay consistent.
                final CrmClientInfo.DataBean.TrydataBean tryClass = tryClassList.get(position);

                holder.statusView.setText(tryClass.getStatus());
                holder.classView.setText(tryClass.getTitle());
                holder.timeView.setText(tryClass.getTime());
                holder.commentView.setText(tryClass.getCount());

                // Only the not-started status literal shows the cancel button; getStatus() must
                // not be null, since equals is called on it.
                if (tryClass.getStatus().equals("未开始")) {
                    holder.cancelBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelBtn.setVisibility(View.GONE);
                }
                // The listener is reattached on every bind because row holders are recycled; it
                // captures this bind's tryClass and position.
                holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpUtils.request(
                                TryClassFragment.this.getActivity(),
                                1,
                                "http://www.clubapp.example/clientapi/postCRMCancelTryClass.php",
                                TAG,
                                BaseBean.class,
                                new String[]{"uid", "stuid", "tryclassid"},
                                new String[]{
                                        UserUtils.getUid(TryClassFragment.this.getActivity()),
                                        studentId,
                                        tryClass.getId()
                                },
                                new HttpUtils.ResponseCallback<BaseBean>() {
                                    // Assigned in onStart and dismissed in onFinish, so it spans
                                    // exactly one cancel request.
                                    Dialog dialog;

                                    @Override
                                    public void onStart() {
                                        // The cast requires the hosting activity to be a
                                        // BaseActivity; otherwise this throws ClassCastException.
                                        dialog = ((BaseActivity) TryClassFragment.this.getActivity()).showLoadingDialog(TAG);
                                    }

                                    @Override
                                    public void onSuccess(BaseBean response) {
                                        if (response.isOK()) {
                                            // Removes the row at the position captured when it was
                                            // bound, then redraws the whole list; on rejection the
                                            // server's message is shown instead.
                                            tryClassList.remove(position);
                                            adapter.getAdapter().notifyDataSetChanged();
                                        } else {
                                            ((BaseActivity) TryClassFragment.this.getActivity()).showToast(response.getMsg().getText());
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        ((BaseActivity) TryClassFragment.this.getActivity()).showToast("由于网络原因，取消试课操作失败");
                                    }

                                    @Override
                                    public void onFinish() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });
            }

            @Override
            public int getDataCount() {
                return tryClassList.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void setupListeners() {
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTryClasses();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTryClassActivity.startForResult(TryClassFragment.this, studentId, REQUEST_ADD_TRYCLASS);
            }
        });
    }

    private void fetchTryClasses() {
        HttpUtils.request(getContext()
                , 1
                , "http://www.clubapp.example/clientapi/postcrmstudentmessage.php"
                , TAG
                , CrmClientInfo.class
                , new String[]{"uid", "studentid"}
                , new String[]{UserUtils.getUid(getContext()), studentId}
                , new HttpUtils.ResponseCallback<CrmClientInfo>() {

                    @Override
                    public void onStart() {
                        // Header views are cleared at the start of each fetch; onFinish may add
                        // the empty view again if the list ends up empty.
                        recyclerView.removeAllHeaderViews();
                    }

                    @Override
                    public void onSuccess(CrmClientInfo response) {
                        if (response.isOK()) {
                            // The whole list is replaced with the server's try classes rather than
                            // merged.
                            tryClassList.clear();
                            tryClassList.addAll(response.getData().getTrydata());
                            adapter.getAdapter().notifyDataSetChanged();

                            // Posts the full fresh response so other subscribers can update their
                            // copy of the client info.
                            EventBus.getDefault().post(
                                    new CrmClientInfoActivity.ClientInfoUpdateEvent(response));
                        } else {
                            ToastUtils.show(getContext(), response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure the previous list is left as it was.
                        ToastUtils.show(getContext(), "获取数据失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        // Runs whatever the outcome, so the refresh indicator always stops, and
                        // the empty view is judged on the list as it stands after success or
                        // failure.
                        recyclerView.stopRefresh();
                        if (tryClassList.size() == 0) {
                            XRecyclerEmptyHelper.setRecyclerEmptyView(
                                    recyclerView,
                                    getActivity());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request in this fragment is tagged with TAG, so this one call covers both fetches
        // and cancels.
        HttpUtils.cancel(getContext(), TAG);
    }

    /**
     * Reloads the list after a try class has been added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add triggers this; the current refresh is stopped and any TAG request
        // cancelled before restarting the refresh, which is the same call initData uses to start
        // the first fetch.
        if (requestCode == REQUEST_ADD_TRYCLASS && resultCode == Activity.RESULT_OK) {
            recyclerView.stopRefresh();
            HttpUtils.cancel(getContext(), TAG);
            recyclerView.startRefresh();
        }
    }

    @Override
    public void initData() {
        // Arguments are loaded before the adapter is built, so the first count is already right,
        // and listeners are set before any refresh starts.
        loadArguments();

        setupRecyclerView();
        setupListeners();

        if (needsRefresh) {
            recyclerView.startRefresh();
        } else if (tryClassList.size() ==0){
            XRecyclerEmptyHelper.setRecyclerEmptyView(
                    recyclerView,
                    getActivity());
        }

    }

    /**
     * An inner class, so it can reach the fragment; its five fields are filled by
     * TryClassFragment$TryClassViewHolder_ViewBinding when the constructor calls ButterKnife.bind.
     */
    class TryClassViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_client_info_tryclass_statusView)
        TextView statusView;
        @BindView(R.id.item_client_info_tryclass_classView)
        TextView classView;
        @BindView(R.id.item_client_info_tryclass_timeView)
        TextView timeView;
        @BindView(R.id.item_client_info_tryclass_commentView)
        TextView commentView;
        @BindView(R.id.item_client_info_tryclass_cancelBtn)
        TextView cancelBtn;

        public TryClassViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
