/*
 * Lets the user pick a date and then one class on that date, and books the students passed in the
 * launching intent into it. A strip of four day buttons starts at today, and a calendar overlay
 * can move the strip. Choosing a day loads that day's class list into a single-choice list. The
 * confirm button sends the chosen class id with the student ids, and on success returns RESULT_OK
 * to the caller. Both requests share the tag TAG, so choosing a day and destroying the activity
 * each cancel any request still pending.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.TryClassPlan;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.DateUtils;
import app.util2.DateUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The date tags, selectedClassId and classPlans are shared by the click listeners, the list
 * adapter and the request callbacks, all on the UI thread.
 */
public class SelectTryClassActivity extends BaseActivity {

    private static final String TAG = "SelectTryClassActivity";
    
    public static final String EXTRA_STU_ID_LIST = "STU_ID_LIST";

    /**
     * Four day buttons, filled by showDates; each tag holds that day's time in milliseconds as a
     * Long.
     */
    private TextView[] dateViews = new TextView[4];
    private View calendarView;
    private XSwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private BaseRecyclerAdapter<ClassPlanHolder> adapter;
    private MaterialCalendarView calendarWidget;
    private View calendarLayout;
    private Button okButton;

    /**
     * Backing list for the adapter; it is replaced by each successful load and cleared whenever a
     * load starts.
     */
    private List<TryClassPlan.DataBean> classPlans = new ArrayList<>();

    /**
     * Time of the day whose classes are listed, in milliseconds; selectDate overwrites it with the
     * chosen button's tag.
     */
    private long selectedDateMillis = System.currentTimeMillis();
    /**
     * Id of the checked class; null means nothing is chosen, and the confirm button refuses to
     * submit while it is null.
     */
    private String selectedClassId;
    /**
     * Student ids exactly as the caller passed them; sent as one value, not split.
     */
    private String studentIds;

    public static void start(Activity activity, String studentIds) {
        Intent intent = new Intent(activity, SelectTryClassActivity.class);
        intent.putExtra(EXTRA_STU_ID_LIST, studentIds);
        activity.startActivity(intent);
    }

