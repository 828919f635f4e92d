/*
 * Robolectric tests of sending SMS to classes, the SMS history, academic notices and push
 * delivery, against the stub server. club seeds two classes and logs the coach of both in; await
 * drives the main looper while background work finishes; pulled waits for a pull-to-refresh list's
 * first load and returns the list inside it; rows unwraps header adapters so counts cover data
 * rows only. The push test walks from registration through the boot receiver, a custom message,
 * the notice list and an opened notification.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import stubserver.Notices;
import stubserver.Store;

public class NoticesSmsPushTest extends AppTestBase {

    private Store.User coach, student1;
    private Store.Clazz classA, classB;

    /** Two classes: A (1 coach, 2 students), B (1 coach, 1 student); the coach of A is logged in. */
    private void club() {
        // Each class counts 3 people: A has one coach and two students, B two coaches and one
        // student. The logged-in coach teaches both.
        Store s = server.store();
        coach = s.addUser("13800000001", "pwd", 3);
        coach.name = "王教练";
        student1 = s.addUser("13800000002", "pwd", 1);
        Store.User student2 = s.addUser("13800000003", "pwd", 1);
        Store.User coach2 = s.addUser("13800000004", "pwd", 3);
        Store.User student3 = s.addUser("13800000005", "pwd", 1);
        classA = s.addClazz("周六班", "");
        classA.coaches.add(coach.uid);
        classA.students.addAll(Arrays.asList(student1.uid, student2.uid));
        classB = s.addClazz("周日班", "");
        classB.coaches.addAll(Arrays.asList(coach.uid, coach2.uid));
        classB.students.add(student3.uid);
        UserUtils.setUid(context, coach.uid);
        PrefUtils.setRole(context, 3);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time for
        // background threads; a condition never met ends the loop without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One more idle after the condition holds lets work posted in response run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserts after waiting, since await itself never fails.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Lets the screen's delayed setRefreshing(true) and the first load it starts run. */
    @SuppressWarnings("unchecked")
    private <T extends View> T pulled(View ptr) throws Exception {
        // Unchecked cast: the caller picks T to match the refreshable view inside the
        // pull-to-refresh widget.
        PullToRefreshBase<T> view = (PullToRefreshBase<T>) ptr;
        await(view::isRefreshing);
        return view.getRefreshableView();
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // A list with header or footer views wraps its adapter; the wrapped one holds only data
        // rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    @Test
    public void smsToChosenClassesShowsInTheHistory() throws Exception {
        club();
        server.store().notices.smsLeft = 10;
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        notify.findViewById(R.id.notify_smsBtn).performClick();
        await(() -> text(notify, R.id.send_sms_usableNumView).equals("可用短信条数：10"));
        assertEquals("可用短信条数：10", text(notify, R.id.send_sms_usableNumView));
        // Sending with no class and no text is refused before any request.
        notify.findViewById(R.id.send_sms_sendBtn).performClick();
        assertEquals("请补全信息之后再进行发送...", ShadowToast.getTextOfLatestToast());

        notify.findViewById(R.id.send_sms_select).performClick();
        Intent pick = shadowOf(notify).getNextStartedActivity();
        assertEquals(SMSClassSelectActivity.class.getName(), pick.getComponent().getClassName());
        SMSClassSelectActivity select = Robolectric.buildActivity(SMSClassSelectActivity.class, pick).setup().get();
        ExpandableListView classes = pulled(select.findViewById(R.id.select_sms_grade_expListView));
        // One group holding two classes, both taught by the logged-in coach.
        await(() -> classes.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, classes.getExpandableListAdapter().getChildrenCount(0));
        select.findViewById(R.id.select_sms_grade_ok).performClick();
        // Confirming with nothing checked is refused and the screen stays open.
        assertEquals("请至少选择一个班级之后再点击确定", ShadowToast.getTextOfLatestToast());
        // Converts child 0 of group 0 to its flat list position, which is what performItemClick
        // expects.
        classes.performItemClick(null, classes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        select.findViewById(R.id.select_sms_grade_ok).performClick();
        assertTrue(select.isFinishing());
        // Hands the select screen's result back to the notify screen by hand, since both
        // activities are driven separately.
        shadowOf(notify).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("共计:3人", text(notify, R.id.send_sms_summary));

        ((EditText) notify.findViewById(R.id.send_sms_content)).setText("明天停课");
        notify.findViewById(R.id.send_sms_sendBtn).performClick();
        awaitToast("发送短信成功!");
        // 10 minus one message per recipient of the chosen class: 10 - 3 = 7.
        assertEquals(7, server.store().notices.smsLeft);

        notify.findViewById(R.id.notify_sms_history).performClick();
        assertEquals("SMSHistoryActivity", nextScreen(notify));
        SMSHistoryActivity history = Robolectric.buildActivity(SMSHistoryActivity.class).setup().get();
        ListView list = pulled(history.findViewById(R.id.sms_history_listView));
        await(() -> rows(list).getCount() == 1);
        assertEquals("明天停课", text(rows(list).getView(0, null, list), R.id.item_sms_history_content));
    }

    @Test
    public void tooFewSmsLeftAndAnEmptyHistory() throws Exception {
        club();
        // Two messages left for three recipients, so sending is refused.
        server.store().notices.smsLeft = 2;
        // 班级成员页带着班级进入
        Map<String, Object> clazz = new LinkedHashMap<>();
        clazz.put("id", classA.id);
        clazz.put("name", classA.name);
        clazz.put("coaches", "1");
        clazz.put("students", "2");
        // The class arrives as a serializable one-element list of maps carrying counts 1 and 2, so
        // the screen plans 3 recipients.
        Intent intent = new Intent(context, SendSMSActivity.class).putExtra("data", (Serializable) Collections.singletonList(clazz));
        SendSMSActivity send = Robolectric.buildActivity(SendSMSActivity.class, intent).setup().get();
        await(() -> text(send, R.id.send_sms_usableNumView).equals("可用短信条数：2"));
        ((EditText) send.findViewById(R.id.send_sms_content)).setText("明天停课");
        send.findViewById(R.id.send_sms_sendBtn).performClick();
        // BaseActivity.showToast 用自己的视图
        assertEquals("可用短信条数不足，不能执行发送操作", text(ShadowToast.getLatestToast().getView(), R.id.toast_tipsView));
        // A refused send uses up no messages.
        assertEquals(2, server.store().notices.smsLeft);

        send.findViewById(R.id.send_sms_history).performClick();
        assertEquals("SMSHistoryActivity", nextScreen(send));
        SMSHistoryActivity history = Robolectric.buildActivity(SMSHistoryActivity.class).setup().get();
        ListView list = pulled(history.findViewById(R.id.sms_history_listView));
        // An empty history ends its load with the no-more-data toast.
        awaitToast(context.getString(R.string.no_more_data_tips));
        assertEquals(0, rows(list).getCount());
    }

    private static Map<String, Object> news(boolean top, String time, String title) {
        // One academic news item as the server returns it; the url is built from the title, so the
        // opened url tells which item was tapped.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("is_top", top);
        m.put("time", time);
        m.put("markAsNew", true);
        m.put("title", title);
        m.put("icon", "");
        m.put("url", "http://news.example/" + title);
        return m;
    }

    @Test
    public void academicNoticesPinnedFirstOpenTheArticle() throws Exception {
        club();
        server.store().notices.techNews.clear();
        server.store().notices.techNews.addAll(Arrays.asList(
                news(false, "2026-12-01", "a"), news(true, "2026-11-01", "top"), news(false, "2026-12-05", "b")));
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        notify.findViewById(R.id.notify_announceBtn).performClick();
        assertEquals("教务公告", text(notify, R.id.notify_typeView));
        ListView list = pulled(notify.findViewById(R.id.clubclass_listView));
        await(() -> rows(list).getCount() == 3);
        assertEquals("top", text(rows(list).getView(0, null, list), R.id.item_tech_news_title));
        assertEquals("b", text(rows(list).getView(1, null, list), R.id.item_tech_news_title));
        // Position 2 opens "b", row 1 of the wrapped adapter, so the list holds one row ahead of
        // the data rows.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(notify).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://news.example/b", open.getStringExtra("URL"));
    }

    private static String alias(Context context) {
        // The alias saved in the push preferences file, or null while none is set.
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void pushesReachTheAppThroughItsReceivers() throws Exception {
        club();
        // 首次启动：注册广播 -> 设置别名
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> alias(context) != null);
        assertEquals(coach.uid, alias(context));

        // 开机后重新设置别名
        context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).edit().remove("alias").commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        await(() -> alias(context) != null);
        assertEquals(coach.uid, alias(context));

        // 自定义消息 -> 系统通知 + 主页角标
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Bundle message = new Bundle();
        message.putString(JPushInterface.EXTRA_MESSAGE, "明天停课");
        // A custom push message must produce one system notification and raise the home badge to
        // 1.
        JPushInterface.deliver(context, JPushInterface.ACTION_MESSAGE_RECEIVED, message);
        await(() -> home.findViewById(R.id.launcher_red_dot).getVisibility() == View.VISIBLE);
        assertEquals("1", text(home, R.id.launcher_red_dot));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        // 看过通知列表 -> 角标消失
        Notices.add(server.store(), coach.uid, 6, "明天停课", false, Collections.singletonList(coach.uid));
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView list = pulled(notify.findViewById(R.id.notify_listView));
        await(() -> home.findViewById(R.id.launcher_red_dot).getVisibility() == View.GONE);
        assertEquals(1, rows(list).getCount());
        assertEquals(View.GONE, home.findViewById(R.id.launcher_red_dot).getVisibility());

        // 点开通知 -> 通知页
        JPushInterface.deliver(context, JPushInterface.ACTION_NOTIFICATION_OPENED, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // The opened notification starts NotifyActivity through the application context; other
        // started intents ahead of it are skipped.
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        while (opened != null && !NotifyActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf((Application) context).getNextStartedActivity();
        }
        assertTrue(opened != null);
    }
}
