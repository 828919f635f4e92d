/*
 * Robolectric tests of the exam screens against the stub server: a student's own levels and
 * grades, and a manager's per-campus exam list with its result details. The @Before method club
 * rebuilds the store's users, campuses and points data and seeds three exams, so each test starts
 * from the same club. Each test then calls logIn to set the uid and role the app reads, opens a
 * screen with open, and reads any toast with toast. Tests wait on view state before asserting,
 * because the screens fill in after the server answers.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Points;
import stubserver.Store;

public class ExamsTest extends AppTestBase {

    /**
     * The shared stub server's store and the points data this class installs into it; manager, amy
     * and bob hold the uids that user returned.
     */
    private Store store;
    private Points.Data points;
    private String manager, amy, bob;

    @Before
    public void club() {
        // Users and campuses are cleared before seeding, so uids and campus ids from earlier data
        // cannot mix in; points is replaced outright, so levels, grades and exams start empty.
        store = server.store();
        store.users.clear();
        store.campuses.clear();
        points = store.points = new Points.Data();
        // Role 2 is the manager and 1 a student; logIn must be given the same role number the user
        // was created with.
        manager = user("13800000001", 2, "王经理");
        amy = user("13800000002", 1, "小美");
        bob = user("13800000003", 1, "小波");
        campus("1", "朝阳校区");
        campus("2", "海淀校区");
        // The student test expects the first two levels of this list as rows my_exam_0_level_0 and
        // my_exam_0_level_1.
        points.levels.addAll(Arrays.asList("十级", "九级", "八级", "七级", "六级", "五级", "四级", "三级", "二级", "一级"));
        points.grades.addAll(Arrays.asList("一段", "二段", "三段"));
        // Only amy gets a grade number, which the grades page shows after its "段位号(No):" prefix.
        points.gradeNums.put(amy, "D2026001");
        // e1 at campus 1 holds three entries: amy passes one level and one grade (status 1), bob
        // fails (status 2). The manager test reads this as 3 students, 2 passed and 1 failed.
        exam("e1", "1", "春季考级", "2026-04-01", amy, "十级", "1", bob, "十级", "2", amy, "一段", "1");
        // amy's second level is pending (status 0), so the student screen shows its time as empty.
        exam("e2", "1", "夏季考级", "2026-07-01", amy, "九级", "0");
        // The only exam at campus 2, so switching to that campus leaves exactly one row.
        exam("e3", "2", "海淀考级", "2026-05-01", bob, "九级", "1");
    }

    /**
     * Creates a user with a fixed password and the given role, sets its display name and returns
     * the uid the store assigned.
     */
    private String user(String phone, int role, String name) {
        Store.User u = store.addUser(phone, "pw", role);
        u.name = name;
        return u.uid;
    }

    private void campus(String id, String name) {
        Store.Campus c = new Store.Campus();
        c.id = id;
        c.name = name;
        store.campuses.add(c);
    }

    /** entries: uid, level, status (0 未审核 / 1 通过 / 2 未通过), ... */
    private void exam(String iden, String campus, String name, String time, String... entries) {
        // Builds one exam at the given campus id; the address is derived from the exam name.
        Points.Exam e = new Points.Exam();
        e.iden = iden;
        e.campusId = campus;
        e.name = name;
        e.time = time;
        e.addr = name + "考场";
        // entries are read in triples of uid, level and status, so e1's nine strings give three
        // entries. A length not divisible by three throws ArrayIndexOutOfBoundsException on the
        // last partial triple.
        for (int i = 0; i < entries.length; i += 3) {
            Points.ExamEntry x = new Points.ExamEntry();
            x.uid = entries[i];
            x.level = entries[i + 1];
            x.status = entries[i + 2];
            e.entries.add(x);
        }
        points.exams.add(e);
    }

    /**
     * Stores the uid and role where the app looks for the logged-in user, so it has to run before
     * the activity is opened.
     */
    private void logIn(String uid, int role) {
        UserUtils.setUid(context, uid);
        PrefUtils.setRole(context, role);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent is replaced by a plain intent for the screen; setup() runs create, start
        // and resume before get() returns the activity.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(context, screen) : intent).setup().get();
    }


    private String toast() throws InterruptedException {
        // Waits until some toast exists, then takes the text from its custom toast_tipsView when
        // the toast has one, or else Robolectric's plain toast text, so both toast styles compare
        // the same way.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        Toast t = ShadowToast.getLatestToast();
        return t.getView() == null || t.getView().findViewById(R.id.toast_tipsView) == null
                ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(R.id.toast_tipsView)).getText().toString();
    }

    @Test
    public void studentSeesLevelsAndGrades() throws Exception {
        logIn(amy, 1);
        MyExamActivity a = open(MyExamActivity.class, null);
        // The content layout becoming visible and the first level row appearing are awaited
        // separately, since the rows are added after the server answers.
        waitUntil(() -> a.findViewById(R.id.my_exam_contentLayout).getVisibility() == View.VISIBLE);
        waitUntil(() -> a.findViewById(R.id.my_exam_0_level_0) != null);
        assertEquals("十级", text(a, R.id.my_exam_0_level_0));
        assertEquals("2026-04-01", text(a, R.id.my_exam_0_time_0));
        assertEquals("九级", text(a, R.id.my_exam_0_level_1));
        assertEquals("", text(a, R.id.my_exam_0_time_1)); // 未审核, 还没通过
        ((XViewPager) a.findViewById(R.id.my_exam_viewPager)).setCurrentItem(1);
        waitUntil(() -> a.findViewById(R.id.my_exam_1_no) != null);
        assertEquals("段位号(No):D2026001", text(a, R.id.my_exam_1_no));
        assertEquals("2026-04-01", text(a, R.id.my_exam_1_0));
    }

    @Test
    public void unknownStudentGetsTheServersMessage() throws Exception {
        // A uid the store does not know: the server's error text reaches the toast and the content
        // layout stays hidden.
        logIn("999", 1);
        MyExamActivity a = open(MyExamActivity.class, null);
        assertEquals("用户不存在", toast());
        assertEquals(View.GONE, a.findViewById(R.id.my_exam_contentLayout).getVisibility());
    }

    @Test
    public void managerListsCampusExamsAndOpensResults() throws Exception {
        logIn(manager, 2);
        ExamInfoActivity a = open(ExamInfoActivity.class, null);
        ListView list = a.findViewById(R.id.exam_info_listView);
        // Two rows because campus 1 is shown first and holds e1 and e2.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("朝阳校区", text(a, R.id.exam_info_campusView));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("春季考级", ((TextView) row.findViewById(R.id.item_exam_info_nameView)).getText().toString());
        // 3 counts every entry of e1, including both of amy's.
        assertEquals("3", ((TextView) row.findViewById(R.id.item_exam_info_stuNumView)).getText().toString());
        shadowOf(list).performItemClick(0);
        // The intent for row 0's details is kept and used after the campus switch to open the
        // details of e1.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamInfoDetailsActivity.class.getName(), details.getComponent().getClassName());

        // 换校区
        a.findViewById(R.id.exam_info_campusLayout).performClick();
        // Picking item 1 in the popup's campus list selects campus 2, which has only e3.
        ListView campuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.statistics_campusListView);
        shadowOf(campuses).performItemClick(1);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("海淀校区", text(a, R.id.exam_info_campusView));

        ExamInfoDetailsActivity d = open(ExamInfoDetailsActivity.class, details);
        ListView students = d.findViewById(R.id.exam_info_details_listView);
        // The details come from e1, so three students: two passed and one failed.
        waitUntil(() -> students.getAdapter().getCount() == 3);
        assertEquals("3", text(d, R.id.exam_info_details_totalNumView));
        assertEquals("通过：2", text(d, R.id.exam_info_details_passNumView));
        assertEquals("未通过：1", text(d, R.id.exam_info_details_failedNumView));
        // Row 1 is bob, whose status 2 is shown as failed text.
        View second = students.getAdapter().getView(1, null, students);
        assertEquals("小波", ((TextView) second.findViewById(R.id.item_exam_info_details_stu_nameView)).getText().toString());
        TextView failed = second.findViewById(R.id.item_exam_info_details_stu_statusView);
        assertEquals("不通过", failed.getText().toString());
        assertEquals(android.graphics.Color.parseColor("#FC091B"), failed.getCurrentTextColor()); // 红色, 不是通过的绿色
    }

    @Test
    public void noCampusOrUnknownExamShowsTheFailLayout() throws Exception {
        logIn(manager, 2);
        // With no campuses the screen cannot pick one, so it shows the fail layout and the
        // server-side message.
        store.campuses.clear();
        ExamInfoActivity a = open(ExamInfoActivity.class, null);
        assertEquals("没有获取到校区数据", toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exam_info_failLayout).getVisibility());

        // Reset so that the next toast() wait is not met by the toast already shown.
        ShadowToast.reset();
        ExamInfoDetailsActivity d = open(ExamInfoDetailsActivity.class,
                new Intent(context, ExamInfoDetailsActivity.class).putExtra("id", "nope"));
        assertEquals("考试不存在", toast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.exam_info_details_retryLayout).getVisibility());
    }
}
