/*
 * Runs the roll-call screen for one course: it reads the course id from the launching intent,
 * loads the course's coaches, enrolled students and card students from the server, and shows them
 * in three checkable lists backed by string-keyed maps. Each person map carries "select" and
 * "isSign" flags. The select-all boxes, scan results, row callbacks and the add-student result all
 * write "select"; the confirm button sends the selected ids, then marks those people signed and
 * reloads. Adapters and button listeners are set up only after a load succeeds, and comment events
 * arriving over EventBus set "isComment" on a matching enrolled student.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.SearchOne4AllInfo;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.PinyinHelper;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignActivity extends BaseActivity {

    /**
     * Log tag used when each card-student map is logged during loading.
     */
    private static final String TAG = "SignActivity";

    /**
     * 所有提交数据
     */
    private List<Map<String, Object>> coachList = new ArrayList<>();
    /**
     * Enrolled students; after each load this list is sorted by the pinyin of each name's first
     * character, and it is the only list that comment events update.
     */
    private List<Map<String, Object>> studentList = new ArrayList<>();
    /**
     * Card students, filled either from the server's cardstudents array or from the add-student
     * result; always kept in the same order as addedStudentInfoList, which is built alongside it.
     */
    private List<Map<String, Object>> newAddedList = new ArrayList<>();

    /**
     * 跳转页面需要的正规会籍卡数据
     */
    private List<SearchOne4AllInfo.DataBean> addedStudentInfoList = new ArrayList<>();

    /**
     * 内容视图
     */
    private View contentView;
    private ImageButton backBtn;
    private Button okBtn, scanSignBtn;
    private CheckBox coachCheckBox, studentCheckBox, newAddedCheckBox;
    private ScrollFitListView coachListView, studentListView, newAddedListView;
    /**
     * Created anew by initAdapters on every successful load, so these stay null until the first
     * load finishes.
     */
    private BaseAdapter coachAdapter, studentAdapter, newAddedAdapter;
    private TextView selectNumText;
    /**
     * Header above the card-student list, shown only while newAddedList has entries.
     */
    private View newAddedTitleView;
    private Button addNewStudentBtn, addTryStuBtn;

    /**
     * Activity传入参数
     */
    private String courseId;

    /**
     * 扫描结果
     */
    public static final int REQUEST_SCAN_SIGN = 1;

    /**
     * 添加学员
     */
    public static final int REQUEST_ADD_STUDENT = 2;

    /**
     * Builds the screen in a fixed order: the course id has to be read before the members request
     * sends it, and the views have to be found before the checkbox listeners bind to them; the
     * request finishes later and sets up the adapters itself.
     */
    @Override
    public View getContentView() {
        loadCourseId();
        initViews();
        bindCheckListeners();
        loadCourseMembers();
        return contentView;
    }

    /**
     * 1.获取上个页面传递过来的数据
     */
    private void loadCourseId() {
        Intent intent = getIntent();
        // A missing extra leaves courseId null, and that null is then sent with both requests.
        courseId = intent.getStringExtra("courseID");
    }

    /**
     * 2.找到合适的控件
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with no parent; getContentView returns the view for its caller to place.
        contentView = getLayoutInflater().inflate(R.layout.sign, null);
        backBtn = (ImageButton) contentView.findViewById(R.id.sign_backBtn);
        okBtn = (Button) contentView.findViewById(R.id.sign_okBtn);
        scanSignBtn = (Button) contentView.findViewById(R.id.sign_scanSignBtn);
        coachCheckBox = (CheckBox) contentView.findViewById(R.id.sign_coachCheckbox);
        studentCheckBox = (CheckBox) contentView.findViewById(R.id.sign_studentCheckBox);
        newAddedCheckBox = (CheckBox) contentView.findViewById(R.id.sign_newAddedCheckBox);
        coachListView = (ScrollFitListView) contentView.findViewById(R.id.sign_coachListView);
        studentListView = (ScrollFitListView) contentView.findViewById(R.id.sign_studentListView);
        newAddedListView = (ScrollFitListView) contentView.findViewById(R.id.sign_newAddedStudnetsListView);
        selectNumText = (TextView) contentView.findViewById(R.id.sign_selectNum);
        newAddedTitleView = contentView.findViewById(R.id.sign_newAddedTitle);
        addNewStudentBtn = (Button) contentView.findViewById(R.id.sign_addNewStudentBtn);
        addTryStuBtn = (Button) contentView.findViewById(R.id.sign_addTryStuBtn);
    }


    /**
     * 4.绑定数据与列表视图
     */
    private void initAdapters() {
        // Each adapter reads its list field on every call, so changing the list contents and
        // calling notifyDataSetChanged is enough to redraw; item ids and items are unused, since
        // getItemId returns 0 and getItem returns null.
        coachAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListItemBuilder.getItemView(SignActivity.this,
                        convertView,
                        coachList,
                        position,
                        4);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return coachList.size();
            }
        };
        coachListView.setAdapter(coachAdapter);

        studentAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Student rows get a callback so the selected count updates when a row is toggled
                // inside its own view.
                return ListItemBuilder.getItemViewWithData(
                        SignActivity.this,
                        convertView,
                        studentList,
                        position,
                        5, new OnSelectChangedListener() {
                            @Override
                            public void onChanged() {
                                // Counts enrolled and card students together but leaves coaches
                                // out, and counts only people selected and not yet signed; for
                                // example, three ticked students of whom one is already signed
                                // show 2.
                                List<Map<String, Object>> all = new ArrayList<>();
                                all.addAll(studentList);
                                all.addAll(newAddedList);

                                int selectedNum = getUnsignedSelected(all).size();
                                selectNumText.setText(String.format("已选择%d人", selectedNum));
                            }
                        });
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return studentList.size();
            }
        };
        studentListView.setAdapter(studentAdapter);

        newAddedAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListItemBuilder.getItemView(SignActivity.this,
                        convertView,
                        newAddedList,
                        position,
                        32);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return newAddedList.size();
            }
        };
        newAddedListView.setAdapter(newAddedAdapter);

        // Recomputed on each load, since a reload can empty the card list.
        if (newAddedList.size() > 0) {
            newAddedTitleView.setVisibility(View.VISIBLE);
        } else {
            newAddedTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a successful load, so until then these buttons have no listeners; each
     * later reload sets them again, replacing the earlier ones.
     */
    private void bindClickListeners() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRoll();
            }
        });
        scanSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToScanSign();
            }
        });
        addNewStudentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current card-student beans and the value 2, which equals
                // REQUEST_ADD_STUDENT, the code onActivityResult checks before reading
                // RESULT_ADDED_STU_LIST.
                SearchOne4AllStudentsActivity.start(SignActivity.this, courseId, addedStudentInfoList, 2);
            }
        });
        addTryStuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 进入扫描签到
     */
    private void goToScanSign() {
        // Enrolled and card students go to the scan screen as one list, while coaches are sent
        // separately.
        List<Map<String, Object>> all = new ArrayList<>();
        all.addAll(studentList);
        all.addAll(newAddedList);

        Intent intent = new Intent(this, ScanSignActivity.class);
        intent.putExtra("coach", (Serializable) coachList);
        intent.putExtra("students", (Serializable) all);
        intent.putExtra("courseID", courseId);
        ActivityUtils.startActivity(this, intent);
        // This screen closes right after starting the scan screen, so that screen carries the
        // signing on.
        finish();
    }

    /**
     * 点评成功会回到本页面，因此得在此页面刷新数据
     */
    @Subscribe
    public void onCommentStuSuccess(CommentStuActivity.CommentEvent event) {
        String stuId = event.getStuId();
        // Events for other courses are ignored. Only studentList is searched, so a card student
        // never gets the flag, and the loop stops at the first matching id, with ids compared as
        // strings.
        if ((event.getCourseId().equals(this.courseId))) {
            for (Map<String, Object> stu : studentList) {
                if (stu.get("id").toString().equals(stuId)) {
                    stu.put("isComment", true);
                    studentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 调用签到接口
     */
    private void callRoll() {
        Logger.debug("abc", "教练信息：" + coachList);
        // Nothing is sent unless at least one selected person in any of the three lists is still
        // unsigned.
        if (hasUnsignedSelection()) {
            List<Map<String, Object>> studentBeans = new ArrayList<>();
            studentBeans.addAll(studentList);
            studentBeans.addAll(newAddedList);

            // The ids sent include every selected person, signed or not, while the counts shown in
            // the dialog come from the unsigned selected lists below.
            final String selectedCoaches = getSelectedIds(coachList);
            final String selectedStudents = getSelectedIds(studentBeans);

            // These lists hold the same map objects as coachList and the student lists, so setting
            // isSign on them in handleSuccess changes the entries the adapters draw.
            final List<Map<String, Object>> finalCoachList = getUnsignedSelected(coachList);
            final List<Map<String, Object>> finalStudentList = getUnsignedSelected(studentBeans);

            Dialog dialog = DialogUtil.createConfirmDialog(
                    SignActivity.this,
                    "本次签到信息：" + "\n\n" + "教练：" + finalCoachList.size() + "人" + "\n"
                            + "学员：" + finalStudentList.size() + "人",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only when the dialog's listener fires, using the ids captured
                            // above. The names and values arrays given to buildRequestParams pair
                            // up by position, so os gets 1 and coaches and students get the
                            // semicolon-joined ids.
                            new HttpTask(SignActivity.this.getApplicationContext(), new ResponseCallback() {
                                @Override
                                public void onResponse(String response, String error) {
                                    // A null response is treated as a network failure, and nobody
                                    // is marked signed.
                                    if (response == null) {
                                        ToastUtils.show(getApplicationContext(), "由于网络原因，点名结果发送失败...");
                                    } else {
                                        JSONObject jsonObj = JsonUtils
                                                .parse(response);

                                        String msgCode = JsonUtils
                                                .getCode(jsonObj);
                                        String text = JsonUtils
                                                .getMessage(jsonObj);

                                        final int code = Integer
                                                .parseInt(msgCode);

                                        // Code 1 is the only success; any other code shows the
                                        // server's message text instead.
                                        switch (code) {
                                            case 1:
                                                handleSuccess();
                                                break;
                                            default:
                                                showError(text); // 处理错误
                                                break;
                                        }
                                    }
                                }

                                // Marks the people sent as signed and redraws at once, then
                                // reloads from the server, which replaces all three lists and
                                // their adapters.
                                private void handleSuccess() {
                                    ToastUtils.show(getApplicationContext(), "点名成功.");
                                    for (int i = 0; i < finalCoachList.size(); i++) {
                                        Map<String, Object> coach = finalCoachList.get(i);
                                        coach.put("isSign", true);
                                    }
                                    for (int i = 0; i < finalStudentList.size(); i++) {
                                        Map<String, Object> student = finalStudentList.get(i);
                                        student.put("isSign", true);
                                    }
                                    coachAdapter.notifyDataSetChanged();
                                    studentAdapter.notifyDataSetChanged();
                                    loadCourseMembers();
                                }

                                private void showError(String text) {
                                    ToastUtils.show(getApplicationContext(), text);
                                }

                            }, R.string.my_app_name, false, false)
                                    .execute(RequestParamsBuilder.buildRequestParams(SignActivity.this,
                                            "https://api.venue.example/clientapi/callTheRoll.php",
                                            new String[]{
                                                    "os", "deviceID", "uid", "coaches", "students", "courseID"
                                            }, new String[]{
                                                    "1",
                                                    DeviceUtils
                                                            .getDeviceId(getApplicationContext()),
                                                    UserUtils
                                                            .getUid(getApplicationContext()),
                                                    selectedCoaches, selectedStudents, courseId

                                            }));
                        }
                    }, null

            );
            dialog.show();
        } else {
            ToastUtils.show(getApplicationContext(), "没有勾选任何人，请检查后再点击确认...");
        }

    }

    /**
     * Returns true as soon as any selected entry among coaches, enrolled students or card students
     * lacks a true isSign, and false otherwise. Flags are read through toString and
     * Boolean.parseBoolean so that both the String values from the JSON and the Boolean values
     * this class puts work; only "true", in any case, counts, so "1" reads as false. Every map
     * must hold both keys, because a missing one makes toString fail.
     */
    private boolean hasUnsignedSelection() {
        boolean flag = false;
        for (int i = 0; i < coachList.size(); i++) {
            Map<String, Object> coach = coachList.get(i);
            if (Boolean.parseBoolean(coach.get("select").toString())) {
                if (!Boolean.parseBoolean(coach.get("isSign").toString()))
                    return true;
            }
        }
        for (int i = 0; i < studentList.size(); i++) {
            Map<String, Object> student = studentList.get(i);
            if (Boolean.parseBoolean(student.get("select").toString())) {
                if (!Boolean.parseBoolean(student.get("isSign").toString()))
                    return true;
            }
        }
        for (int i = 0; i < newAddedList.size(); i++) {
            Map<String, Object> stu = newAddedList.get(i);
            if (Boolean.parseBoolean(stu.get("select").toString())) {
                if (!Boolean.parseBoolean(stu.get("isSign").toString()))
                    return true;
            }
        }

        return flag;
    }

    /**
     * 获取id集
     */
    private String getSelectedIds(List<Map<String, Object>> list) {
        // Joins the ids of every selected entry with semicolons, regardless of isSign: with ids 12
        // and 34 selected, the result is "12;34".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> person = list.get(i);
            if (Boolean.parseBoolean(person.get("select").toString())) {
                sb.append(person.get("id"));
                sb.append(";");
            }
        }
        // Drops the trailing separator; with nothing selected the builder stays empty and an empty
        // string is returned.
        if (sb.toString().length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private List<Map<String, Object>> getUnsignedSelected(
            List<Map<String, Object>> list) {
        // Collects the selected, unsigned entries themselves rather than copies, in list order; an
        // empty input gives an empty list.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> person = list.get(i);
            if (Boolean.parseBoolean(person.get("select").toString())) {
                if (!Boolean.parseBoolean(person.get("isSign").toString())) {
                    result.add(person);
                }
            }
        }
        return result;
    }

    /**
     * 全选逻辑
     */
    private void bindCheckListeners() {
        // The back button needs no loaded data, so it is bound here rather than with the other
        // buttons.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coachCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Each select-all box overwrites select for every entry, including already
                        // signed ones; the size check also skips the call on coachAdapter, which
                        // is null until the first load succeeds.
                        if (coachList.size() > 0) {
                            for (int i = 0; i < coachList.size(); i++) {
                                Map<String, Object> item = coachList.get(i);
                                item.put("select",
                                        isChecked);

                            }
                            coachAdapter.notifyDataSetChanged();
                        }

                    }
                });
        studentCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (studentList.size() > 0) {
                            for (int i = 0; i < studentList.size(); i++) {
                                Map<String, Object> item = studentList.get(i);
                                item.put("select",
                                        isChecked);
                            }
                            studentAdapter.notifyDataSetChanged();
                        }
                    }
                });
        newAddedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (newAddedList.size() > 0) {
                    for (int i = 0; i < newAddedList.size(); i++) {
                        Map<String, Object> item = newAddedList.get(i);
                        item.put("select", isChecked);
                    }
                    newAddedAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 获取某个课程的所有学员
     */
    private void loadCourseMembers() {
        // Fetches coaches, students and card students for courseId. A response carries msg.code,
        // msg.text and a data object holding coach, students and cardstudents arrays; code 1
        // rebuilds the lists, while any other code or a null response shows a message and calls
        // showLoadFailed.
        new HttpTask(this, new ResponseCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response, String error) {
                if (response == null) {
                    ToastUtils.show(getApplicationContext(), "获取数据失败，请检查网络后重试...");
                    showLoadFailed();
                } else {
                    JSONObject obj = JsonUtils.parse(response);
                    JSONObject data = JsonUtils.getObject(obj, "data");
                    JSONObject msg = JsonUtils.getObject(obj, "msg");
                    int code = Integer.parseInt(JsonUtils.getString(msg,
                            "code"));
                    String text = JsonUtils.getString(msg, "text");
                    if (code == 1) {
                        JSONArray coaches = JsonUtils.getArray(data, "coach");
                        JSONArray students = JsonUtils.getArray(data,
                                "students");
                        JSONArray cardStudents = JsonUtils.getArray(data, "cardstudents");

                        // The key arrays fix which JSON fields each map gets: coaches take only
                        // four, and both student lists take the longer set, including left and
                        // isLimit.
                        String[] coachKeys = {
                                "name", "avatar", "id", "isSign"
                        };
                        String[] studentKeys = {
                                "name", "avatar", "id",
                                "gender", "age", "isAskForLeave", "isSign", "try", "noClassRemain", "isComment", "left",
                                // 下面是额外项目
                                "isLimit",
                        };

                        // Lists are cleared and refilled rather than replaced, because the
                        // adapters read these same fields.
                        coachList.clear();
                        for (int ix = 0; ix < coaches.length(); ix++) {

                            String[] info = JsonUtils.getValues(
                                    coaches,
                                    coachKeys,
                                    ix);
                            Map<String, Object> item = MapUtils.toMap(coachKeys, (Object[]) info);
                            // Client-only keys are added after the JSON fields: select starts
                            // false, and courseID ties each row to this course.
                            item.put("select", false);
                            item.put("courseID", courseId);
                            coachList.add(item);
                        }

                        studentList.clear();
                        for (int i = 0; i < students.length(); i++) {

                            Map<String, Object> item = MapUtils.toMap(studentKeys, (Object[]) JsonUtils.getValues(students, studentKeys, i));
                            item.put("select", false);
                            // Students also get isOpen, which coach maps never carry.
                            item.put("isOpen",
                                    false);
                            item.put("courseID", courseId);
                            studentList.add(item);
                        }

                        newAddedList.clear();
                        // Cleared together with newAddedList so both stay in step, one bean per
                        // card student in the same order.
                        addedStudentInfoList.clear();
                        for (int i = 0; i < cardStudents.length(); i++) {
                            Map<String, Object> item = MapUtils
                                    .toMap(studentKeys,
                                            (Object[]) JsonUtils.getValues(cardStudents,
                                                    studentKeys, i));
                            item.put("select", false);
                            item.put("isOpen", false);
                            item.put("courseID", courseId);

                            newAddedList.add(item);
                            Logger.info(TAG, "" + item);

                            // Builds the bean handed to the add-student screen from the same map,
                            // marked as already added and with left stored as its category.
                            SearchOne4AllInfo.DataBean info = new SearchOne4AllInfo.DataBean();
                            info.setAvatar(item.get("avatar").toString());
                            info.setCagegory(item.get("left").toString());
                            info.setIsadd(true);
                            info.setName(item.get("name").toString());
                            info.setStudent_uid(item.get("id").toString());
                            addedStudentInfoList.add(info);
                        }

                        // Only enrolled students are sorted; coaches and card students keep server
                        // order. Names are compared by the pinyin PinyinHelper returns for the
                        // first character alone, so each name needs at least one character, and
                        // names sharing a first character compare equal and keep their relative
                        // order because Collections.sort is stable.
                        Collections.sort(studentList, new Comparator<Object>() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                Map<String, Object> m1 = (Map<String, Object>) o1;
                                Map<String, Object> m2 = (Map<String, Object>) o2;
                                return comparePinyin(m1, m2);
                            }

                            public int comparePinyin(Map<String, Object> m1, Map<String, Object> m2) {
                                String pinyin1 = PinyinHelper.getPinyin(SignActivity.this, m1.get("name").toString().substring(0, 1));
                                String pinyin2 = PinyinHelper.getPinyin(SignActivity.this, m2.get("name").toString().substring(0, 1));
                                return pinyin1.compareTo(pinyin2);
                            }
                        });

                        // Adapters and click listeners are created only here, after the lists are
                        // filled, and again on each reload.
                        initAdapters();
                        bindClickListeners();

                    } else {
                        ToastUtils.show(getApplicationContext(), text);
                        showLoadFailed();
                    }

                }
            }

        }, true, true, null, R.string.course_guys_info_get, true, false).execute(RequestParamsBuilder.buildRequestParams(this, "https://api.venue.example/clientapi/getCoachAndStudentsInfo.php", new String[]{
                "os", "deviceID", "uid", "courseID",
        }, new String[]{"1", DeviceUtils.getDeviceId(this), UserUtils.getUid(this), courseId}));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan results select the coaches and enrolled students whose id appears in the returned
        // list; card students are not matched, and entries already selected stay selected.
        if (requestCode == REQUEST_SCAN_SIGN && resultCode == RESULT_OK) {
            List<String> scanRolls = (List<String>) data
                    .getSerializableExtra("scan");
            for (Map<String, Object> item : coachList) {
                String id = item.get("id").toString();
                if (scanRolls.contains(id)) {
                    item.put("select", true);
                }
            }
            for (Map<String, Object> item : studentList) {
                String id = item.get("id").toString();
                if (scanRolls.contains(id)) {
                    item.put("select", true);
                }
            }
            coachAdapter.notifyDataSetChanged();
            studentAdapter.notifyDataSetChanged();
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_STUDENT) {
            // The returned list replaces addedStudentInfoList, and newAddedList is rebuilt from
            // it, so both keep the same order and length.
            addedStudentInfoList = (List<SearchOne4AllInfo.DataBean>) data.getSerializableExtra("RESULT_ADDED_STU_LIST");
            newAddedList.clear();
            for (SearchOne4AllInfo.DataBean dto : addedStudentInfoList) {
                // Each entry gets fixed defaults: gender male, age 1 and every flag false except
                // select, which is true so an added student is ticked at once. The two arrays line
                // up by position, fourteen keys to fourteen values.
                newAddedList.add(MapUtils.toMap(new String[]{
                                "name", "avatar", "id", "gender", "age", "isAskForLeave", "isSign", "try", "noClassRemain", "isComment",
                                "left", "select", "isOpen", "courseID"}
                        , new Object[]{dto.getName(), dto.getAvatar(), dto.getStudent_uid(), "male", "1", false, false, false, false, false, dto.getCagegory(), true, false, courseId}));
            }
            newAddedAdapter.notifyDataSetChanged();
            // The header follows the rebuilt list, hiding when the returned selection is empty.
            if (newAddedList.size() > 0) {
                newAddedTitleView.setVisibility(View.VISIBLE);
            } else {
                newAddedTitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters what onCreate registered, so no comment event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 签到 监听器
     */
    public interface OnSelectChangedListener {
        /**
         * Implemented by the student adapter to recount the selected total whenever a row's
         * selection changes.
         */
        void onChanged();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registration lets onCommentStuSuccess receive comment events for as long as this screen
        // exists.
        EventBus.getDefault().register(this);
    }
}
