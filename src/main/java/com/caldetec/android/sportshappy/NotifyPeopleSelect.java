/*
 * Displays the user's classes in a pull-to-refresh expandable list so that coaches and students
 * can be picked for a notification, and returns the picked people to the calling activity.
 * onCreate builds the views, attaches the adapter and wires the listeners, then starts the first
 * load after a short delay. loadClassMembers turns the server reply into classGroups, where each
 * class map holds "className", a "coach" list, a "students" list and three all-select flags. Each
 * member map carries a "select" flag that starts as false. Group and child rows are built by
 * ListItemBuilder, which receives the shared classGroups list and the adapter. confirmSelection
 * gathers every member whose flag is true into selectedPeople and hands that list back as the
 * "people" extra with RESULT_OK.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：通知选择学生/教练界面
 */
public class NotifyPeopleSelect extends BaseActivity {
    /**
     * Log tag for the verbose traces of the parsed class data and of the final selection.
     */
    private static final String TAG = "NotifyPeopleSelect";

    /**
     * Inflated in initViews without a parent and handed out through getContentView.
     */
    private View rootView;// 根View
    private ImageButton backButton; // 返回按钮
    private Button okButton;// 完成按钮
    private PullToRefreshExpandableListView listView;// 显示班级成员
    // 数据适配器
    private BaseExpandableListAdapter adapter;
    // 班级信息
    private List<Map<String, Object>> classGroups = new ArrayList<>();
    // 选择的学生或者老师
    private List<Map<String, Object>> selectedPeople = new ArrayList<>();

