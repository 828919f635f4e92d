/*
 * Collects the deduction details for a new student. The "type" extra, "1" to "4", picks which one
 * input section is made visible, and three text views open a date picker and show the picked date.
 * The header's right button reads every field, posts them as a PurchaseSelectEvent on the default
 * EventBus and closes, so the result reaches whoever subscribes to that event rather than coming
 * back through an activity result.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.utils.DatePickerDialogHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加学生-选择扣费方式
 *
 */
public class AddStuSelectPurchaseActivity extends BaseActivity {
    private static final String TAG = AddStuSelectPurchaseActivity.class.getSimpleName();
    
    @BindView(R.id.select_purchase_teachTimeView)
    EditText teachTimeView;
    @BindView(R.id.select_purchase_teachTimeLayout)
    LinearLayout teachTimeLayout;
    @BindView(R.id.select_purchase_select_purchase_fromView)
    TextView fromView;
    @BindView(R.id.select_purchase_toView)
    TextView toView;
    @BindView(R.id.select_purchase_validLayout)
    LinearLayout validLayout;
    @BindView(R.id.select_purchase_teachTimeValidTimeView)
    EditText teachTimeValidTeachTimeView;
    @BindView(R.id.select_purchase_validTimeView)
    TextView teachTimeValidTimeView;
    @BindView(R.id.select_purchase_teachTimeValidLayout)
    LinearLayout teachTimeValidLayout;
    @BindView(R.id.select_purchase_cardFeeView)
    EditText cardFeeView;
    @BindView(R.id.select_purchase_cardFeeLayout)
    LinearLayout cardFeeLayout;
    /**
     * Copied from the "type" extra in onCreate; only "1", "2", "3" and "4" show a section.
     */
    private String purchaseType;

    /**
     * Started without a request code; the chosen values come back only through the
     * PurchaseSelectEvent posted in submit.
     */
    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, AddStuSelectPurchaseActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_purchase);
        ButterKnife.bind(this);
        setTitleText("扣费类型");
        initTitleBar();
        showRightTextButton();
        setRightTextButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The extra must be present: switching on a null String in showPurchaseLayout throws
        // NullPointerException.
        purchaseType = getIntent().getStringExtra("type");
        showPurchaseLayout();
        initDatePickers();
    }

    @Override
    public View getContentView() {
        return null;
    }

    private void showPurchaseLayout() {
        // Each case makes one layout visible; sections not chosen keep the visibility set in the
        // layout file.
        switch (purchaseType) {
            case "1":
                teachTimeLayout.setVisibility(View.VISIBLE);
                break;
            case "2":
                validLayout.setVisibility(View.VISIBLE);
                break;
            case "3":
                cardFeeLayout.setVisibility(View.VISIBLE);
                break;
            case "4":
                teachTimeValidLayout.setVisibility(View.VISIBLE);
                break;
            // Any other value shows no section, yet the done button still submits.
            default:
                break;
        }
    }

    private void initDatePickers() {
        // One listener serves all three date views and tells them apart by view id, so each id
        // below must match the view it is attached to.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.select_purchase_select_purchase_fromView:
                        DatePickerDialogHelper.showDatePickerDialog(AddStuSelectPurchaseActivity.this, new DatePickerDialogHelper.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so +1 gives the calendar month; no
                                // zero padding is added, so a month index of 8 and day 5 give
                                // "<year>-9-5".
                                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                fromView.setText(time);
                            }
                        });
                        break;
                    case R.id.select_purchase_toView:
                        DatePickerDialogHelper.showDatePickerDialog(AddStuSelectPurchaseActivity.this, new DatePickerDialogHelper.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
                                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                toView.setText(time);
                            }
                        });
                        break;
                    case R.id.select_purchase_validTimeView:
                        DatePickerDialogHelper.showDatePickerDialog(AddStuSelectPurchaseActivity.this, new DatePickerDialogHelper.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
                                String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                teachTimeValidTimeView.setText(time);
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        };
        fromView.setOnClickListener(listener);
        toView.setOnClickListener(listener);
        // teachTimeValidTimeView is bound to R.id.select_purchase_validTimeView, which is why the
        // third case above matches it.
        teachTimeValidTimeView.setOnClickListener(listener);
    }

    /**
     * Reads all six inputs whatever the type, so values from hidden sections are sent too; each is
     * trimmed and may be empty.
     */
    private void submit() {
        String from = fromView.getText().toString().trim();
        String to = toView.getText().toString().trim();
        String validTime = teachTimeValidTimeView.getText().toString().trim();
        String teachTimeValid = teachTimeValidTeachTimeView.getText().toString().trim();
        String teachTime = teachTimeView.getText().toString().trim();
        String cardFee = cardFeeView.getText().toString().trim();
        // The constructor order is from, to, teachTime, teachTimeValid, validTime, cardFee, which
        // differs from the order of the locals above; keep the arguments matched by name.
        PurchaseSelectEvent purchaseSelectEvent = new PurchaseSelectEvent(from, to, teachTime, teachTimeValid, validTime, cardFee);
        EventBus.getDefault().post(purchaseSelectEvent);
        // Posting happens before finish; the screen closes whether or not any subscriber is
        // registered.
        finish();
    }

    /**
     * Immutable carrier for the six trimmed strings; EventBus routes it to subscribers by this
     * class, so renaming or moving it changes which methods receive it.
     */
    public static class PurchaseSelectEvent {

        private String from;
        private String to;
        private String teachTime;
        /**
         * teachTimeValid comes from the teachTimeValidTeachTimeView input and validTime from the
         * date picked into teachTimeValidTimeView.
         */
        private String teachTimeValid;
        private String validTime;
        private String cardFee;


        public PurchaseSelectEvent(String from, String to, String teachTime, String teachTimeValid, String validTime, String cardFee) {
            this.from = from;
            this.to = to;
            this.teachTime = teachTime;
            this.teachTimeValid = teachTimeValid;
            this.validTime = validTime;
            this.cardFee = cardFee;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getTeachTime() {
            return teachTime;
        }

        public String getTeachTimeValid() {
            return teachTimeValid;
        }

        public String getValidTime() {
            return validTime;
        }

        public String getCardFee() {
            return cardFee;
        }

    }
}
