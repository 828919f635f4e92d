/*
 * Robolectric tests that drive the class, course, roll-call, leave, teaching-plan, summary,
 * comment, attendance and card screens against the stub server's store. Each test logs in by
 * writing a uid and that user's role to preferences, and may seed courses straight into the store.
 * It then launches a screen from an intent and polls with await until the asynchronous load shows
 * up. Assertions check both what the screen shows and what the store recorded. The helpers unwrap
 * pull-to-refresh and header-wrapping list adapters, so counts are data rows only. Because toast()
 * returns the newest toast it finds, tests reset ShadowToast before any action whose toast they
 * read.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;

import stubserver.Store;

/** Classes, courses, roll call, leaves, teaching plans, comments, summaries and attendance statistics. */
public class ClassesTest extends AppTestBase {

    // data.json: 1 manager (role 2), 2/3 coaches, 11..14 students; class 1 (coach 2; 11,12,13), class 2 (coach 3; 12,14),
    // class 3 one-to-one (coach 2; 13)
    private Store store() {
        // Every helper reads and seeds the stub server's store through this, so the records that
        // screens load and the ones tests check are the same objects.
        return server.store();
    }

    private void login(String uid) {
        // The uid must name a user the store knows, because the role is read from that user's
        // record on the next line.
        UserUtils.setUid(context, uid);
        // Storing the role from the same record keeps the role in preferences consistent with the
        // logged-in uid, so role-dependent screens pick the matching branch.
        PrefUtils.setRole(context, store().user(uid).role);
    }

    /** A course of the class, days from today (negative: finished). */
    private String course(String classID, int days) {
        // The time is the current clock moved by days, formatted with the stub's own pattern. For
        // example, days 1 gives tomorrow at this hour and days -2 gives a course already finished
        // two days ago.
        String time = LocalDateTime.now().plusDays(days).format(stubserver.Classes.TIME);
        // Returns only the new course's id, which tests pass on as the "courseID" or "id" extra.
        return stubserver.Classes.addCourse(store(), classID, time, "1号场").id;
    }

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been issued when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(context, screen);
        // Extras come as alternating key and value strings, so the loop steps by two. For example,
        // ("stuID", "11", "courseID", id) puts two string extras; an odd count makes the last key
        // index past the array and throw.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    private void idle(long ms) {
        // Advances the main looper's virtual clock and runs every task that comes due. With 0 it
        // runs only tasks that are already due, such as posted click handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like waitUntil, also moving the clock on for the lists' pull-to-refresh animations. */
    private void await(java.util.function.BooleanSupplier condition) throws Exception {
        // At most 100 rounds, each moving virtual time on by 50 ms and really sleeping 25 ms so
        // request threads can answer. It gives up silently after about 5 s virtual and 2.5 s real
        // time, so callers follow it with an assertion that fails on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
    }

    /** The latest toast's text (the screens' own toasts carry it in a view). */
    private String toast() throws Exception {
        // This waits for any toast, so a toast left from an earlier step satisfies it at once;
        // that is why tests call ShadowToast.reset() first.
        await(() -> ShadowToast.getLatestToast() != null);
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Null when no toast appeared within the await budget.
        if (t == null) return null;
        // A plain toast has its text recorded; a toast built on a custom view has none, so the
        // text is read from the view's tips TextView instead.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.toast_tipsView)).getText().toString();
    }

    private ListAdapter adapterOf(Activity screen, int id) {
        View v = screen.findViewById(id);
        // A pull-to-refresh list is a wrapper layout, and the real ListView holding the adapter is
        // its refreshable view.
        if (v instanceof com.handmark.pulltorefresh.library.PullToRefreshListView) {
            v = ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
        }
        ListAdapter adapter = ((ListView) v).getAdapter();
        // A ListView with header or footer rows wraps its adapter, and the wrapper's count
        // includes those rows. Unwrapping gives counts of data rows only.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private int count(Activity screen, int id) {
        ListAdapter adapter = adapterOf(screen, id);
        // Returns -1 while no adapter is attached yet, so an await comparing the result with an
        // expected count keeps waiting instead of throwing.
        return adapter == null ? -1 : adapter.getCount();
    }

