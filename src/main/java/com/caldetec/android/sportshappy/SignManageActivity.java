/*
 * Shows per-class attendance statistics for one campus and one day within the last week. The user
 * picks the campus and day from drop-down popups, or pulls the list down to step one day further
 * back. Startup loads the campus list first and, once it is non-empty, chains a statistics request
 * that reuses the same loading dialog. Every statistics request goes through loadStatistics, which
 * commits the chosen campusIndex and dayIndex to the fields only when the server answers OK, then
 * refills statistics and the headers through showStatistics. Tapping a row opens the student
 * breakdown for that class.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.entry.CampusInfos;
import com.caldetec.android.sportshappy.entry.SignStatisticsInfo;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 考勤管理
 */
public class SignManageActivity extends BaseActivity {

    /**
     * Tag for the loading dialogs and HTTP requests; onDestroy cancels pending requests issued
     * under it.
     */
    private static final String TAG = "SignManageActivity";

    @Override
    public View getContentView() {
        return null;
    }

    private View campusLayout; // 校区选择布局

    private View dayLayout; // 时间选择布局

    private TextView campusView; // 显示校区

    private TextView dayView; // 显示天数

    private PullToRefreshListView listView; // class list

    /**
     * Row adapter over statistics; it must be notified after statistics is refilled, as
     * showStatistics does.
     */
    private BaseAdapter adapter;

    /**
     * Hidden, while retryLayout is shown, when the startup campus or statistics load fails.
     */
    private View contentLayout;

    private View retryLayout;

    // 数据
    private List<SignStatisticsInfo.DataBean> statistics = new ArrayList<>();
    // 天数
    private List<String> dayKeys = Arrays.asList("0", "1", "2", "3", "4", "5", "6");
    // 天数文字描述
    private List<String> dayLabels = Arrays.asList("今天", "昨天", "前天", "三天前", "四天前", "五天前", "六天前");
    // 校区列表
    private List<CampusInfos.DataBean> campusList = new ArrayList<>();
    // 当前选择天数标识
    private int dayIndex = 0;
    // 当前选择校区
    private int campusIndex = 0;

