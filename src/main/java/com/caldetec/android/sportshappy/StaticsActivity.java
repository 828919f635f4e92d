/*
 * Shows business statistics for one campus over one of three periods, with popups to switch either
 * choice. refresh first loads the campus list under a loading dialog. If the list has entries, it
 * hands that dialog to loadStatistics, which fetches figures for the stored campus and period
 * indices and fills the text views through showStatistics. A popup choice calls loadStatistics
 * with no dialog, and the new index is kept only if that request succeeds. campusList and the two
 * selected indices are the shared state that every request and label reads.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.CampusInfos;
import com.caldetec.android.sportshappy.entry.StatisticsInfo;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StaticsActivity extends BaseActivity {

    private static final String TAG = "StaticsActivity";
    private View contentLayout;
    private View retryLayout;
    private View campusLayout;
    private TextView campusView;
    private View dayLayout;
    private TextView dayView;
    private TextView askView;
    private TextView applyView;
    private TextView continueView;
    private TextView moneyView;
    private TextView refundView;
    private TextView classNumView;
    private TextView classCountView;
    private TextView signCoachView;
    private TextView signStudentView;

    /**
     * Refilled by loadCampuses. selectedCampusIndex and the popup positions index into it.
     */
    private List<CampusInfos.DataBean> campusList = new ArrayList<>();
    /**
     * The chosen label is sent as the "type" parameter, and dayView displays it.
     */
    private List<String> dayOptions = Arrays.asList("今日", "本周", "本月");

    /**
     * These hold the last campus and period that loaded successfully. They start at 0, the first
     * entry of each list.
     */
    private int selectedDayIndex = 0;
    private int selectedCampusIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);

        bindViews();
        initViews();
        bindListeners();

        refresh();
    }

    private void bindViews() {
        contentLayout = findViewById(R.id.statistics_contentLayout);
        retryLayout = findViewById(R.id.statistics_retryLayout);
        campusLayout = findViewById(R.id.statistics_campusLayout);
        campusView = (TextView) findViewById(R.id.statistics_campusView);
        dayLayout = findViewById(R.id.statistics_dayLayout);
        dayView = (TextView) findViewById(R.id.statistics_dayView);
        askView = (TextView) findViewById(R.id.statistics_askView);
        applyView = (TextView) findViewById(R.id.statistics_applyView);
        continueView = (TextView) findViewById(R.id.statistics_continueView);
        moneyView = (TextView) findViewById(R.id.statistics_moneyView);
        refundView = (TextView) findViewById(R.id.statistics_refund);
        classNumView = (TextView) findViewById(R.id.statistics_classNumView);
        classCountView = (TextView) findViewById(R.id.statistics_classCountView);
        signCoachView = (TextView) findViewById(R.id.statistics_signCoachView);
        signStudentView = (TextView) findViewById(R.id.statistics_signStudentView);
    }

    private void initViews() {
        initTitleBar();
        setTitleText("统计");
        // Retry reruns the whole chain from the campus list, not just the statistics request.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private void bindListeners() {
        campusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCampusPopup();
            }
        });
        dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPopup();
            }
        });
    }

    private void showDayPopup() {
        // Inflated against dayLayout without attaching, so the root's layout params resolve
        // against that parent.
        View viewContent = getLayoutInflater().inflate(R.layout.statistics_day_list, (ViewGroup) dayLayout, false);
        PopupWindow popupWindow = new PopupWindow(this);
        // The popup takes the anchor's measured width, so it lines up under the period field.
        PopupWindows.setupPopupWindow(popupWindow, viewContent, dayLayout.getWidth(), -2);

        ListView listView = (ListView) viewContent.findViewById(R.id.statistics_day_listView);
        listView.setAdapter(new BaseAdapter() {
            LayoutInflater inflater = getLayoutInflater();

            @Override
            public int getCount() {
                return dayOptions.size();
            }

            @Override
            public Object getItem(int position) {
                return dayOptions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_statistics_day, parent, false);
                }
                // The holder caches view lookups per recycled row, so findView avoids searching
                // the row again on reuse.
                ViewHolder viewHolderFactory = ViewHolderFactory.getHolder(convertView);
                TextView dayView = (TextView) viewHolderFactory.findView(convertView, R.id.item_statistics_day_day);
                dayView.setText(dayOptions.get(position));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads with the new period and the current campus. dayView keeps the old label
                // until that load succeeds, because only onSuccess stores the new index.
                popupWindow.dismiss();
                loadStatistics(null, selectedCampusIndex, position);
            }
        });
        popupWindow.showAsDropDown(dayLayout);
    }

    private void showCampusPopup() {
        View viewContent = getLayoutInflater()
                .inflate(R.layout.statistics_campus_list, (ViewGroup) campusLayout, false);
        PopupWindow popupWindow = new PopupWindow(this);
        PopupWindows.setupPopupWindow(popupWindow, viewContent, campusLayout.getWidth(), -2);

        ListView listView = (ListView) viewContent.findViewById(R.id.statistics_campusListView);
        listView.setAdapter(new BaseAdapter() {
            LayoutInflater inflater = getLayoutInflater();

            @Override
            public int getCount() {
                return campusList.size();
            }

            @Override
            public Object getItem(int position) {
                return campusList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_campus, parent, false);
                }
                ViewHolder viewHolderFactory = ViewHolderFactory.getHolder(convertView);
                TextView campusView = (TextView) viewHolderFactory.findView(convertView, R.id.item_campus_campusView);
                campusView.setText(campusList.get(position).getTitle());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Same pattern as the period popup, with the new campus position and the current
                // period.
                loadStatistics(null, position, selectedDayIndex);
            }
        });
        popupWindow.showAsDropDown(campusLayout);
    }

    private void refresh() {
        loadCampuses();
    }

    private void loadCampuses() {
        // This dialog is dismissed either by showRetry below or, on the success path, by
        // loadStatistics' onFinish. The empty onFinish here must not dismiss it, or the spinner
        // would vanish between the two requests.
        final Dialog dialog = showLoadingDialog(TAG, true, true);
        HttpUtils.request(
                this, 1,
                "http://www.sports-venue.example/clientapi/getCampus.php",
                TAG, CampusInfos.class,
                new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<CampusInfos>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(CampusInfos response) {
                        if (response.isOK()) {
                            campusList.clear();
                            // The list contents are replaced, so each retry works from fresh
                            // server data.
                            campusList.addAll(response.getData());
                            // An empty list stops the chain here, because loadStatistics reads
                            // campusList.get(campusIndex) while building its parameters.
                            if (campusList.size() == 0) {
                                showToast("没有获取到校区数据");
                                showRetry();
                            } else {
                                // Passing the dialog keeps a single spinner up across both
                                // requests.
                                loadStatistics(dialog, selectedCampusIndex, selectedDayIndex);
                            }
                        } else {
                            showToast(response.getMsg().getText());
                            showRetry();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showRetry();
                    }

                    @Override
                    public void onFinish() {

                    }

                    // Dismisses the shared dialog and swaps the content layout for the retry
                    // layout.
                    private void showRetry() {
                        dialog.dismiss();
                        contentLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    private void loadStatistics(final Dialog dialog, final int campusIndex, final int dayIndex) {
        HttpUtils.request(
                this, 1,
                "http://www.sports-venue.example/clientapi/getStatistics.php",
                TAG, StatisticsInfo.class,
                new String[]{"uid", "campus_id", "type"},
                new String[]{UserUtils.getUid(getApplicationContext()), campusList.get(campusIndex).getCampus_id(), dayOptions.get(dayIndex)},
                new HttpUtils.ResponseCallback<StatisticsInfo>() {
                    // This starts as the dialog handed in, which is null for loads started from a
                    // popup.
                    Dialog loadingDialog = dialog;

                    @Override
                    public void onStart() {
                        // A new spinner is created only when none was handed in, so the initial
                        // load never shows two.
                        if (loadingDialog == null) {
                            loadingDialog = showLoadingDialog(TAG, true, true);
                        }
                    }

                    @Override
                    public void onSuccess(StatisticsInfo response) {
                        if (response.isOK()) {
                            // Indices are stored only on success. After a failed switch they still
                            // point at the old campus and period, so the labels and later requests
                            // stay consistent with the figures on screen.
                            selectedCampusIndex = campusIndex;
                            selectedDayIndex = dayIndex;
                            showStatistics(response);
                        } else {
                            showToast(response.getMsg().getText());
                            showRetry();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showRetry();
                    }

                    @Override
                    public void onFinish() {
                        // This dismisses either the inherited dialog or the one from onStart. With
                        // a null dialog passed in, it depends on onStart having run first.
                        loadingDialog.dismiss();
                    }

                    // Only the initial load (started with a dialog) switches to the retry layout
                    private void showRetry() {
                        if (dialog != null) {
                            retryLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void showStatistics(StatisticsInfo response) {
        retryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // The labels come from the indices just stored in onSuccess, so they match the figures
        // below.
        campusView.setText(campusList.get(selectedCampusIndex).getTitle());
        dayView.setText(dayOptions.get(selectedDayIndex));
        // %d needs an integer value from the getter.
        askView.setText(String.format("咨询学员：%d", response.getData().getConsultationstudent()));
        applyView.setText(String.format("报名学员：%d", response.getData().getNums()));
        continueView.setText(String.format("续费学员：%d", response.getData().getRenewstudent()));
        // The ¥ sign is followed by the value as text. For example, "1200.00" is shown as "¥
        // 1200.00".
        moneyView.setText(String.format("\u00a5 %s", response.getData().getMoney()));
        refundView.setText(String.format("\u00a5 %s", response.getData().getAllrefund()));
        // Concatenating with "" passes a String to setText. A bare int would be taken as a
        // resource id.
        classNumView.setText("" + response.getData().getClassX());
        classCountView.setText("" + response.getData().getCourses());
        signCoachView.setText("" + response.getData().getSignedCoach());
        signStudentView.setText("" + response.getData().getSignedStudent());
    }

    @Override
    public View getContentView() {
        // Returns null because onCreate sets the layout with setContentView.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests issued under TAG when the screen is destroyed.
        HttpUtils.cancel(this, TAG);
    }
}
