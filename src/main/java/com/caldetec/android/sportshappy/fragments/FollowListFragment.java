/*
 * Shows the follow-up records of one client in a refreshable list and lets the user add a new
 * record. newInstance packs a client-info object and a student id into the arguments. initData
 * then reads them, builds the adapter over the shared followList, wires the listeners, and either
 * shows the records passed in or starts a refresh. A pull-to-refresh calls fetchFollowList, which
 * refills followList from the server and posts an update event. Submitting the add dialog posts a
 * record and then refreshes the list again. Both requests carry TAG, so they can be cancelled
 * together.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.CrmClientInfoActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.CrmClientInfo;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import app.util2.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowListFragment extends LazyLoadFragment {
  /**
   * Used both as the log tag and as the request tag, so HttpUtils.cancel with this value drops
   * both kinds of request this fragment sends.
   */
  private static final String TAG = "FollowListFragment";

  public static final String EXTRA_DATA = "data";
  public static final String EXTRA_ID = "id";

  private BaseRecyclerAdapter<FollowViewHolder> adapter;
  /**
   * Backing data for the adapter. It is cleared and refilled in place rather than replaced,
   * because the adapter's methods read this same list object.
   */
  private List<CrmClientInfo.DataBean.FollowdataBean> followList = new ArrayList<>();
  /**
   * Stays true unless the arguments carried a client-info object; in that case the records come
   * from that object and no initial request is made.
   */
  private boolean needsLoad = true;
  /**
   * Student id taken from the arguments and sent with both the list request and the add request.
   */
  private String studentId;

  @BindView(R.id.client_details_follow_refreshLayout) XSwipeRefreshLayout refreshLayout;
  @BindView(R.id.client_details_follow_recyclerView) XRecyclerView recyclerView;
  @BindView(R.id.client_details_follow_add) Button addBtn;

  /**
   * The client-info object goes into the Bundle as a Serializable. Passing null makes initData
   * fetch the records from the server instead.
   */
  public static Fragment newInstance(CrmClientInfo followList, String id){
    Fragment fragment = new FollowListFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable(EXTRA_DATA, followList);
    arguments.putString(EXTRA_ID, id);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.client_details_follow, container, false);
    // Binding here fills the @BindView fields that setupRecyclerView and setupListeners use.
    ButterKnife.bind(this, contentView);
    return contentView;
  }

  private void loadArguments() {
    Bundle data = getArguments();
    CrmClientInfo clientInfo = (CrmClientInfo) data.getSerializable(EXTRA_DATA);
    studentId = data.getString(EXTRA_ID);
    if (clientInfo != null){
      needsLoad = false;
      followList.clear();
      // Clearing first means a repeated call does not append the same records twice.
      followList.addAll(clientInfo.getData().getFollowdata());
    }

  }

  private void setupRecyclerView() {
    recyclerView.setRefreshLayout(refreshLayout);
    recyclerView.disableLoadMore();
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // The anonymous adapter reads followList directly. Any change to the list only shows up after
    // notifyDataSetChanged is called on adapter.getAdapter().
    adapter = new BaseRecyclerAdapter<FollowViewHolder>(getActivity()) {

      @Override
      public FollowViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {

        return createFollowViewHolder(parent, viewType);
      }

      @Override
      public void onBindViewHolder2(FollowViewHolder holder, int position) {

        bindFollowViewHolder((FollowViewHolder) holder, position);
      }

      public FollowViewHolder createFollowViewHolder(ViewGroup parent, int viewType){
        return new FollowViewHolder(FollowListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_follow_info, parent, false));
      }

      public void bindFollowViewHolder(FollowViewHolder holder, int position){
        // position runs from 0 to getDataCount() minus one, so it always indexes into followList.
        // The record's name fills the role line and getCount fills the content line.
        CrmClientInfo.DataBean.FollowdataBean dataBean = followList.get(position);
        holder.roleView.setText(dataBean.getName());
        holder.timeView.setText(dataBean.getTime());
        holder.contentView.setText(dataBean.getCount());
      }

      @Override
      public int getDataCount() {
        return followList.size();
      }
    };

    // The recycler view receives the RecyclerView.Adapter returned by getAdapter, not the
    // BaseRecyclerAdapter itself.
    recyclerView.setAdapter(adapter.getAdapter());
  }

  private void setupListeners() {
    recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        fetchFollowList();
      }
    });
    addBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAddFollowDialog();
      }
    });
  }

  private void showAddFollowDialog(){
    final Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
    final EditText editText = (EditText) dialogView.findViewById(R.id.edit_info_dialog_editText);
    Button button = (Button) dialogView.findViewById(R.id.edit_info_dialog_okBtn);
    dialog.setContentView(dialogView);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is trimmed before the check, so input made only of spaces counts as empty.
        String content = editText.getText().toString().trim();
        submitFollow(dialog, content);
      }
    });

    dialog.show();
  }

  private void submitFollow(final Dialog dialog, String content){
    // Empty content shows a prompt and sends nothing. The dialog stays open so the user can type
    // again.
    if (content.equals("")) {
      ToastUtils.show(getContext(), "请填写跟进内容后再点击确定");
    } else {
      // The names uid, studentid and content are paired by position with the value array below, so
      // both arrays must keep the same order and length.
      HttpUtils.request(getContext(),
          1,
          "http://api.example/clientapi/postfollowrecord.php",
          TAG,
          BaseBean.class, new String[]{"uid", "studentid", "content"},
          new String[]{UserUtils.getUid(getContext()), studentId, content},
          new HttpUtils.ResponseCallback<BaseBean>() {

            // Set in onStart and dismissed in onFinish, so this relies on onStart being called
            // before onFinish.
            Dialog progressDialog;

            @Override
            public void onStart() {
              progressDialog = ((BaseActivity)getActivity()).showLoadingDialog(TAG, true, true);
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
              if (baseBean.isOK()){
                ToastUtils.show(getContext(), "添加跟进信息成功");
                // The add dialog closes only on success. On a server error or a network failure it
                // stays open with the typed text.
                dialog.dismiss();

                // Drop any pending list request and reload the follow list
                recyclerView.stopRefresh();
                // Cancelling by TAG drops any list fetch still in flight, so the refresh that
                // follows is the only request updating followList.
                HttpUtils.cancel(getContext(), TAG);
                recyclerView.startRefresh();
              } else {
                ToastUtils.show(getContext(), baseBean.getMsg().getText());
              }
            }

            @Override
            public void onFailure(String error) {
              ToastUtils.show(getContext(), "添加跟进信息失败，请检查网络后重试");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
              progressDialog.dismiss();
            }
          }
      );
    }
  }

  private void fetchFollowList(){

    HttpUtils.request(getContext(),
        1,
        "http://api.example/clientapi/postcrmstudentmessage.php",
        TAG,
        CrmClientInfo.class,
        new String[]{"uid", "studentid"},
        new String[]{UserUtils.getUid(getContext()), studentId},
        new HttpUtils.ResponseCallback<CrmClientInfo>() {
          @Override public void onStart() {
            // Removes any header views before each fetch, so onFinish can decide again whether to
            // set the empty view.
            recyclerView.removeAllHeaderViews();
          }

          @Override public void onSuccess(CrmClientInfo result) {
            if (result.isOK()) {
              // The list is replaced only when the server answers OK. On an error message or a
              // network failure, the old records stay on screen.
              followList.clear();
              followList.addAll(result.getData().getFollowdata());
              adapter.getAdapter().notifyDataSetChanged();
              // The whole result is also posted on the default EventBus as a
              // ClientInfoUpdateEvent, so its subscribers receive the same refreshed client info.
              EventBus.getDefault().post(new CrmClientInfoActivity.ClientInfoUpdateEvent(result));
            } else {
              ToastUtils.show(getContext(), result.getMsg().getText());
            }
          }

          @Override public void onFailure(String error) {
            Logger.error(TAG, "error: "+error);
            ToastUtils.show(getContext(), "获取数据失败，请检查网络后重试");
          }

          @Override public void onCancel() {

          }

          @Override public void onFinish() {
            // Stops the spinner when the request ends. If the list is then empty, for example
            // after zero records are returned or a first fetch fails, the empty view is set.
            recyclerView.stopRefresh();
            if (followList.size()==0){
              XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, getActivity());
            }
          }
        }
    );
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Cancels any request still tagged with TAG when the fragment is destroyed.
    HttpUtils.cancel(getContext(), TAG);
  }

  /**
   * Order matters: the arguments must be read before needsLoad is tested, and the adapter and
   * listeners must exist before a refresh starts.
   */
  @Override public void initData() {
    loadArguments();
    setupRecyclerView();
    setupListeners();
    if (needsLoad){
      recyclerView.startRefresh();
    } else {
      // When a client-info object with no records was passed in, the empty view is shown without
      // contacting the server.
      if (followList.size()==0){
        XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, getActivity());
      }
    }
  }

  /**
   * Holds the three text views of one follow-up row. They are looked up once per inflated item,
   * not on every bind.
   */
  private class FollowViewHolder extends RecyclerView.ViewHolder{
    TextView roleView;
    TextView timeView;
    TextView contentView;

    public FollowViewHolder(View itemView) {
      super(itemView);
      roleView = (TextView) itemView.findViewById(R.id.item_follow_info_roleView);
      contentView = (TextView) itemView.findViewById(R.id.item_follow_info_contentView);
      timeView = (TextView) itemView.findViewById(R.id.item_follow_info_timeView);
    }
  }
}