    /**
     * initViews must run before bindAdapter and bindListeners, because both use listView and the
     * buttons that it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindAdapter();
        bindListeners();

        /** 加载网络资源 */
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after onCreate, showing the refresh indicator and then starting the
                // first load directly.
                listView.setRefreshing();
                loadClassMembers();
            }
        }, 500);
    }

    /**
     * 绑定数据适配器及数据
     */
    private void bindAdapter() {
        // Groups are the entries of classGroups, so the adapter always reflects the current
        // contents of that shared list.
        adapter = new BaseExpandableListAdapter() {
            @Override
            public Object getGroup(int groupPosition) {
                return classGroups.get(groupPosition);
            }

            @Override
            public int getGroupCount() {
                return classGroups.size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Every id is 0, which fits hasStableIds returning false.
                return 0;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
                // Group rows are built as item type 17 and receive their expanded state and the
                // adapter.
                Map<String, Object> params = new HashMap<>();
                params.put("expand", isExpanded);
                params.put("adapter", adapter);
                return ListItemBuilder.getItemViewWithData(NotifyPeopleSelect.this,
                        convertView, classGroups, groupPosition,
                        17, params);
            }

            @Override
            @SuppressWarnings("unchecked")
            public int getChildrenCount(int groupPosition) {
                // Both casts depend on showMembers always storing a list, possibly empty, under
                // "coach" and "students".
                List<Map<String, Object>> coachList = (List<Map<String, Object>>) classGroups
                        .get(groupPosition).get("coach");
                List<Map<String, Object>> studentList = (List<Map<String, Object>>) classGroups
                        .get(groupPosition).get("students");
                // Adds two rows beyond the members, so 3 coaches and 20 students give 25 children,
                // and a class with no members still has 2.
                return coachList.size() + studentList.size() + 2;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                // Returns no object, because child rows locate their data through the group and
                // child indexes passed in params.
                return null;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                // Child rows are built as item type 18; the group index, child index, whole data
                // list, adapter and last-child flag go into params.
                Map<String, Object> params = new HashMap<>();
                params.put("data", classGroups);
                params.put("group", groupPosition);
                params.put("child", childPosition);
                params.put("adapter", adapter);
                params.put("isLast", isLastChild);
                return ListItemBuilder.getItemViewWithData(
                        NotifyPeopleSelect.this, convertView, classGroups,
                        childPosition, 18, params);
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Every child row accepts clicks, including the two rows that do not stand for a
                // member.
                return true;
            }

        };
        ((ExpandableListView) listView.getRefreshableView()).setAdapter(adapter);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Inflated without a parent and not set here; the base class obtains it through
        // getContentView.
        rootView = getLayoutInflater().inflate(R.layout.notify_people_select,
                null);
        // 返回按钮
        backButton = (ImageButton) rootView
                .findViewById(R.id.notify_people_select_backBtn);
        // 完成按钮
        okButton = (Button) rootView.findViewById(R.id.notify_people_select_okBtn);
        // 显示班级成员
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.notify_people_select_expListView);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Going back finishes without calling setResult, so the caller gets no "people" extra.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmSelection();
            }
        });
        // 下拉刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull-down reload rebuilds classGroups, so it also drops every selection made
                // so far.
                loadClassMembers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            }
        });
    }

    /**
     * 加载所有班级成员
     */
    private void loadClassMembers() {
        // The request sends os "1", the device id and the current uid.
        new HttpTask(getApplicationContext(), new ResponseCallback() {
            @Override
            public void onResponse(String content, String header) {
                // Stops the refresh indicator first, so it ends whether the request succeeded or
                // failed.
                listView.onRefreshComplete();
                // A null body is treated as a network failure and only shows a toast, leaving the
                // list unchanged.
                if (content == null) {
                    showMessage("由于网络原因，数据获取失败");
                }else{
                    JSONObject packet = JsonUtils.parse(content);
                    // A code of 1 means success; any other code shows the server's message
                    // instead.
                    int code = Integer.parseInt(JsonUtils.getCode(packet));
                    String message = JsonUtils.getMessage(packet);
                    switch(code){
                        case 1:
                            showMembers(packet);
                            break;
                        default:
                            showMessage(message);
                            break;
                    }
                }
            }

            private void showMessage(String message) {
                ToastUtils.show(getApplicationContext(), message);
            }

            @SuppressWarnings("unchecked")
            private void showMembers(JSONObject packet) {
                JSONArray dataArray = JsonUtils.getDataArray(packet);
                // Clears the old data before rebuilding, so a reload replaces the groups instead
                // of appending to them.
                classGroups.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    Map<String, Object> item = new HashMap<>();
                    JSONObject classObj = null;
                    try {
                        classObj = dataArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    item.put("className", JsonUtils.getString(classObj, "className"));
                    JSONArray coachArray = JsonUtils.getArray(classObj, "coach");
                    JSONArray studentArray = JsonUtils.getArray(classObj, "students");
                    List<Map<String, Object>> coachList = new ArrayList<>();
                    List<Map<String, Object>> studentList = new ArrayList<>();
                    // A missing coach array leaves an empty list, which keeps the casts in
                    // getChildrenCount and confirmSelection from meeting null.
                    if (coachArray != null) {
                        String[] keys = {"uid", "avatar", "name"};
                        for (int j = 0; j < coachArray.length(); j++) {
                            // Reads the three keys from the j-th coach object and pairs them up
                            // into a map, then sets the selection flag to false.
                            Object[] values = JsonUtils.getValues(coachArray, keys, j);
                            Map<String, Object> coach = MapUtils.toMap(keys, values);
                            coach.put("select", false);
                            coachList.add(coach);
                        }
                    }
                    item.put("coach", coachList);
                    // All three all-select flags start as false for every class after each load.
                    item.put("isAllCoachSelect", false);// 是否全选教练
                    if (studentArray != null) {
                        String[] keys = {"uid", "avatar", "name", "gender",
                                "age"};
                        for (int j = 0; j < studentArray.length(); j++) {
                            Object[] values = JsonUtils.getValues(studentArray, keys, j);
                            Map<String, Object> student = MapUtils.toMap(keys, values);
                            student.put("select", false);
                            studentList.add(student);
                        }
                    }
                    item.put("students", studentList);
                    item.put("isAllStudentSelect", false);// 是否全选学生
                    item.put("isAllSelect", false);// 是否全选
                    classGroups.add(item);
                }
                // Logs the complete rebuilt structure before the list is refreshed.
                Log.v(TAG, "获取到的数据处理之后的数据结构为：" + classGroups);
                /** 加载数据 */
                adapter.notifyDataSetChanged();
            }
        }, true, false, null, -1, false, false).execute(
                RequestParamsBuilder.buildRequestParams(this, "http://www.app-server.example/clientapi/getClassStudentsAndCoachList.php",
                        new String[]{"os", "deviceID", "uid"},
                        new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()),
                        UserUtils.getUid(getApplicationContext())})
        );
    }

    /**
     * 确认选择
     */
    @SuppressWarnings("unchecked")
    private void confirmSelection() {
        Log.v(TAG, "点击了完成按钮");
        // Rebuilt from scratch on every press, so an earlier press leaves nothing behind.
        selectedPeople.clear();
        // 获取被选择的人
        for (Map<String, Object> classData : classGroups) {
            // Coaches are collected before students within each class, following the order of
            // classGroups.
            List<Map<String, Object>> coachList = (List<Map<String, Object>>) classData
                    .get("coach");
            List<Map<String, Object>> stdList = (List<Map<String, Object>>) classData
                    .get("students");
            for (int i = 0; i < coachList.size(); i++) {
                // toString plus parseBoolean accepts both a Boolean flag and the string "true". A
                // person listed and selected in two classes is added twice.
                if (Boolean.parseBoolean(coachList.get(i).get("select").toString())) {
                    selectedPeople.add(coachList.get(i));
                }
            }
            for (int i = 0; i < stdList.size(); i++) {
                if (Boolean.parseBoolean(stdList.get(i).get("select").toString())) {
                    selectedPeople.add(stdList.get(i));
                }
            }
        }
        // With nothing selected, a toast is shown and the screen stays open.
        if (selectedPeople.size() == 0) {
            ToastUtils.show(getApplicationContext(), "请首先勾选人员之后再点击完成");
        } else {
            // 将选择的人员返回到调用者
            Log.v(TAG, "勾选的人员列表：" + selectedPeople);
            Intent it = new Intent();
            // The ArrayList cast satisfies putExtra's Serializable overload.
            it.putExtra("people", (Serializable) selectedPeople);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
