/*
 * Shows one points-exchange good, fetched by the id passed in the intent, and lets the user
 * exchange points for it. start() launches the screen for a result, and onCreate binds views,
 * reads the id and loads the details. Once the details arrive, showDetails fills the views and
 * attaches the buy listener. That listener runs confirmExchange, whose request leads on success to
 * a two-choice dialog. Both choices return RESULT_OK with the required points under "num", and one
 * also opens the exchange records screen.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.StudentGoodDetails;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;

public class StudentGoodDetailsActivity extends BaseActivity {

    /**
     * The intent extra key that start() writes and readGoodId reads.
     */
    public static final String GOOD_ID = "good_id";
    private static final String TAG = "StudentGoodDetailsActivity";

    @BindView(R.id.student_good_details_imgView)
    ImageView imgView;
    @BindView(R.id.student_good_details_nameView)
    TextView nameView;
    /**
     * Shows the points the good requires, taken from getXupoints.
     */
    @BindView(R.id.student_good_details_scoreView)
    TextView needView;
    @BindView(R.id.student_good_details_moneyView)
    TextView moneyView;
    @BindView(R.id.student_good_details_desc)
    TextView descView;
    @BindView(R.id.student_good_details_buy)
    Button buyBtn;

    private String goodId;

    public static void start(Activity from, String goodId) {
        Intent intent = new Intent(from, StudentGoodDetailsActivity.class);
        intent.putExtra(GOOD_ID, goodId);
        // Request code 100. The caller receives RESULT_OK and "num" there after a successful
        // exchange.
        from.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_good_details);
        // Binding must follow setContentView so the annotated ids resolve in this layout.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleText("商品详情");
        // No click listener is set until showDetails runs, so tapping before the details arrive
        // does nothing.
        buyBtn.setText("兑换商品");
        readGoodId();
        loadDetails();
    }

    private void readGoodId() {
        goodId = getIntent().getStringExtra(GOOD_ID);
    }

    private void loadDetails() {
        HttpUtils.request(this, 1,
                "http://www.sports-venue.example/clientapi/postgoodsxiangqing.php",
                TAG, StudentGoodDetails.class,
                new String[]{"uid", "shangid"}, new String[]{UserUtils.getUid(this), goodId},
                new HttpUtils.ResponseCallback<StudentGoodDetails>() {
                    // Set in onStart and dismissed in onFinish, so onStart must run before
                    // onFinish.
                    Dialog loadingDialog;

                    @Override
                    public void onStart() {
                        loadingDialog = showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onSuccess(StudentGoodDetails response) {
                        if (response.isOK()) {
                            showDetails(response);
                        } else {
                            showToast("获取商品详情失败，请尝试重新进入该页面重新获取信息 ");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast("获取商品详情失败，请尝试重新进入该页面重新获取信息");
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled details load closes the screen, since it would have nothing
                        // to show.
                        finish();
                    }

                    private void showDetails(final StudentGoodDetails response) {
                        ImageDisplayHelper.displayImage(StudentGoodDetailsActivity.this,
                                imgView, response.getData().getImg());
                        nameView.setText(response.getData().getShangname());
                        moneyView.setText(response.getData().getPrice());
                        needView.setText(response.getData().getXupoints());
                        // setPaintFlags replaces the whole flag set, leaving only strike-through
                        // on the price text.
                        moneyView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        descView.setText(response.getData().getIntroduces());
                        // The listener captures this response, so the exchange uses its shangid
                        // and points.
                        buyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmExchange(response);
                            }
                        });
                    }
                });
    }

    private void confirmExchange(final StudentGoodDetails response) {
        DialogUtil.showConfirmDialog(this,
                String.format(
                        "本次兑换需要%s积分，确认兑换？\n注：兑换之后请联系教练或者老师线下领取", response.getData().getXupoints()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpUtils.request(StudentGoodDetailsActivity.this, 1,
                                "http://www.sports-venue.example/clientapi/postduihuanshangpin.php",
                                TAG, BaseBean.class,
                                new String[]{"uid", "shangid"}, new String[]{UserUtils.getUid(StudentGoodDetailsActivity.this), response.getData().getShangid()},
                                new HttpUtils.ResponseCallback<BaseBean>() {
                                    Dialog loadingDialog;

                                    @Override
                                    public void onStart() {
                                        loadingDialog = showLoadingDialog(TAG, true, true);
                                    }

                                    @Override
                                    public void onSuccess(BaseBean response1) {
                                        if (response1.isOK()) {
                                            showExchangeSuccess(response);
                                        } else {
                                            showToast(response1.getMsg().getText());
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        showToast("兑换失败，请检查网络后重试");
                                    }

                                    @Override
                                    public void onFinish() {
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {
                                        // A cancelled exchange only shows a toast, and the screen
                                        // stays open.
                                        showToast("取消兑换");
                                    }
                                });
                    }
                },
                null
        );
    }

    private void showExchangeSuccess(final StudentGoodDetails response) {
        // The first button, continue exchanging, goes to finishWithResult. The second, view
        // records, goes to viewExchangeRecords.
        DialogUtil.showChoiceDialog(this,
                "恭喜你！\n" +
                        "您已经成功兑换该商品，请与负责老师或教练进行联系，及时领取兑换商品",
                "继续兑换商品", "查看兑换记录",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(response);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewExchangeRecords(response);
                    }
                }
        );
    }

    private void finishWithResult(StudentGoodDetails response) {
        Intent data = new Intent();
        // "num" carries the required points as the string from the details.
        data.putExtra("num", response.getData().getXupoints());
        setResult(RESULT_OK, data);
        finish();
    }

    private void viewExchangeRecords(StudentGoodDetails response) {
        Intent data = new Intent();
        data.putExtra("num", response.getData().getXupoints());
        setResult(RESULT_OK, data);
        finish();
        // finish() does not end this method, so the caller still gets RESULT_OK while the records
        // screen is started from this context.
        startActivity(new Intent(this, StudentScoreExchangeRecordActivity.class));
    }

    @Override
    public View getContentView() {
        // Returns null because onCreate sets the layout with setContentView.
        return null;
    }
}