    private void confirm() {
        // Needs an AlertDialog to be showing already. The positive button's handler runs on the
        // click, and idle(0) then runs whatever that handler posted.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void classListGroupsClassesByCampusAndOpensMembers() throws Exception {
        login("1");
        ClassActivity screen = launch(ClassActivity.class, new Intent(context, ClassActivity.class));
        // Lets the screen's posted first load run before the adapter is read.
        idle(400);
        ExpandableListView list = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                screen.findViewById(R.id.grade_expandListView)).getRefreshableView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        await(() -> adapter.getGroupCount() == 2);
        assertEquals(2, adapter.getGroupCount()); // club group + one-to-one group
        assertEquals(2, adapter.getChildrenCount(0)); // two campuses
        assertEquals(1, adapter.getChildrenCount(1)); // one one-to-one student
        // With a null convert view this inflates a fresh campus row bound to child 0, whose
        // container holds one clickable view per class.
        View campus = adapter.getChildView(0, 0, false, null, list);
        android.view.ViewGroup classes = campus.findViewById(R.id.item_club_grade_child_containerLayout);
        classes.getChildAt(0).performClick();
        Intent members = shadowOf(screen).getNextStartedActivity();
        assertEquals(GradeGuysActivity.class.getName(), members.getComponent().getClassName());