    /**
     * The order matters: views are looked up before the adapter and listeners use them, and the
     * network load starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_manage);
        initViews();
        initList();
        initListeners();
        loadInitialData();
    }

    private void initViews() {
        campusLayout = findViewById(R.id.sign_manage_campusLayout);
        dayLayout = findViewById(R.id.sign_manage_dayLayout);
        campusView = (TextView) findViewById(R.id.sign_manage_campusView);
        dayView = (TextView) findViewById(R.id.sign_manage_dayView);
        listView = (PullToRefreshListView) findViewById(R.id.sign_manage_listView);
        contentLayout = findViewById(R.id.sign_manage_contentLayout);
        retryLayout = findViewById(R.id.sign_manage_retryLayout);
    }

    private void initList() {
        // init title
        initTitleBar();
        setTitleText("考勤管理");
        // init list
        adapter = new BaseAdapter() {
            LayoutInflater inflater = getLayoutInflater();
            @Override
            public int getCount() {
                return statistics.size();
            }

            @Override
            public Object getItem(int position) {
                return statistics.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when one is passed in; only a null convertView
                // inflates a new one.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_sign_statistics, parent, false);
                }
                SignStatisticsInfo.DataBean bean = statistics.get(position);
                ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
                // 班级名称
                TextView classNameView = (TextView) viewHolder.findView(convertView,
                        R.id.item_sign_statistics_classNameView);
                // 时间
                TextView timeView = (TextView) viewHolder.findView(convertView,
                        R.id.item_sign_statistics_timeView);
                // 签到数
                TextView signNumView = (TextView) viewHolder.findView(convertView,
                        R.id.item_sign_statistics_signNumView);
                // 未到数
                TextView noSignNumView = (TextView) viewHolder.findView(convertView,
                        R.id.item_sign_statistics_noSignNumView);
                // 签到率
                TextView signRatioView = (TextView) viewHolder.findView(convertView,
                        R.id.item_sign_statistics_signRatioView);
                // 签到率圆环
                RingProgressBar signRatioRingView = (RingProgressBar) viewHolder.findView(convertView,
                        R.id.item_sign_statistics_signRatioRingView);
                // 设置信息
                classNameView.setText(bean.getClubName());
                timeView.setText(String.format("时间：%s", bean.getClasstime()));
                signNumView.setText(String.format("签到：%d", bean.getSigned()));
                noSignNumView.setText(String.format("未到：%d", bean.getUnsigned()));
                signRatioView.setText("签到率\n" + bean.getAttendenceRate());

                // The rate arrives as text such as "85.5%"; stripping the percent sign and casting
                // gives ring progress 85. A rate that does not parse is printed and the ring is
                // left as it was.
                try {
                    // 获得签到率
                    float radio = Float.parseFloat(bean.getAttendenceRate().replace("%", ""));
                    signRatioRingView.setProgress((int) radio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // init listView
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Only pull-down is enabled, and it does not reload the current day but loads the next
        // older one, e.g. from dayIndex 2 it requests key "3".
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // dayKeys holds seven offsets, so at dayIndex 6 there is nothing older; the
                // refresh indicator is closed at once instead of waiting for a request.
                if (dayIndex >= dayKeys.size() - 1) {
                    showToast("最多只能查看一周的数据");
                    listView.onRefreshComplete();
                } else {
                    // Passing null for the dialog makes loadStatistics open its own and close the
                    // pull indicator in onFinish.
                    loadStatistics(null, campusIndex, dayIndex + 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void initListeners() {
        // choose campus
        campusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCampusPopup();
            }
        });
        // choose day
        dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPopup();
            }
        });
        // list item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts one row above the data, so position - 1 indexes statistics; the
                // chosen bean is handed to the student screen.
                SignStudentsActivity.start(SignManageActivity.this,
                        statistics.get(position - 1));
            }
        });
    }

    // 显示校区选择列表
    private void showCampusPopup() {
        // Inflated against campusLayout only for its layout params; false keeps the view out of
        // that parent, since it lives in the popup.
        View view = getLayoutInflater().inflate(
                R.layout.statistics_campus_list, (ViewGroup) campusLayout, false);
        final PopupWindow popupWindow = new PopupWindow(this);
        // Popup width matches campusLayout so the list lines up directly under it.
        PopupWindows.setupPopupWindow(popupWindow,
                view, campusLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView popListView = (ListView) view.findViewById(R.id.statistics_campusListView);
        popListView.setAdapter(new BaseAdapter() {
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
                ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
                TextView campusView = (TextView) viewHolder.findView(convertView, R.id.item_campus_campusView);
                campusView.setText(campusList.get(position).getTitle());
                return convertView;
            }
        });
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is only a candidate: loadStatistics stores it in campusIndex
                // once the server accepts the request, so a failed load keeps the old campus
                // shown.
                popupWindow.dismiss();
                loadStatistics(null, position, dayIndex);
            }
        });
        popupWindow.showAsDropDown(campusLayout);
    }

    // 显示时间选择列表
    private void showDayPopup() {
        View view = getLayoutInflater().inflate(
                R.layout.statistics_day_list, (ViewGroup) dayLayout, false);
        final PopupWindow popupWindow = new PopupWindow(this);
        PopupWindows.setupPopupWindow(popupWindow,
                view, dayLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView popListView = (ListView) view.findViewById(R.id.statistics_day_listView);
        popListView.setAdapter(new BaseAdapter() {
            LayoutInflater inflater = getLayoutInflater();
            @Override
            public int getCount() {
                return dayKeys.size();
            }

            @Override
            public Object getItem(int position) {
                return dayKeys.get(position);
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
                ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
                TextView dayView = (TextView) viewHolder.findView(convertView, R.id.item_statistics_day_day);
                // dayLabels shares its index with dayKeys, so the row at position n stands for
                // offset key n.
                dayView.setText(dayLabels.get(position));
                return convertView;
            }
        });
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Same rule as the campus popup: dayIndex changes only after a successful load.
                loadStatistics(null, campusIndex, position);
            }
        });
        popupWindow.showAsDropDown(dayLayout);
    }

    private void loadInitialData() {
        // Statistics requests need a campus id, so campuses are loaded first.
        loadCampuses();
    }

    // 加载校区数据
    private void loadCampuses() {
        // This dialog spans both requests: it is dismissed here only on error; otherwise it is
        // handed to loadStatistics, whose onFinish closes it.
        final Dialog dialog = showLoadingDialog(TAG, true, true);
        HttpUtils.request(this,
                1,
                "https://api.app-server.example/clientapi/getCampus.php",
                TAG,
                CampusInfos.class,
                new String[]{"uid"},
                new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<CampusInfos>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(CampusInfos response) {
                        if (response.isOK()) {
                            campusList.clear();
                            campusList.addAll(response.getData());
                            // An empty list stops the chain, since loadStatistics indexes
                            // campusList at campusIndex.
                            if (campusList.size() == 0) {
                                showToast("没有获取到校区数据");
                                showErrorState();
                            } else {
                                // Uses the field defaults, campus 0 and today, for the first load.
                                loadStatistics(dialog, campusIndex, dayIndex);
                            }
                        } else {
                            showToast(response.getMsg().getText());
                            showErrorState();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showErrorState();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                    }

                    // Closes the shared dialog and swaps the content for the retry view.
                    private void showErrorState() {
                        dialog.dismiss();
                        contentLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    // 加载信息数据
    private void loadStatistics(final Dialog loadingDialog, final int campusIndex, final int dayIndex) {
        // campusList.get(campusIndex) is evaluated here, before the request, so campusList must
        // already hold that index. The day is sent as type, using the offset string from dayKeys.
        HttpUtils.request(this,
                1,
                "https://api.app-server.example/clientapi/getSignedStatistics.php",
                TAG,
                SignStatisticsInfo.class,
                new String[]{"uid", "campus_id", "type"},
                new String[]{UserUtils.getUid(getApplicationContext()),
                        campusList.get(campusIndex).getCampus_id(),
                        dayKeys.get(dayIndex)},
                new HttpUtils.ResponseCallback<SignStatisticsInfo>() {
                    // Copies the parameter into a field so onStart can open a new dialog when the
                    // caller passed none. A null parameter means the call came from a popup or a
                    // pull-down.
                    Dialog dialog = loadingDialog;
                    @Override
                    public void onStart() {
                        if (dialog == null) {
                            dialog = showLoadingDialog(TAG, true, true);
                        }
                    }

                    @Override
                    public void onSuccess(SignStatisticsInfo response) {
                        // The parameters shadow the fields, hence the qualified assignments;
                        // showStatistics then reads the updated fields.
                        if (response.isOK()) {
                            // 显示信息
                            SignManageActivity.this.campusIndex = campusIndex;
                            SignManageActivity.this.dayIndex = dayIndex;
                            showStatistics(response);
                        } else {
                            showToast(response.getMsg().getText());
                            showErrorState();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showErrorState();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses either the reused startup dialog or the one onStart opened.
                        // The pull indicator is closed only for calls made without a dialog, which
                        // include pull-down refreshes.
                        dialog.dismiss();
                        if (loadingDialog == null) {
                            listView.onRefreshComplete();
                        }
                    }

                    // Only the startup load, the one with a dialog passed in, switches to the
                    // retry view; later failures keep the previous list on screen.
                    private void showErrorState() {
                        // 显示重试
                        if (loadingDialog != null) {
                            retryLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }
    /**
     * Headers come from the committed indices, then the list is replaced wholesale. An empty
     * result still clears the old rows before the toast.
     */
    private void showStatistics(SignStatisticsInfo response) {
        campusView.setText(campusList.get(campusIndex).getTitle());
        dayView.setText(dayLabels.get(dayIndex));
        statistics.clear();
        statistics.addAll(response.getData());
        adapter.notifyDataSetChanged();
        if (statistics.size() == 0) {
            showToast("该时段没有考勤数据");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with TAG when the activity goes away.
        HttpUtils.cancel(this, TAG);
    }
}
