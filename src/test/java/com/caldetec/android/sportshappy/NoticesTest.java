/*
 * Drives the notice screens against an in-process stub server: each test seeds the server's Store,
 * starts activities with Robolectric, then checks both what the screens show and what the store
 * recorded. Every test first calls club to create one coach and two students in one class, and to
 * log one of them in through the stored uid and role, which the screens read when they start.
 * Screen loads finish asynchronously, so every check on loaded data goes through await, which
 * pumps the main looper until a condition holds. List rows are read through rows and row, which
 * skip the pull-to-refresh wrapper's header views.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.Notices;
import stubserver.Store;

public class NoticesTest extends AppTestBase {

    /**
     * Set by club and read by the tests to seed notices and to compare uids with what the store
     * recorded.
     */
    private Store.User coach, student1, student2;
    private Store.Clazz clazz;

    /** A coach with a class of two students; logs in the given user. */
    private void club(int loggedIn) {
        Store s = server.store();
        coach = s.addUser("13800000001", "pwd", 3);
        coach.name = "王教练";
        student1 = s.addUser("13800000002", "pwd", 1);
        student1.name = "小明";
        student2 = s.addUser("13800000003", "pwd", 1);
        student2.name = "小红";
        // The class name is what a receipt row later shows as where the notice came from.
        Store.Clazz c = clazz = s.addClazz("周六班", "");
        c.coaches.add(coach.uid);
        c.students.addAll(Arrays.asList(student1.uid, student2.uid));
        // Any loggedIn value other than 1 logs in the coach; the uid and role written here are
        // what the screens use to decide whose notices to load.
        Store.User me = loggedIn == 1 ? student1 : coach;
        UserUtils.setUid(context, me.uid);
        PrefUtils.setRole(context, me.role);
    }

    /** Runs the main looper, letting delayed posts come due, until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper by 100 ms of virtual time, so posted delays come
        // due. It also sleeps 20 ms of real time, so work on other threads, such as the stub
        // server's replies, can post back. After 150 rounds it stops without failing, and the
        // assertion that follows the call reports the timeout.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One more idle runs the callbacks posted by whatever made the condition true, such as the
        // adapter refresh after a loaded response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView list(Activity activity, int id) throws Exception {
        // Waits for the refresh to start before handing out the inner ListView, so later count
        // checks see the first load rather than the empty list from before it began.
        return ((PullToRefreshListView) pulled(activity.findViewById(id))).getRefreshableView();
    }

    /** Lets the screen's delayed setRefreshing(true) and the first load it starts run. */
    @SuppressWarnings("unchecked")
    private View pulled(View ptr) throws Exception {
        PullToRefreshBase<View> view = (PullToRefreshBase<View>) ptr;
        // Returns as soon as refreshing has begun; the load it starts may still be running, which
        // callers cover with their own await on the row count.
        await(view::isRefreshing);
        return ptr;
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // The pull-to-refresh list adds header views and wraps the data adapter, so unwrapping
        // makes counts and positions refer to data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, int i) {
        // Builds a new row view with no convertView on each call, so it reflects the adapter's
        // current data; a view taken before a change keeps the old text, which is why checks after
        // an answer call row again.
        return rows(list).getView(i, null, list);
    }


    private void awaitToast(String text) throws InterruptedException {
        // The toast may only come after an asynchronous reply, so this waits until the latest
        // toast carries the text instead of reading it once.
        await(() -> text.equals(latestToast()));
        assertEquals(text, latestToast());
    }

    @Test
    public void recipientSeesNoticesByTypeAndAnswersThem() throws Exception {
        // Logs in the first student; the fifth notice below goes only to the other student and
        // must not appear in this list.
        club(1);
        Store s = server.store();
        Notices.add(s, coach.uid, 3, "请查看课后总结", false, Collections.singletonList(student1.uid)).extra.put("courseID", "c1");
        Notices.add(s, coach.uid, 2, "周六上课带球拍", true, Collections.singletonList(student1.uid));
        Notices.add(s, coach.uid, 6, "下周放假", false, Arrays.asList(student1.uid, student2.uid));
        Notices.Notice invite = Notices.add(s, "9", 4, "邀请您加入俱乐部", false, Collections.singletonList(student1.uid));
        invite.extra.put("clubID", "9");
        invite.extra.put("requestCode", "r1");
        Notices.add(s, coach.uid, 6, "别人的通知", false, Collections.singletonList(student2.uid));

        Activity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        assertEquals(2, ((ViewPager) notify.findViewById(R.id.notify_viewpager)).getAdapter().getCount());
        ListView list = list(notify, R.id.notify_listView);
        // The list shows newest first: with four notices for this student, row 0 is the club
        // invitation added last and row 3 is the summary added first, so row i holds the notice
        // added at index 3 - i.
        await(() -> rows(list).getCount() == 4);
        assertEquals(4, rows(list).getCount());
        // Loading the list marks the loaded notices as read for the viewer in the store.
        assertTrue(s.notices.notices.get(0).read.contains(student1.uid));

        // 课后总结提醒 -> 课程详情
        row(list, 3).findViewById(R.id.item_notify_positiveBtn).performClick();
        // The positive button on the summary row opens the course detail screen and passes the
        // notice's courseID extra under the key "id".
        Intent summary = shadowOf(notify).getNextStartedActivity();
        assertEquals(MyClassDetailActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("c1", summary.getStringExtra("id"));
        assertEquals("邀请您加入俱乐部", ((TextView) row(list, 0).findViewById(R.id.item_notify_contentView)).getText().toString());

        // 回执：接受
        View receipt = row(list, 2);
        // Row 2 is the store's notice at index 1, the one sent with receipt set, so its answer is
        // checked at index 1 below.
        assertEquals("王教练", ((TextView) receipt.findViewById(R.id.item_notify_nameView)).getText().toString());
        assertEquals("周六班", ((TextView) receipt.findViewById(R.id.item_notify_fromView)).getText().toString());
        receipt.findViewById(R.id.item_notify_positiveBtn).performClick();
        await(() -> s.notices.notices.get(1).answers.containsKey(student1.uid));
        assertEquals(Boolean.TRUE, s.notices.notices.get(1).answers.get(student1.uid));
        // The button text only changes after the server's reply is handled, so it is waited for on
        // a freshly built row.
        await(() -> "已接受".equals(((TextView) row(list, 2).findViewById(R.id.item_notify_negativeBtn)).getText().toString()));
        assertEquals("已接受", ((TextView) row(list, 2).findViewById(R.id.item_notify_negativeBtn)).getText().toString());

        // 俱乐部邀请：拒绝
        row(list, 0).findViewById(R.id.item_notify_negativeBtn).performClick();
        // Declining records false under the viewer's uid in the invitation's answers.
        await(() -> invite.answers.containsKey(student1.uid));
        assertEquals(Boolean.FALSE, invite.answers.get(student1.uid));

        // 按类型：上课通知
        notify.findViewById(R.id.notify_notifyTypeLayout).performClick();
        // The type filter opens a popup window, reached through the application shadow; its second
        // button narrows the four rows to one and relabels the type view.
        shadowOf((Application) context).getLatestPopupWindow().getContentView()
                .findViewById(R.id.notify_type_select_btn2).performClick();
        await(() -> rows(list).getCount() == 1);
        assertEquals(1, rows(list).getCount());
        assertEquals("上课通知", ((TextView) notify.findViewById(R.id.notify_typeView)).getText().toString());
    }

    @Test
    public void answeringTwiceIsRefused() throws Exception {
        club(1);
        Notices.add(server.store(), coach.uid, 6, "请确认", true, Collections.singletonList(student1.uid));
        Activity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView list = list(notify, R.id.notify_listView);
        await(() -> rows(list).getCount() == 1);
        View first = row(list, 0);
        // The answer is written into the store after the row was built, so the screen still offers
        // its buttons while the server already holds an answer and rejects the second one with a
        // toast.
        server.store().notices.notices.get(0).answers.put(student1.uid, true); // 已在别处处理
        first.findViewById(R.id.item_notify_negativeBtn).performClick();
        awaitToast("该通知已处理");
    }

    @Test
    public void coachPicksRecipientsAndSendsANotice() throws Exception {
        club(3);
        Activity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        notify.findViewById(R.id.notify_newNorifyBtn).performClick();
        // Robolectric only records the started intent, so the sending screen is built directly
        // next.
        assertEquals("NewNotifyActivity", nextScreen(notify));

        NewNotifyActivity newNotify = Robolectric.buildActivity(NewNotifyActivity.class).setup().get();
        // Sending with nothing filled in is stopped on the client with a toast, before any request
        // is made.
        newNotify.findViewById(R.id.new_notify_okBtn).performClick();
        assertEquals("请补全所需信息之后再进行发送...", ShadowToast.getTextOfLatestToast());

        newNotify.findViewById(R.id.new_notify_typeLayout).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView);
        // Picks list position 1 in the type dialog.
        types.performItemClick(null, 1, 1);
        assertEquals("其他通知", ((TextView) newNotify.findViewById(R.id.new_notify_typeView)).getText().toString());

        newNotify.findViewById(R.id.new_notify_selectLayout).performClick();
        Intent pick = shadowOf(newNotify).getNextStartedActivity();
        assertEquals(NotifyPeopleSelect.class.getName(), pick.getComponent().getClassName());
        NotifyPeopleSelect select = Robolectric.buildActivity(NotifyPeopleSelect.class, pick).setup().get();
        ExpandableListView groups = ((PullToRefreshExpandableListView) pulled(select.findViewById(R.id.notify_people_select_expListView))).getRefreshableView();
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The picker shows one group for the coach's single class, with five child rows.
        await(() -> adapter.getGroupCount() == 1);
        assertEquals(1 + 2 + 2, adapter.getChildrenCount(0));
        // Finishing with nobody ticked is refused with a toast and the picker stays open.
        select.findViewById(R.id.notify_people_select_okBtn).performClick();
        assertEquals("请首先勾选人员之后再点击完成", ShadowToast.getTextOfLatestToast());
        // 学员合计一栏：全选学员
        adapter.getChildView(0, 2, false, null, groups).performClick();
        // After the students' total row is ticked, finishing closes the picker.
        select.findViewById(R.id.notify_people_select_okBtn).performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not pass results between activities built separately, so the picker's
        // result intent is fed back to the sending screen by hand. The chosen names then appear,
        // each followed by a space.
        shadowOf(newNotify).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("小明 小红 ", ((TextView) newNotify.findViewById(R.id.new_notify_selectNameView)).getText().toString());

        ((EditText) newNotify.findViewById(R.id.new_notify_contentView)).setText("周日比赛");
        newNotify.findViewById(R.id.new_notify_receiptCheckbox).performClick();
        newNotify.findViewById(R.id.new_notify_okBtn).performClick();
        awaitToast("发送通知成功!");
        assertTrue(newNotify.isFinishing());
        // The store has no notices before this one, so index 0 is the notice just sent; its
        // recipients keep the class order of the two students.
        Notices.Notice sent = server.store().notices.notices.get(0);
        assertEquals(6, sent.type);
        assertEquals("周日比赛", sent.message);
        assertTrue(sent.receipt);
        assertEquals(Arrays.asList(student1.uid, student2.uid), sent.to);
        assertEquals(coach.uid, sent.from);

        // 接收人的通知列表里有这条
        UserUtils.setUid(context, student2.uid);
        // Switching the stored uid and role before building a new screen makes it load the second
        // student's inbox.
        PrefUtils.setRole(context, 1);
        Activity inbox = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView list = list(inbox, R.id.notify_listView);
        await(() -> rows(list).getCount() == 1);
        assertEquals("周日比赛", ((TextView) row(list, 0).findViewById(R.id.item_notify_contentView)).getText().toString());
    }

    @Test
    public void historyRowsResendToTheUnreadGroup() throws Exception {
        club(3);
        Store s = server.store();
        Notices.Notice n = Notices.add(s, coach.uid, 2, "周六上课", false, Arrays.asList(student1.uid, student2.uid));
        // With the first student marked as having read it, the history row counts one read and one
        // unread recipient.
        n.read.add(student1.uid);

        Activity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        notify.findViewById(R.id.notify_historyNotifyBtn).performClick();
        assertEquals("HistoryNotifyActivity", nextScreen(notify));
        HistoryNotifyActivity history = Robolectric.buildActivity(HistoryNotifyActivity.class).setup().get();
        ListView list = list(history, R.id.history_notify_listView);
        await(() -> rows(list).getCount() == 1);
        assertEquals(1, rows(list).getCount());
        assertEquals("已查看：1", ((TextView) row(list, 0).findViewById(R.id.item_history_notify_txtView0)).getText().toString());
        assertEquals("未查看：1", ((TextView) row(list, 0).findViewById(R.id.item_history_notify_txtView3)).getText().toString());

        // The click position is 1 while the row is data row 0, the offset added by the list's
        // header.
        list.performItemClick(row(list, 0), 1, 0);
        Intent renewIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(RenewNotifyActivity.class.getName(), renewIntent.getComponent().getClassName());
        RenewNotifyActivity renew = Robolectric.buildActivity(RenewNotifyActivity.class, renewIntent).setup().get();
        renew.findViewById(R.id.renew_notify_okBtn).performClick();
        awaitToast("发送通知成功!");
        assertEquals(2, s.notices.notices.size());
        // Resending to the unread group addresses only the second student and copies the message
        // into a new notice at index 1.
        assertEquals(Collections.singletonList(student2.uid), s.notices.notices.get(1).to);
        assertEquals("周六上课", s.notices.notices.get(1).message);

        // 取消未查看组后没有接收人
        RenewNotifyActivity again = Robolectric.buildActivity(RenewNotifyActivity.class, renewIntent).setup().get();
        // A second resend screen built from the same intent starts with the unread group selected
        // again; tapping the first child of the selected layout drops it and leaves no recipients.
        LinearLayout selected = again.findViewById(R.id.renew_notify_selectLayout);
        selected.getChildAt(0).performClick();
        again.findViewById(R.id.renew_notify_okBtn).performClick();
        assertEquals("请补全所需信息之后再进行发送...", ShadowToast.getTextOfLatestToast());
        // The refused send leaves the store at two notices.
        assertEquals(2, s.notices.notices.size());
    }

    @Test
    public void emptyHistorySaysNoMoreData() throws Exception {
        club(3);
        HistoryNotifyActivity history = Robolectric.buildActivity(HistoryNotifyActivity.class).setup().get();
        ListView list = list(history, R.id.history_notify_listView);
        // The coach has sent nothing, so the first load ends in the no-more-data toast with an
        // empty list.
        awaitToast(context.getString(R.string.no_more_data_tips));
        assertEquals(0, rows(list).getCount());
        
    }

    @Test
    public void classAnnouncementsAreAddedListedAndDeleted() throws Exception {
        club(3);
        String classId = clazz.id;
        Intent intent = new Intent(context, GradeZoneAnnounceListActivity.class).putExtra("classID", classId);
        GradeZoneAnnounceListActivity screen = Robolectric.buildActivity(GradeZoneAnnounceListActivity.class, intent).setup().get();
        ListView list = list(screen, R.id.grade_zone_annlist_list);
        // An empty result cannot be awaited by row count, so this waits for refreshing to stop
        // instead.
        await(() -> !((PullToRefreshBase<?>) screen.findViewById(R.id.grade_zone_annlist_list)).isRefreshing());
        assertEquals(0, rows(list).getCount());

        for (String text : new String[] {"周六停课", "周日加课"}) {
            // Each pass adds one announcement through the edit dialog.
            screen.findViewById(R.id.grade_zone_annlist_new).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.edit_info_dialog_editText)).setText(text);
            edit.findViewById(R.id.edit_info_dialog_okBtn).performClick();
            awaitToast("添加成功");
            // Clearing toasts makes the second pass wait for its own success toast instead of
            // matching the first one, whose text is the same.
            ShadowToast.reset();
        }
        // The screen's result intent carries the text of the latest added announcement.
        assertEquals("周日加课", shadowOf(screen).getResultIntent().getStringExtra("announcement"));
        await(() -> rows(list).getCount() == 2);
        // Newest first, so row 0 is the second announcement added.
        assertEquals("周日加课", ((TextView) row(list, 0).findViewById(R.id.item_announcement_content)).getText().toString());

        // 长按删除最新的一条
        row(list, 0).performLongClick();
        // A long press asks for confirmation; the positive button deletes the row on the server,
        // leaving only the first announcement.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(list).getCount() == 1);
        assertEquals(1, server.store().notices.announcements.size());
        assertEquals("周六停课", server.store().notices.announcements.get(0).text);

        // 学员看得到公告但不能删除
        PrefUtils.setRole(context, 1);
        // Rebuilt as a student with the same intent, the screen lists the same announcement, but
        // its rows take no long press and the add button is gone.
        UserUtils.setUid(context, student1.uid);
        GradeZoneAnnounceListActivity mine = Robolectric.buildActivity(GradeZoneAnnounceListActivity.class, intent).setup().get();
        ListView list2 = list(mine, R.id.grade_zone_annlist_list);
        await(() -> rows(list2).getCount() == 1);
        assertFalse(row(list2, 0).isLongClickable());
        assertEquals(View.GONE, mine.findViewById(R.id.grade_zone_annlist_new).getVisibility());
    }
}