        GradeGuysActivity guys = launch(GradeGuysActivity.class, members);
        idle(600);
        ExpandableListView guysList = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                guys.findViewById(R.id.grade_guys_list_listView)).getRefreshableView();
        await(() -> guysList.getExpandableListAdapter().getChildrenCount(1) == 3);
        assertEquals(1, guysList.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(3, guysList.getExpandableListAdapter().getChildrenCount(1));
        // Both groups must be expanded, because getFlatListPosition only maps children of expanded
        // groups to list positions.
        guysList.expandGroup(0);
        guysList.expandGroup(1);
        // Child (0, 0) is the class's coach, so the click leads to a profile screen.
        guysList.performItemClick(null, guysList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals("UserProfileActivity", nextScreen(guys));
        // a coach's profile shows the classes taught
        UserProfileActivity coach = launch(UserProfileActivity.class, new Intent(context, UserProfileActivity.class).putExtra("uid", "2"));
        await(() -> "已授课时：".equals(text(coach, R.id.me_classNumView)));
        assertEquals(View.VISIBLE, coach.findViewById(R.id.me_classNumView).getVisibility());
        assertEquals(View.VISIBLE, coach.findViewById(R.id.me_teachTimeView).getVisibility());
        // Child (1, 1) is the second student of class 1, which is uid 12, as the next asserts
        // confirm.
        guysList.performItemClick(null, guysList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        Intent student = shadowOf(guys).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), student.getComponent().getClassName());
        assertEquals("12", student.getStringExtra("studentID"));
        // the call button of a member row dials the number shown on it
        View row = guysList.getExpandableListAdapter().getChildView(1, 1, false, null, guysList);
        row.findViewById(R.id.item_grade_guy_callLayout).performClick();
        Intent dial = shadowOf(guys).getNextStartedActivity();
        assertEquals("tel:" + ((TextView) row.findViewById(R.id.item_grade_guy_phoneView)).getText(), dial.getDataString());
    }

    @Test
    public void studentSeesOwnClassesAndTheirDetails() throws Exception {
        login("12");
        ClassActivity screen = launch(ClassActivity.class, new Intent(context, ClassActivity.class));
        idle(400);
        ExpandableListView list = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                screen.findViewById(R.id.grade_expandListView)).getRefreshableView();
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // For a student, clicking the class layout opens her own class details rather than the
        // member list.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
                .findViewById(R.id.item_club_grade_child_classLayout).performClick();
        Intent own = shadowOf(screen).getNextStartedActivity();
        assertEquals(GradeDetailForStudentActivity.class.getName(), own.getComponent().getClassName());

        GradeDetailForStudentActivity detail = launch(GradeDetailForStudentActivity.class, own);
        idle(600);
        await(() -> count(detail, R.id.grade_detail_student_buyListView) == 2);
        assertEquals(2, count(detail, R.id.grade_detail_student_buyListView)); // her two cards
        // A fresh row for the first purchase record, with no parent.
        View bought = adapterOf(detail, R.id.grade_detail_student_buyListView).getView(0, null, null);
        assertEquals("2025-09-01", ((TextView) bought.findViewById(R.id.item_buy_timeView)).getText().toString());
        assertEquals(View.GONE, bought.findViewById(R.id.item_buy_rechargeSign).getVisibility()); // 不是充值
    }

    @Test
    public void currentAndFinishedCoursesPageAndOpenTheirDetails() throws Exception {
        login("2");
        for (int i = 1; i <= 16; i++) course("1", i);
        course("1", -1);
        ScheduleActivity screen = launch(ScheduleActivity.class, new Intent(context, ScheduleActivity.class));
        idle(600);
        // data.json holds 2 later courses of coach 2 (classes 1 and 3): 18 in all, 15 on the first page
        await(() -> count(screen, R.id.myclass_listView) == 15);
        assertEquals(15, count(screen, R.id.myclass_listView));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.myclass_listView)).getRefreshableView();
        // The click goes through the ListView itself, so its position counts any header row that
        // adapterOf hides; position 1 is the first course.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(store().user("2") != null);

        MyClassDetailActivity details = launch(MyClassDetailActivity.class, detail);
        TextView teacher = details.findViewById(R.id.my_class_details_details_teacherView);
        // The view is looked up again on each poll and compared with the teacher's name loaded
        // from the server.
        await(() -> details.findViewById(R.id.my_class_details_details_teacherView) != null
                && "李教练".equals(((TextView) details.findViewById(R.id.my_class_details_details_teacherView)).getText().toString()));
        assertEquals("李教练", ((TextView) details.findViewById(R.id.my_class_details_details_teacherView)).getText().toString());
        // The header's right button leads to roll call for this course.
        details.findViewById(R.id.header_rightTextBtn).performClick();
        Intent sign = shadowOf(details).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
    }

    @Test
    public void rollCallSignsTheTickedStudentsAndCancelsASignIn() throws Exception {
        login("2");
        String id = course("1", 0);
        SignActivity sign = launch(SignActivity.class, intent(SignActivity.class, "courseID", id));
        await(() -> count(sign, R.id.sign_studentListView) == 3);
        ListView students = sign.findViewById(R.id.sign_studentListView);
        // Clears older toasts so toast() waits for the one caused by the next click.
        ShadowToast.reset();
        sign.findViewById(R.id.sign_okBtn).performClick();
        assertEquals("没有勾选任何人，请检查后再点击确认...", toast());

        for (int i = 0; i < 2; i++) {
            // A fresh row bound to item i. Clicking its checkbox layout ticks that student in the
            // adapter's data, which the OK button then sends.
            View row = students.getAdapter().getView(i, null, students);
            row.findViewById(R.id.item_student_checkBoxLayout).performClick();
        }
        sign.findViewById(R.id.sign_okBtn).performClick();
        // OK asks for confirmation first, and the sign-in request is sent only when the dialog is
        // accepted.
        confirm();
        // The course record is the stub's live object, so its signed list is polled directly for
        // the server's effect.
        stubserver.Classes.Course c = stubserver.Classes.course(store(), id);
        await(() -> c.signed.size() == 2);
        assertEquals(2, c.signed.size());

        // untick a signed student (once the list is reloaded): confirm -> cancelTheRoll
        await(() -> students.getAdapter().getView(0, null, students).findViewById(R.id.item_student_isSign).getVisibility() == View.VISIBLE);
        View row = students.getAdapter().getView(0, null, students);
        // Unticking a student who is already signed opens a confirmation, and accepting it removes
        // that sign-in on the server.
        row.findViewById(R.id.item_student_checkBoxLayout).performClick();
        confirm();
        await(() -> c.signed.size() == 1);
        assertEquals(1, c.signed.size());
    }

    @Test
    public void leaveIsAskedAndCancelledFromTheRollCall() throws Exception {
        login("2");
        String id = course("1", 0);
        stubserver.Classes.Course c = stubserver.Classes.course(store(), id);
        SignActivity sign = launch(SignActivity.class, intent(SignActivity.class, "courseID", id));
        await(() -> count(sign, R.id.sign_studentListView) == 3);
        ListView students = sign.findViewById(R.id.sign_studentListView);
        View row = students.getAdapter().getView(0, null, students);
        row.findViewById(R.id.item_student_alfBtn).performClick();
        // The status view belongs to the row object created above, and it is polled until the
        // leave reply updates it.
        TextView status = row.findViewById(R.id.item_student_isAFL);
        await(() -> "已请假".equals(status.getText().toString()));
        assertEquals("已请假", status.getText().toString());
        assertEquals(1, c.leaves.size());
        // ticked for sign-in: no leave
        View second = students.getAdapter().getView(1, null, students);
        // Ticking the second student first makes the leave request for that row refused with a
        // toast, before any request is sent.
        second.findViewById(R.id.item_student_checkBoxLayout).performClick();
        ShadowToast.reset();
        second.findViewById(R.id.item_student_alfBtn).performClick();
        assertEquals("已勾选签到，不能进行请假操作", toast());
        // cancel the leave
        row.findViewById(R.id.item_student_alfBtn).performClick();
        confirm();
        TextView action = row.findViewById(R.id.item_student_alfBtn);
        await(() -> "代请假".equals(action.getText().toString()));
        assertEquals("代请假", action.getText().toString());
        assertTrue(c.leaves.isEmpty());
    }

    @Test
    public void scannedIdSignsTheMemberIn() throws Exception {
        login("2");
        String id = course("1", 0);
        stubserver.Classes.Course c = stubserver.Classes.course(store(), id);
        SignActivity sign = launch(SignActivity.class, intent(SignActivity.class, "courseID", id));
        await(() -> count(sign, R.id.sign_studentListView) == 3);
        sign.findViewById(R.id.sign_scanSignBtn).performClick();
        Intent scanIntent = shadowOf(sign).getNextStartedActivity();
        assertEquals(ScanSignActivity.class.getName(), scanIntent.getComponent().getClassName());
        // phone on silent: no beep
        ((android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        ScanSignActivity scan = launch(ScanSignActivity.class, scanIntent);
        // the preview surface appears (the device does this)
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((android.view.SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The callbacks are copied first, because surfaceCreated may register or remove callbacks
        // while the list is being iterated.
        for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        ShadowToast.reset();
        // A QR result whose text is "11", a member of class 1, as the camera would deliver it. No
        // bitmap is passed.
        scan.handleDecode(new com.google.zxing.Result("11", null, null, com.google.zxing.BarcodeFormat.QR_CODE), null);
        assertEquals("签到成功", toast());
        assertTrue(c.signed.contains("11"));
        ShadowToast.reset();
        // Uid 14 is only in class 2, so the screen names no member and the course's signed list
        // stays at one.
        scan.handleDecode(new com.google.zxing.Result("14", null, null, com.google.zxing.BarcodeFormat.QR_CODE), null);
        assertEquals("非本班级成员", ((TextView) scan.findViewById(R.id.scan_sign_nameView)).getText().toString());
        assertEquals(1, c.signed.size());
    }

    @Test
    public void teachingPlanIsWrittenAndShown() throws Exception {
        login("2");
        String id = course("1", 1);
        EditTeachPlanActivity edit = launch(EditTeachPlanActivity.class, intent(EditTeachPlanActivity.class, EditTeachPlanActivity.COURSE_ID_EXTRA, id));
        ShadowToast.reset();
        edit.findViewById(R.id.edit_teach_plan_okBtn).performClick();
        assertEquals("请输入内容后再点击确认进行提交", toast());
        ((TextView) edit.findViewById(R.id.edit_teach_plan_editText)).setText("热身, 传球练习, 分组对抗");
        edit.findViewById(R.id.edit_teach_plan_okBtn).performClick();
        // The edit screen finishes itself only after the server accepts the plan.
        await(edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals("热身, 传球练习, 分组对抗", stubserver.Classes.course(store(), id).plan);

        MyClassDetailActivity details = launch(MyClassDetailActivity.class, intent(MyClassDetailActivity.class, "id", id));
        // The plan view is polled until it holds more than three characters, which marks that the
        // loaded plan has replaced the initial text.
        await(() -> details.findViewById(R.id.my_class_details_details_planView) != null
                && ((TextView) details.findViewById(R.id.my_class_details_details_planView)).getText().length() > 3);
        assertEquals("热身, 传球练习, 分组对抗", ((TextView) details.findViewById(R.id.my_class_details_details_planView)).getText().toString());
    }

    @Test
    public void finishedCourseGetsASummaryThatItsPageShows() throws Exception {
        login("2");
        String id = course("2", -1); // coach 3's class: coach 2 may not write it
        String mine = course("1", -2);
        SummaryActivity summary = launch(SummaryActivity.class, intent(SummaryActivity.class, "courseID", mine));
        summary.findViewById(R.id.summary_okBtn).performClick(); // empty: nothing sent
        ((TextView) summary.findViewById(R.id.summary_edittext)).setText("今天练习了带球");
        summary.findViewById(R.id.summary_okBtn).performClick();
        await(summary::isFinishing);
        assertTrue(summary.isFinishing());
        assertEquals("今天练习了带球", stubserver.Classes.course(store(), mine).summaries.get(0).message);
        // Nothing written on the class-2 course shows the summary went only to the course it was
        // written for.
        assertTrue(stubserver.Classes.course(store(), id).summaries.isEmpty());

        // The "summary" flag opens the details page on its summary list instead of the course
        // details.
        MyClassDetailActivity details = launch(MyClassDetailActivity.class,
                intent(MyClassDetailActivity.class, "id", mine).putExtra("summary", true));
        await(() -> details.findViewById(R.id.my_class_details_summary_summaryListView) != null
                && count(details, R.id.my_class_details_summary_summaryListView) == 1);
        assertEquals(1, count(details, R.id.my_class_details_summary_summaryListView));
    }

    @Test
    public void coachCommentsOnAStudentWhoThenReadsIt() throws Exception {
        login("2");
        String id = course("1", 0);
        CommentStuActivity comment = launch(CommentStuActivity.class, intent(CommentStuActivity.class, "stuID", "11", "courseID", id));
        ShadowToast.reset();
        comment.findViewById(R.id.header_rightTextBtn).performClick();
        assertEquals("请填写内容之后再点击提交", toast());
        ((TextView) comment.findViewById(R.id.comment_editText)).setText("进步很大");
        ((android.widget.RatingBar) comment.findViewById(R.id.comment_ratingBar)).setRating(4);
        comment.findViewById(R.id.header_rightTextBtn).performClick();
        await(comment::isFinishing);
        // The rating is stored on the course as text, so a rating of 4 arrives as "4".
        assertEquals("4", stubserver.Classes.course(store(), id).trialComments.get(0).star);

        login("11");
        CommentAndSummaryActivity list = launch(CommentAndSummaryActivity.class, new Intent(context, CommentAndSummaryActivity.class));
        android.support.v7.widget.RecyclerView recycler = list.findViewById(R.id.comment_and_summary_recyclerView);
        await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0);
        assertTrue(recycler.getAdapter().getItemCount() > 0);
    }

    @Test
    public void attendanceStatisticsCountTheSignIns() throws Exception {
        login("1");
        String id = course("1", 0);
        stubserver.Classes.Course c = stubserver.Classes.course(store(), id);
        c.signed.add("11");
        c.leaves.add("12");
        SignManageActivity manage = launch(SignManageActivity.class, new Intent(context, SignManageActivity.class));
        await(() -> count(manage, R.id.sign_manage_listView) == 1);
        assertEquals(1, count(manage, R.id.sign_manage_listView));
        stubserver.Classes.Course c2 = c;
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) manage.findViewById(R.id.sign_manage_listView)).getRefreshableView();
        // Position 1 is the only course row, counting the list's header row.
        list.performItemClick(null, 1, 0);
        Intent students = shadowOf(manage).getNextStartedActivity();
        assertEquals(SignStudentsActivity.class.getName(), students.getComponent().getClassName());
        // The statistics row is handed to the students screen whole, as a serializable extra; the
        // counts come out as 1 signed, 1 on leave and 1 absent.
        com.caldetec.android.sportshappy.entry.SignStatisticsInfo.DataBean info =
                (com.caldetec.android.sportshappy.entry.SignStatisticsInfo.DataBean) students.getSerializableExtra("SIGN_INFO");
        assertEquals(1, info.getSigned());
        assertEquals(1, info.getLeave().size());
        assertEquals(1, info.getWeidao().size());
    }

    @Test
    public void studentSeesMembershipCards() throws Exception {
        login("12");
        VIPCardActivity cards = launch(VIPCardActivity.class, new Intent(context, VIPCardActivity.class));
        await(() -> count(cards, R.id.vip_cards_buyRecordsList) == 2);
        assertEquals(2, count(cards, R.id.vip_cards_buyRecordsList));
        // The type view of the first card row, created without a convert view or parent.
        TextView type = adapterOf(cards, R.id.vip_cards_cardsList).getView(0, null, null).findViewById(R.id.vip_card_typeView);
        assertEquals("次卡", type.getText().toString());
        cards.findViewById(R.id.header_rightTextBtn).performClick();
        Intent fees = shadowOf(cards).getNextStartedActivity();
        assertEquals(VIPConsumeInfosActivity.class.getName(), fees.getComponent().getClassName());
        VIPConsumeInfosActivity records = launch(VIPConsumeInfosActivity.class, fees);
        // data.json: she signed in to course 1
        await(() -> count(records, R.id.vip_consume_infos_listView) == 1);
        assertEquals(1, count(records, R.id.vip_consume_infos_listView));
    }

    @Test
    public void staffOpensAStudentsDetail() throws Exception {
        login("2");
        StudentInfoActivity info = launch(StudentInfoActivity.class, intent(StudentInfoActivity.class, "classID", "1", "studentID", "12"));
        idle(600);
        TextView name = info.findViewById(R.id.student_center_nickNameView);
        await(() -> "陈小红".equals(name.getText().toString()));
        assertEquals("陈小红", name.getText().toString());
        assertEquals("加入俱乐部时间：2025-09-01", text(info, R.id.student_center_joinClubTimeView));
        assertEquals("已上课时：2", text(info, R.id.student_center_alreadyClassNumView)); // 她在两个班
    }

    /** The user pulls the list up (the gesture's listener, as the library calls it). */
    @SuppressWarnings("unchecked")
    private void pullUp(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> list) throws Exception {
        // The library keeps the two-way refresh listener in a private field, so it is read by
        // reflection and called the way the pull-up gesture would call it. If the field is absent
        // this throws NoSuchFieldException.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
    }

    @Test
    public void finishedCoursesOfferTheSummaryAndSayWhenNoMoreArePaged() throws Exception {
        login("2");
        course("1", -1);
        ScheduleActivity screen = launch(ScheduleActivity.class, new Intent(context, ScheduleActivity.class));
        // The finished list is loaded only after its tab button is clicked.
        screen.findViewById(R.id.view_class_finishedClassBtn).performClick();
        idle(100);
        // data.json's course 1 (class 1) and this one
        await(() -> screen.findViewById(R.id.myclass_finished_listView) != null && count(screen, R.id.myclass_finished_listView) == 2);
        assertEquals(2, count(screen, R.id.myclass_finished_listView));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.myclass_finished_listView)).getRefreshableView();
        View row = adapterOf(screen, R.id.myclass_finished_listView).getView(0, null, list);
        // The summary button on a finished row starts the summary screen for that course.
        row.findViewById(R.id.item_finished_class_summaryBtn).performClick();
        Intent summary = shadowOf(screen).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());

        ShadowToast.reset();
        // There is no further page, so the pull-up ends with a toast and the count stays at two.
        pullUp((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.myclass_finished_listView));
        assertEquals(context.getString(R.string.no_more_data_tips), toast());
        assertEquals(2, count(screen, R.id.myclass_finished_listView));
    }
}
