/*
 * Shows the user's classes in a pull-to-refresh expandable list loaded from a class-list endpoint.
 * initData finds the views, builds the adapter and the refresh listener, then after 300 ms shows
 * the refresh indicator and loads. loadClassList parses the response into two shared lists that
 * the adapter reads: classGroups holds one entry per club group, with either a flat class list or
 * campuses holding nested classes. oneToOneClasses holds the one-to-one rows, which appear as a
 * single extra group after all club groups. After parsing, the adapter is notified and every group
 * is expanded. Tapping a class opens a screen chosen by its role, and tapping a campus header
 * shows or hides that campus's classes.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.GradeDetailForStudentActivity;
import com.caldetec.android.sportshappy.GradeGuysActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ConfigHelper;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class GradeFragment extends LazyLoadFragment {
    private static final String TAG = "GradeFragment";
    private View rootView;
    private PullToRefreshExpandableListView listView;
    private BaseExpandableListAdapter adapter;
    /**
     * One map per club group, built from the "normal" array plus a "classes" list and, when
     * show_campus is "1", a "campus" list and an "expand" flag; the response handler clears and
     * refills it on each non-empty successful load.
     */
    private List<Map<String, Object>> classGroups = new ArrayList<>();
    /**
     * Rows of the "OneToOne" array; when it is non-empty it forms one group placed after every
     * club group.
     */
    private List<Map<String, Object>> oneToOneClasses = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.grade, container, false);
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.grade_expandListView);
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // Only pull-down refresh is enabled, matching the empty pull-up callback below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new BaseExpandableListAdapter() {
            @Override
            public boolean isChildSelectable(int i, int i1) {
                return true;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Positions below classGroups.size() are club groups; any higher position is the
                // single one-to-one group.
                if (groupPosition < classGroups.size()) {
                    return ListItemBuilder.getItemViewWithData(getActivity(), convertView, classGroups, groupPosition, 6, isExpanded);
                }
                return ListItemBuilder.getItemViewWithData(getActivity(), convertView, oneToOneClasses, groupPosition, 7, isExpanded);
            }


            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public int getGroupCount() {
                // For example, 3 club groups and 5 one-to-one rows give 4 groups, while 3 club
                // groups and no one-to-one rows give 3.
                return classGroups.size() + (oneToOneClasses.size() > 0 ? 1 : 0);
            }

            @Override
            public Object getGroup(int groupPosition) {
                // The trailing group's object is the whole one-to-one list rather than a single
                // map.
                return groupPosition < classGroups.size() ? classGroups.get(groupPosition) : oneToOneClasses;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                if (groupPosition < classGroups.size()) {
                    // A group with show_campus "1" shows one child per campus, and its classes are
                    // nested inside each campus row instead.
                    if (classGroups.get(groupPosition).get("show_campus").equals("1")) {
                        return ((List<Map<String, Object>>) classGroups.get(groupPosition).get("campus")).size();
                    }
                    return ((List<Map<String, Object>>) classGroups.get(groupPosition).get("classes")).size();
                } else {
                    return oneToOneClasses.size();
                }
            }

            @Override
            public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                if (groupPosition < classGroups.size()) {
                    if (convertView == null) {
                        // Inflated only when there is no recycled row; the null parent is why
                        // InflateParams is suppressed.
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_club_grade_child, null);
                    }

                    ViewHolder holder = ViewHolderFactory.getHolder(convertView);
                    View classLayout = holder.findView(convertView, R.id.item_club_grade_child_classLayout);
                    View dividerView = holder.findView(convertView, R.id.item_club_grade_child_dividerView);
                    TextView nameView = (TextView) holder.findView(convertView, R.id.item_club_grade_child_nameView);
                    TextView descView = (TextView) holder.findView(convertView, R.id.item_club_grade_child_descView);
                    View campusLayout = holder.findView(convertView, R.id.item_club_grade_child_campusLayout);
                    TextView campusName = (TextView) holder.findView(convertView, R.id.item_club_grade_child_campusName);
                    final ImageView arrowView = (ImageView) holder.findView(convertView, R.id.item_club_grade_child_arrow);
                    TextView classNumView = (TextView) holder.findView(convertView, R.id.item_club_grade_child_classNum);
                    View campusTab = holder.findView(convertView, R.id.item_club_grade_child_campusTab);
                    final LinearLayout containerLayout = (LinearLayout) holder.findView(convertView, R.id.item_club_grade_child_containerLayout);

                    // One row layout serves both cases, so campusLayout and classLayout visibility
                    // are set on every bind; a recycled row may still carry the other case's
                    // state.
                    Map<String, Object> group = classGroups.get(groupPosition);
                    if (group.get("show_campus").equals("1")) {
                        //显示的是校区
                        final Map<String, Object> campus = ((List<Map<String, Object>>) group.get("campus")).get(childPosition);

                        campusLayout.setVisibility(View.VISIBLE);
                        classLayout.setVisibility(View.GONE);

                        campusName.setText(campus.get("title").toString());
                        classNumView.setText("班级"+campus.get("shu").toString());

                        // The open or closed state lives in the campus map, so a rebound or
                        // recycled row shows the state the user last chose.
                        if ((boolean) campus.get("expand")) {
                            //点开看了，显示为下拉
                            arrowView.setImageResource(R.drawable.arrow_down);
                            containerLayout.setVisibility(View.VISIBLE);
                        } else {
                            //没有点开，显示的是箭头右
                            arrowView.setImageResource(R.drawable.arrow_right);
                            containerLayout.setVisibility(View.GONE);
                        }

                        //添加班级到容器
                        containerLayout.removeAllViews();
                        final List<Map<String, Object>> classes = (List<Map<String, Object>>) campus.get("classes");
                        for (int i = 0; i < classes.size(); i++) {
                            containerLayout.addView(ListItemBuilder.getItemViewWithData(getActivity(), null, classes, i, 8, false));
                        }

                        //添加校区点击事件
                        campusTab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //显示或者隐藏该容器
                                containerLayout.setVisibility(containerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                                //设置箭头显示
                                //容器显示则箭头显示下拉箭头，否则显示右拉箭头
                                boolean isExpand = (boolean) campus.get("expand");
                                // The container is toggled from its current visibility and the
                                // flag from the map; both stay in step because binding sets the
                                // visibility from the flag.
                                campus.put("expand", !isExpand);
                                // The arrow follows the old flag: a campus that was expanded
                                // (true) now collapses and gets the right arrow.
                                arrowView.setImageResource(isExpand ? R.drawable.arrow_right : R.drawable.arrow_down);
                            }
                        });
                    } else {
                        campusLayout.setVisibility(View.GONE);
                        classLayout.setVisibility(View.VISIBLE);
                        final List<Map<String, Object>> classes = (List<Map<String, Object>>) group.get("classes");
                        nameView.setText(classes.get(childPosition).get("name").toString());
                        // Coaches and students are shown as the raw strings from the class map.
                        descView.setText(String.format("教练　%s | 学员　%s", classes.get(childPosition).get("coaches").toString(), classes.get(childPosition).get("students").toString()));
                        dividerView.setVisibility(View.GONE);
                        // The role is parsed while binding, so a role that is not an integer
                        // throws NumberFormatException when the row is drawn, not when it is
                        // tapped.
                        final int role = Integer.parseInt(classes.get(childPosition).get("role").toString());
                        final String gradeID = classes.get(childPosition).get("id").toString();
                        final String gradeName = classes.get(childPosition).get("name").toString();
                        classLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Role 1 opens the student detail screen with gradeID and
                                // gradeName extras; any other role opens GradeGuysActivity with
                                // id, name and role through ActivityUtils.
                                if (role == 1) {
                                    Intent intent = new Intent(getActivity(), GradeDetailForStudentActivity.class);
                                    intent.putExtra("gradeID", gradeID);
                                    intent.putExtra("gradeName", gradeName);
                                    getActivity().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), GradeGuysActivity.class);
                                    intent.putExtra("id", gradeID);
                                    intent.putExtra("name", gradeName);
                                    intent.putExtra("role", role);
                                    ActivityUtils.startActivity(getActivity(), intent);
                                }
                            }
                        });
                    }
                } else {
                    // One-to-one rows are built by ListItemBuilder, which gets the recycled view
                    // to reuse.
                    convertView = ListItemBuilder.getItemView(getActivity(), convertView, oneToOneClasses, childPosition, 9);
                }

                return convertView;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // For campus groups this uses the child position, since campuses carry no id. An
                // "id" that is not numeric throws NumberFormatException.
                long id;
                if (groupPosition < classGroups.size() && classGroups.get(groupPosition).get("show_campus").equals("1")) {
                    id = childPosition;
                } else if (groupPosition < classGroups.size()) {
                    id = Long.parseLong(((List<Map<String, Object>>) classGroups.get(groupPosition).get("classes")).get(childPosition).get("id").toString());
                } else {
                    Logger.debug(TAG, "getChildID:" + oneToOneClasses.get(childPosition));
                    // One-to-one rows are identified by their "classID" value rather than their
                    // "id".
                    id = Long.parseLong(oneToOneClasses.get(childPosition).get("classID").toString());
                }
                return id;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                // For club groups this always reads the flat "classes" list, whatever the
                // show_campus value.
                return groupPosition < classGroups.size() ? ((List<Map<String, Object>>) classGroups.get(groupPosition).get("classes")).get(childPosition) : oneToOneClasses.get(childPosition);
            }
        };
        // The adapter goes on the inner ExpandableListView that the pull-to-refresh wrapper holds.
        listView.getRefreshableView().setAdapter(adapter);
    }


    /**
     * 设置刷新
     */
    private void setupRefresh() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
                loadClassList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {

            }
        });
    }

    /**
     * 展开所有的列表
     */
    private void expandAllGroups() {
        // Called after notifyDataSetChanged, so the count already reflects the new data; the
        // one-to-one group is expanded too.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            ((ExpandableListView) listView.getRefreshableView()).expandGroup(i);
        }
    }

    /**
     * 加载班级列表
     */
    private void loadClassList() {
        new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String response, String error) {
                // Stopped first so the indicator ends on every outcome, including failure.
                listView.onRefreshComplete();
                // A null response is treated as a network failure.
                if (response == null) {
                    showMessage("由于网络原因，请求班级列表失败...");
                } else {
                    //数据请求成功，下面进行解析
                    JSONObject json = JsonUtils.parse(response);
                    String code = JsonUtils.getCode(json);

                    String message = JsonUtils.getMessage(json);
                    // Only code 1 counts as success. Any other value shows the server message. A
                    // code that is not an integer counts as another value.
                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            handleClassList(json);
                            break;
                        default:
                            showMessage(message);
                            break;
                    }
                }
            }

            private void showMessage(String message) {
                ToastUtils.show(getActivity(), message);
            }

            /**
             * 处理班级列表数据
             */
            private void handleClassList(JSONObject json) {
                // From here json is the response's data object, which holds the "normal" and
                // "OneToOne" arrays.
                json = JsonUtils.getData(json);

                JSONArray normalClasses = JsonUtils.getArray(json, "normal");
                JSONArray oneToOneClasses = JsonUtils.getArray(json, "OneToOne");

                // When both arrays are empty the lists are left as they were, so the old rows stay
                // on screen and only a toast is shown.
                if (normalClasses.length() != 0 || oneToOneClasses.length() != 0) {
                    //有班级或者有一对一的班级
                    String[] classGroupsKey = new String[]{"name", "logo", "teachTime", "show_campus"};
                    classGroups.clear();
                    for (int i = 0; i < normalClasses.length(); i++) {
                        // MapUtils.toMap pairs each key with the value read at the same key from
                        // element i.
                        Map<String, Object> classGroup = MapUtils.toMap(classGroupsKey, JsonUtils.getValues(normalClasses, classGroupsKey, i));
                        //填值班级列表
                        JSONArray classes = null;
                        try {
                            classes = normalClasses.getJSONObject(i).getJSONArray("classes");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The same keys are reused below for classes nested inside campuses.
                        String[] classesKey = {"id", "name", "coaches", "students", "role", "teacherName", "teacherPhone", "left", "expireAt", "teachTime"};
                        List<Map<String, Object>> classesList = new ArrayList<>();
                        for (int j = 0; j < classes.length(); j++) {
                            Map<String, Object> c = MapUtils.toMap(classesKey, JsonUtils.getValues(classes, classesKey, j));
                            classesList.add(c);
                        }
                        classGroup.put("classes", classesList);

                        //填值校区列表
                        if (classGroup.get("show_campus").equals("1")) {
                            //需要填值校区列表
                            JSONArray campuses = null;
                            try {
                                campuses = normalClasses.getJSONObject(i).getJSONArray("campus");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            List<Map<String, Object>> campusList = new ArrayList<>();
                            String[] campusKey = {"shu", "title"};
                            for (int j = 0; j < campuses.length(); j++) {
                                Map<String, Object> campus = MapUtils.toMap(campusKey, JsonUtils.getValues(campuses, campusKey, j));

                                //为校区填值班级
                                JSONArray campusClasses = null;
                                try {
                                    campusClasses = campuses.getJSONObject(j).getJSONArray("classes");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<Map<String, Object>> campusClassLists = new ArrayList<>();
                                for (int k = 0; k < campusClasses.length(); k++) {
                                    Map<String, Object> campusClass = MapUtils.toMap(classesKey, JsonUtils.getValues(campusClasses, classesKey, k));
                                    campusClassLists.add(campusClass);
                                }
                                Logger.info(TAG, "校区:" + campus.get("title") + "\n" + campusClassLists);
                                campus.put("classes", campusClassLists);
                                // Each campus starts collapsed on every load, so a refresh closes
                                // any campus the user had opened.
                                campus.put("expand", false);
                                campusList.add(campus);
                            }
                            classGroup.put("campus", campusList);
                            classGroup.put("expand", false);
                        }
                        classGroups.add(classGroup);
                    }

                    //解析一对一的班级
                    GradeFragment.this.oneToOneClasses.clear();
                    String[] oneToOneClassesKey = new String[]{"classID", "avatar", "id", "name", "gender", "age", "phone", "left", "expireAt", "role"};
                    for (int i = 0; i < oneToOneClasses.length(); i++) {
                        Map<String, Object> oneToOneClass = MapUtils.toMap(oneToOneClassesKey, JsonUtils.getValues(oneToOneClasses, oneToOneClassesKey, i));
                        GradeFragment.this.oneToOneClasses.add(oneToOneClass);
                    }

                    Logger.debug(TAG, "获取班级列表成功，总的条数：" + (classGroups.size() + 1));
                    Logger.debug(TAG, "一对一的班级列表：" + String.valueOf(GradeFragment.this.oneToOneClasses));
                    Logger.debug(TAG, "俱乐部班级列表：" + String.valueOf(classGroups));

                    //刷新数据
                    adapter.notifyDataSetChanged();

                    //展开所有列表
                    expandAllGroups();
                } else {
                    ToastUtils.show(getActivity(), "您还没加入任何班级");
                }

            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this.getContext(), "http://app.example/clientapi/getClassList.php",
                new String[]{"os", "deviceID", "uid", "project", "ver"},
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()), ConfigHelper.getProjectName(this.getContext()), "2"}));
    }


    /**
     * The order matters: setupAdapter and setupRefresh both use listView, which initViews must set
     * first.
     */
    @Override
    public void initData() {
        //初始化界面
        initViews();
        //设置适配器
        setupAdapter();
        //设置刷新
        setupRefresh();


        //展开刷新

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the refresh indicator while the first load started on the next line runs.
                listView.setRefreshing(true);
                loadClassList();
            }
        }, 300);
    }
}
