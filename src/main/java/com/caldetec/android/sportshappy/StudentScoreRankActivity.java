/*
 * Shows the current user's point summary (total, available points, own rank, name and image) above
 * a ranking list of all students, all from one request made in onCreate. In its success callback,
 * loadRankData fills the header views and rankItems. The adapter reads rankItems and numbers each
 * row by its position. A loading dialog covers the request, and cancelling it closes the screen.
 * Tapping the flow view opens the user's own point flow, and for any role other than 1, tapping a
 * row opens ScoreHandleActivity for that student.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.StudentScoreRank;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.SquareImageView;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreRankActivity extends BaseActivity {

    private static final String TAG = "StudentScoreRankActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_score_rank);
        // Binding must come before initRecyclerView, which sets listeners on flowView and the
        // list.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleText("我的积分");
        initRecyclerView();
        // Data loads once per creation; with no refresh control, reopening the screen is the way
        // to reload, as the failure toast tells the user.
        loadRankData();
    }

    @BindView(R.id.student_score_rank_recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.student_score_rank_flow)
    TextView flowView;
    @BindView(R.id.student_score_rank_avaliable)
    TextView avaliableView;
    @BindView(R.id.student_score_rank_all)
    TextView scoreAllView;
    @BindView(R.id.student_score_rank_myposition)
    TextView myPositionView;
    @BindView(R.id.student_score_rank_img)
    SquareImageView imgView;
    @BindView(R.id.student_score_rank_name)
    TextView nameView;
    @BindView(R.id.student_score_rank_total)
    TextView totalView;

    private BaseRecyclerAdapter<XViewHolder> adapter;

    private StudentScoreRank scoreRank;
    /**
     * Ranking rows in the order the server returns them; row position plus one is the rank shown.
     */
    private List<StudentScoreRank.DataBean.AllmesBean> rankItems = new ArrayList<>();

    private void initRecyclerView() {
    flowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openFlow();
      }
    });

    adapter = new BaseRecyclerAdapter<XViewHolder>(this) {
      @Override
      public XViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        XViewHolder holder = new XViewHolder(getLayoutInflater().inflate(R.layout.item_score_rank, parent, false));
        return holder;
      }

      @Override
      public void onBindViewHolder2(XViewHolder holder, int position) {
        StudentScoreRank.DataBean.AllmesBean item = rankItems.get(position);
        ImageDisplayHelper.displayImage(StudentScoreRankActivity.this, holder.imgView, item.getImg());
        // Row 0 shows "1" and row 9 shows "10". Appending "" makes a String, so setText never
        // takes the int as a resource id.
        holder.positionView.setText(position + 1 + "");
        holder.nameView.setText(item.getName() + "");
        holder.scoreView.setText(item.getPoints() + "");
        // 管理端点学员一行：为该学员增减积分
        if (PrefUtils.getRole(StudentScoreRankActivity.this) != 1) {
          holder.itemView.setOnClickListener(v -> ScoreHandleActivity.start(StudentScoreRankActivity.this, item.getUid(), item.getName()));
        }
      }

      @Override
      public int getDataCount() {
        // The count comes from rankItems, which is refilled only in onSuccess.
        return rankItems.size();
      }
    };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter.getAdapter());
    }

    class XViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_score_rank_position)
        TextView positionView;
        @BindView(R.id.item_score_rank_img)
        SquareImageView imgView;
        @BindView(R.id.item_score_rank_name)
        TextView nameView;
        @BindView(R.id.item_score_rank_score)
        TextView scoreView;

        public XViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void loadRankData() {
    HttpUtils.request(this, 1,
        "http://www.scoreapp.example/clientapi/postmypoints.php", TAG,
        StudentScoreRank.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
        new HttpUtils.ResponseCallback<StudentScoreRank>() {
          // onStart stores the dialog here so that onFinish can dismiss the same dialog; this
          // relies on onStart running before onFinish.
          Dialog dialog;

          @Override
          public void onStart() {
            dialog = showLoadingDialog(TAG, true, true);
          }

          @Override
          public void onSuccess(StudentScoreRank studentScoreRank) {
            if (studentScoreRank.isOK()) {
              totalView.setText(studentScoreRank.getData().getAlluse());
              avaliableView.setText(String.format("可用积分：%s", studentScoreRank.getData().getIsuse()));
              myPositionView.setText(studentScoreRank.getData().getMymes().getNum());
              nameView.setText(studentScoreRank.getData().getMymes().getName());
              scoreAllView.setText(studentScoreRank.getData().getMymes().getPoints());
              ImageDisplayHelper.displayImage(StudentScoreRankActivity.this, imgView, studentScoreRank.getData().getMymes().getImg());
              // Clearing before addAll replaces the rows rather than appending to them.
              rankItems.clear();
              rankItems.addAll(studentScoreRank.getData().getAllmes());
              adapter.getAdapter().notifyDataSetChanged();
            } else {
              // A response that is not OK and a failed request both show the same message, which
              // asks the user to reopen the screen to reload.
              showToast("获取信息失败，请重新进入该界面已重新加载数据");
            }
          }

          @Override
          public void onFailure(String msg) {
            showToast("获取信息失败，请重新进入该界面已重新加载数据");
          }

          @Override
          public void onFinish() {
            dialog.dismiss();
          }

          @Override
          public void onCancel() {
            // Cancelling the request ends the activity, since the screen has nothing to show
            // without the data.
            finish();
          }
        }
    );
    }

    private void openFlow() {
        // The name passed is whatever nameView shows at tap time; it is the loaded name only after
        // onSuccess has run.
        SingleStudentScoreFlowActivity.start(this, UserUtils.getUid(this), nameView.getText().toString());
    }

    @Override
    public View getContentView() {
        // Returns null; the layout is set through setContentView in onCreate.
        return null;
    }
}