    /**
     * Use this variant when the caller needs the RESULT_OK that is set after a successful booking.
     */
    public static void startForResult(Fragment fragment, String studentIds, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SelectTryClassActivity.class);
        intent.putExtra(EXTRA_STU_ID_LIST, studentIds);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The order matters: the views must exist before the list is set up, and initList calls
     * showDates, which sets the tags that the click on the first day reads. That click selects
     * today and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_try_date);
        initViews();
        readIntentExtras();
        initList();
        initListeners();
        dateViews[0].performClick();
    }

    private void readIntentExtras() {
        studentIds = getIntent().getStringExtra(EXTRA_STU_ID_LIST);
    }

    /**
     * Fills the four buttons with consecutive days from time. For example, i = 3 adds 3 * 24 *
     * 3600 * 1000 = 259,200,000 ms. The L suffix makes the last multiplication long. Days are
     * fixed 24-hour steps from the given instant.
     */
    private void showDates(long time) {
        for (int i = 0; i < 4; i++) {
            long dateTime = time + i * 24 * 3600 * 1000L;
            String date = DateUtils.formatShortDate(dateTime);
            String week = DateUtils.formatWeek(dateTime);
            dateViews[i].setText(date + "\n" + week);
            dateViews[i].setTag(dateTime);
        }
    }

    private void initViews() {
        setTitleText("添加试课");
        initTitleBar();

        dateViews[0] = (TextView) findViewById(R.id.select_try_date_date0View);
        dateViews[1] = (TextView) findViewById(R.id.select_try_date_date1View);
        dateViews[2] = (TextView) findViewById(R.id.select_try_date_date2View);
        dateViews[3] = (TextView) findViewById(R.id.select_try_date_date3View);
        calendarView = findViewById(R.id.select_try_date_calendarView);

        refreshLayout = (XSwipeRefreshLayout) findViewById(R.id.select_try_date_refreshLayout);
        recyclerView = (XRecyclerView) findViewById(R.id.select_try_date_recyclerView);
        calendarWidget = (MaterialCalendarView) findViewById(R.id.select_try_date_calendarWidget);
        calendarLayout = findViewById(R.id.select_try_date_calendarLayout);

        okButton = (Button) findViewById(R.id.select_try_date_okBtn);
    }

    private void initList() {
        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.disableLoadMore();
        // The adapter reads classPlans on every call, so callers only need to change that list and
        // call notifyDataSetChanged.
        adapter = new BaseRecyclerAdapter<ClassPlanHolder>(this) {
            @Override
            public int getDataCount() {
                return classPlans.size();
            }

            @Override
            public ClassPlanHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.item_class_plan, parent, false);
                return new ClassPlanHolder(view);
            }

            @Override
            public void onBindViewHolder2(ClassPlanHolder holder, int position) {
                final TryClassPlan.DataBean classPlan = classPlans.get(position);
                holder.nameView.setText(classPlan.getName());
                holder.timeView.setText(classPlan.getTime());
                holder.addressView.setText(classPlan.getAdress());
                // The tag is set before setChecked on purpose: a recycled holder still has the
                // previous binding's listener attached. setChecked may fire that listener, and its
                // captured position then no longer matches the tag.
                holder.checkBox.setTag(position);
                // A row is checked only when its id equals selectedClassId, so at most one row
                // shows as checked after a refresh.
                holder.checkBox.setChecked(classPlan.getId().equals(selectedClassId));
                holder.checkBox.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // 忽略复用视图上旧位置的回调
                                if (Integer.valueOf(position).equals(holder.checkBox.getTag()) && isChecked) {
                                    // Storing the new id and redrawing every row unchecks the
                                    // previously chosen row, which gives single selection.
                                    selectedClassId = classPlan.getId();
                                    adapter.getAdapter().notifyDataSetChanged();
                                }
                            }
                        });
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());

        showDates(System.currentTimeMillis());
    }

    /**
     * Highlights only the chosen button and stores its day. It then cancels any request tagged TAG
     * and stops and restarts the list refresh, so the list is reloaded for the new day. The cancel
     * also drops a confirm request still in flight.
     */
    private void selectDate(int index) {
        for (TextView dateView : dateViews) {
            dateView.setBackgroundColor(Color.TRANSPARENT);
        }
        dateViews[index].setBackgroundColor(Color.parseColor("#F3501D"));
        // The cast needs showDates to have run first; a button with no tag would make this
        // unboxing fail.
        selectedDateMillis = (Long) dateViews[index].getTag();

        HttpUtils.cancel(this, TAG);
        recyclerView.stopRefresh();
        recyclerView.startRefresh();
    }

    private void initListeners() {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four ids maps to its index in dateViews; other ids are ignored.
                switch (v.getId()) {
                    case R.id.select_try_date_date0View:
                        selectDate(0);
                        break;
                    case R.id.select_try_date_date1View:
                        selectDate(1);
                        break;
                    case R.id.select_try_date_date2View:
                        selectDate(2);
                        break;
                    case R.id.select_try_date_date3View:
                        selectDate(3);
                        break;
                }
            }
        };

        for (TextView dateView : dateViews) {
            dateView.setOnClickListener(clickListener);
        }

        calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the overlay with the day currently listed already selected in the
                // calendar.
                calendarLayout.setVisibility(View.VISIBLE);
                // 设置初始日期
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(selectedDateMillis);
                calendarWidget.setSelectedDate(c.getTime());
            }
        });

        calendarWidget.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date,
                          boolean selected) {
                // The chosen day becomes the first of the four buttons. Clicking that button goes
                // through selectDate, which sets the same time again from the tag and reloads the
                // list.
                selectedDateMillis = date.getDate().getTime();
                showDates(selectedDateMillis);
                dateViews[0].performClick();
                calendarLayout.setVisibility(View.GONE);
            }
        });

        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loads the class list for selectedDateMillis. The time is divided by 1000 before
                // formatting, so DateUtil.formatDate receives seconds; for example, 90,000,000 ms
                // is passed as 90,000.
                HttpUtils.request(
                        SelectTryClassActivity.this, 1,
                        "https://www.sportsclub.example/clientapi/postclass.php",
                        TAG,
                        TryClassPlan.class,
                        new String[] { "uid", "date" },
                        new String[] {
                                UserUtils.getUid(SelectTryClassActivity.this),
                                DateUtil.formatDate(selectedDateMillis / 1000) },
                        new HttpUtils.ResponseCallback<TryClassPlan>() {
                            @Override
                            public void onStart() {
                                // Clearing the choice and the list before the response arrives
                                // stops a class from the previous day from being submitted for the
                                // new one.
                                selectedClassId = null;
                                classPlans.clear();
                                adapter.getAdapter().notifyDataSetChanged();
                                // Header views from an earlier load are removed so they do not
                                // stay above the new result.
                                recyclerView.removeAllHeaderViews();
                            }

                            @Override
                            public void onSuccess(TryClassPlan response) {
                                if (response.isOK()) {
                                    classPlans.clear();
                                    // The list is replaced, not appended, only when the response
                                    // is OK. On a server error or network failure the list stays
                                    // empty.
                                    classPlans.addAll(response.getData());
                                    adapter.getAdapter().notifyDataSetChanged();
                                    // 设置无内容视图
                                    if (classPlans.size() == 0) {
                                        // When the day has no classes, an empty view is shown
                                        // instead of a blank list.
                                        XRecyclerEmptyHelper
                                                .setRecyclerEmptyView(
                                                        recyclerView,
                                                        SelectTryClassActivity.this);
                                    }
                                } else {
                                    // When the server rejects the request, its message is shown
                                    // and the list stays empty.
                                    showToast(response.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                showToast("获取课表失败，请检查网络后重试");
                            }

                            @Override
                            public void onFinish() {
                                // Ends the refresh animation whatever the outcome.
                                recyclerView.stopRefresh();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs a chosen class; a load resets this to null, so a class must be
                // picked again after changing the day.
                if (selectedClassId == null) {
                    showToast("请在课表中选择一节课");
                    return;
                }

                // Books the students into the chosen class, sending uid, classid and studentid.
                // studentid is null if the intent had no extra.
                HttpUtils.request(
                        SelectTryClassActivity.this, 1,
                        "https://www.sportsclub.example/clientapi/postsuretrystudent.php",
                        TAG,
                        BaseBean.class,
                        new String[] { "uid", "classid", "studentid"},
                        new String[] {
                                UserUtils.getUid(SelectTryClassActivity.this),
                                selectedClassId, studentIds },
                        new HttpUtils.ResponseCallback<BaseBean>() {
                            // Set in onStart and dismissed in onFinish, so onStart must run before
                            // onFinish for this callback.
                            Dialog dialog;

                            @Override
                            public void onStart() {
                                dialog = showLoadingDialog(TAG, true, true);
                            }

                            @Override
                            public void onSuccess(BaseBean response) {
                                if (response.isOK()) {
                                    showToast("添加试课成功");
                                    // Only a successful booking sets a result and closes the
                                    // screen; a caller using startForResult receives RESULT_OK
                                    // here.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    // On a server error the screen stays open with the same class
                                    // chosen, so the user can try again.
                                    showToast(response.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                showToast("添加试课失败，请检查网络后重试");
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

    /**
     * The layout is set directly by setContentView in onCreate; this returns null.
     */
    @Override
    public View getContentView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending for TAG, so their callbacks do not run against a finished
        // activity.
        HttpUtils.cancel(this, TAG);
    }

    /**
     * Holds the views of one row of item_class_plan; its checkbox carries the row position as a
     * tag for the guard in onBindViewHolder2.
     */
    private class ClassPlanHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView timeView;
        TextView addressView;
        CheckBox checkBox;

        public ClassPlanHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_class_plan_nameView);
            timeView = (TextView) itemView.findViewById(R.id.item_class_plan_timeView);
            addressView = (TextView) itemView.findViewById(R.id.item_class_plan_addrView);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_class_plan_checkBox);
        }
    }
}
