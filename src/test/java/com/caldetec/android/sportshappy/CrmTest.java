/*
 * Robolectric tests for the CRM screens: dashboard, client lists, search, adding and editing
 * clients, follow-ups, SMS, trial lessons, enrolment, statistics and related student screens.
 * Before each test a new manager (role 2) is added to the stub store and logged in. Tests seed
 * clients, follow-ups, trials and cards straight into the store, open a screen and wait for its
 * requests. They then check both the screen's views and the records the stub keeps. Most lists are
 * XRecyclerViews, so the helpers count data rows without headers and force a layout before reading
 * a row.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import stubserver.Classes;
import stubserver.Crm;
import stubserver.Store;

/** CRM jobs: the screens behind the CRM tile (CRMManageActivity is started directly, as after a passed purchase check). */
public class CrmTest extends AppTestBase {

    /**
     * Set anew before each test, so clients and follow-ups that a test adds are in the store the
     * screens read.
     */
    private Store store;
    private String manager;

    @Before
    public void logIn() {
        store = server.store();
        // The new manager's uid is what tests expect as the author of follow-ups, drop-by notes
        // and added clients.
        manager = store.addUser("13811110000", "secret", 2).uid;
        // This name is what follow-up rows show as their author.
        store.user(manager).name = "钱经理";
        UserUtils.setUid(context, manager);
        PrefUtils.setRole(context, 2);
    }

    /** A client added by the store itself, as an earlier add-client job would. */
    private Crm.Client client(String name, String stage, String addTime) {
        Crm.Client c = new Crm.Client();
        // Ids count up from 100 with the list size, so the first client gets "100" and the next
        // "101". They stay unique only while clients are added and none removed.
        c.id = String.valueOf(100 + store.crm.clients.size());
        c.name = name;
        c.stage = stage;
        // The phone is made from the id, so each client's number differs as well.
        c.phone = "1390000" + c.id;
        c.addTime = addTime;
        store.crm.clients.add(c);
        return c;
    }



    private int count(RecyclerView list) {
        // Returns 0 while no adapter is attached. Otherwise it returns the wrapping adapter's data
        // count, which leaves out header and footer rows.
        return list.getAdapter() == null ? 0 : ((BaseRecyclerAdapter.XAdapter) list.getAdapter()).getDataCount();
    }

    private void waitCount(IntSupplier count, int n) throws InterruptedException {
        waitUntil(() -> count.getAsInt() == n);
        // waitUntil returns even on timeout, so this assertion reports the count actually reached.
        assertEquals(n, count.getAsInt());
    }

    private void pick(String item) throws InterruptedException {
        // The list-select dialog is awaited because it may show only after a request returns.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.list_select_dialog_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the list");
    }

    /** The row view at a data position, laid out so it is bound. */
    private View row(RecyclerView list, int i) {
        // A RecyclerView only creates and binds holders during layout, so the list is measured and
        // laid out at a fixed 480 by 4000 pixels first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Adapter positions include the XRecyclerView's header rows, so the header count is added
        // to the data position. A row not laid out within the 4000 pixels has no holder, and this
        // throws.
        return list.findViewHolderForAdapterPosition(((XRecyclerView) list).getHeadViewCount() + i).itemView;
    }

    private String rowText(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private Crm.Follow follow(Crm.Client c, String uid, String content, String time) {
        Crm.Follow f = new Crm.Follow();
        f.clientId = c.id;
        f.uid = uid;
        f.content = content;
        f.time = time;
        store.crm.follows.add(f);
        return f;
    }

    private String today() {
        // The date in the default time zone and yyyy-MM-dd form, matching the dates the stub
        // compares for today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A class held on today's weekday, so it has a lesson today. */
    private Store.Clazz classToday(String name) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // this Sunday-first array; a Wednesday gives 4 and picks 周三.
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Store.Clazz z = store.addClazz(name, "1");
        // A lesson at 23:50 on today's weekday still lies ahead on almost any run, so the class
        // has a lesson today that can be booked.
        z.teachTime = week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + " 23:50";
        return z;
    }

    /** Lets the screen's delayed first load (500 ms after opening) start. */
    private void opened() {
        // One virtual second covers the 500 ms delay, so the posted first load runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dashboardCountsClientsFollowUpsAndTrials() throws Exception {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        client("张三", "1", month + "-01 10:00");
        client("李四", "8", "2020-01-01 10:00");
        Crm.Client c = client("王五", "9", month + "-02 10:00");
        follow(c, manager, "回访", month + "-03 10:00");
        follow(c, manager, "去年的", "2020-01-03 10:00");
        // Built without an intent; the screen takes the user from the uid in preferences.
        CRMManageActivity a = Robolectric.buildActivity(CRMManageActivity.class).setup().get();
        opened();
        waitUntil(() -> text(a, R.id.crm_manage_totalNum).equals("3"));
        assertEquals("3", text(a, R.id.crm_manage_totalNum));
        assertEquals("2", text(a, R.id.crm_manage_add));
        assertEquals("1", text(a, R.id.crm_manage_trade));
        assertEquals("1", text(a, R.id.crm_manage_monthFollow));
        assertEquals("0", text(a, R.id.crm_manage_monthTry));
        a.findViewById(R.id.crm_manage_clients).performClick();
        assertEquals("ClientsListActivity", nextScreen(a));
        a.findViewById(R.id.crm_manage_tryStus).performClick();
        assertEquals("TryClassStuListActivity", nextScreen(a));
        a.findViewById(R.id.crm_manage_followRecords).performClick();
        assertEquals("FollowRecordActivity", nextScreen(a));
        a.findViewById(R.id.crm_manage_search).performClick();
        assertEquals("CrmSearchStuActivity", nextScreen(a));
        a.findViewById(R.id.crm_manage_addStu).performClick();
        assertEquals("AddNewStuClientActivity", nextScreen(a));
    }

    @Test
    public void dashboardShowsTheServersRefusal() throws Exception {
        // Uid 999 has no user in the store, so the server's refusal text reaches the screen as a
        // toast.
        UserUtils.setUid(context, "999");
        CRMManageActivity a = Robolectric.buildActivity(CRMManageActivity.class).setup().get();
        opened();
        waitUntil(() -> latestToast() != null);
        assertEquals("用户不存在", latestToast());
    }

    private RecyclerView clientsTab(FragmentActivity a, int tab) throws InterruptedException {
        // The clients screen makes its three tab fragments asynchronously. A tab is found by its
        // CLIENT_TYPE argument (0 follow-up, 1 formal, 2 lost) rather than by position.
        waitUntil(() -> a.getSupportFragmentManager().getFragments().size() >= 3);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("CLIENT_TYPE") == tab) return f.getView().findViewById(R.id.crm_clients_recyclerView);
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void clientsListPagesByStageAndFilters() throws Exception {
        // 32 follow-up clients, at stages "1" and "2" in turn, all land on the follow-up tab. Two
        // formal clients at stage "8" are placed in campuses 1 and 2.
        for (int i = 0; i < 32; i++) client("跟进" + i, i % 2 == 0 ? "1" : "2", "2026-01-" + (10 + i % 20) + " 10:00");
        client("正式一", "8", "2026-01-01 10:00").campusId = "1";
        client("正式二", "8", "2026-01-02 10:00").campusId = "2";
        ClientsListActivity a = Robolectric.buildActivity(ClientsListActivity.class).setup().get();
        RecyclerView follow = clientsTab(a, 0), formal = clientsTab(a, 1), lost = clientsTab(a, 2);
        // Any count of 30 or more is mapped to 30, so the wait ends as soon as the first page has
        // loaded.
        waitCount(() -> count(follow) >= 30 ? 30 : -1, 30);
        // Opening the formal tab makes it load its two clients.
        a.findViewById(R.id.clients_list_formalLayout).performClick();
        waitCount(() -> count(formal), 2);
        ((XRecyclerView) follow).loadMore();
        waitCount(() -> count(follow), 32);
        // 正式 tab: filter by campus 海淀校区 (second option of the first group)
        View tab = a.getSupportFragmentManager().getFragments().get(1).getView();
        tab.findViewById(R.id.crm_clients_searchKey1Layout).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView options = pop.findViewById(R.id.clients_popupwindow_filterList2);
        // Option 1 of the campus list is the second campus, which leaves only the client placed in
        // campus 2.
        options.performItemClick(null, 1, 1);
        waitCount(() -> count(formal), 1);
        assertEquals("正式二", rowText(formal, 0, R.id.item_crm_client_nameView));
        assertEquals(0, count(lost));
    }

    @Test
    public void bulkSmsAndBulkTrialNeedTickedClients() throws Exception {
        client("张三", "1", "2026-01-01 10:00");
        client("李四", "1", "2026-01-02 10:00");
        ClientsListActivity a = Robolectric.buildActivity(ClientsListActivity.class).setup().get();
        RecyclerView follow = clientsTab(a, 0);
        waitCount(() -> count(follow), 2);
        a.findViewById(R.id.clients_list_groupSmsSend).performClick();
        a.findViewById(R.id.clients_list_doItBtn).performClick();
        assertEquals("请先选择学员", latestToast());
        a.findViewById(R.id.clients_list_groupSmsSend).performClick();
        // Select-all ticks both follow-up clients before the action button opens the SMS dialog.
        a.findViewById(R.id.clients_list_selectAllBtn).performClick();
        a.findViewById(R.id.clients_list_doItBtn).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.send_sms_dialog_editText)).setText("周六试课");
        sms.findViewById(R.id.send_sms_dialog_okBtn).performClick();
        waitUntil(() -> "短信发送成功".equals(latestToast()));
        // The stub keeps one SMS record per recipient, so two ticked clients give two records.
        assertEquals(2, store.crm.sms.size());
        assertEquals("周六试课", store.crm.sms.get(0).get("content"));
        // trial: tick the first row only
        a.findViewById(R.id.clients_list_stuTry).performClick();
        ((android.widget.CheckBox) row(follow, 0).findViewById(R.id.item_crm_clients_checkbox)).setChecked(true);
        a.findViewById(R.id.clients_list_doItBtn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectTryClassActivity.class.getName(), next.getComponent().getClassName());
        // The key of the single extra isn't named; its first value must be that ticked client's
        // id.
        assertEquals(store.crm.clients.get(1).id, next.getExtras().getString(next.getExtras().keySet().iterator().next()));
    }

    @Test
    public void searchFindsClientsByName() throws Exception {
        client("张三", "1", "2026-01-01 10:00");
        client("张小四", "8", "2026-01-02 10:00");
        client("李四", "1", "2026-01-02 10:00");
        CrmSearchStuActivity a = Robolectric.buildActivity(CrmSearchStuActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.crm_search_recyclerView);
        ((EditText) a.findViewById(R.id.crm_search_editText)).setText("张");
        waitCount(() -> count(list), 2);
        assertEquals("张小四", rowText(list, 1, R.id.item_crm_search_result_nameView));
        // The row shows the initial letter of the name's pinyin.
        assertEquals("Z", rowText(list, 1, R.id.item_crm_search_result_letterView));
        row(list, 0).performClick();
        assertEquals("CrmClientInfoActivity", nextScreen(a));
        ((EditText) a.findViewById(R.id.crm_search_editText)).setText("");
        waitCount(() -> count(list), 0);
    }

    @Test
    public void addClientSavesItOrAsksForAName() throws Exception {
        AddNewStuClientActivity a = Robolectric.buildActivity(AddNewStuClientActivity.class).setup().get();
        a.findViewById(R.id.header_rightTextBtn).performClick();
        assertEquals("名字不能为空", latestToast());
        ((EditText) a.findViewById(R.id.crm_client_info_name)).setText("赵六");
        ((EditText) a.findViewById(R.id.crm_client_info_phone)).setText("13912345678");
        ((EditText) a.findViewById(R.id.crm_client_info_gender)).setText("男");
        a.findViewById(R.id.crm_client_info_addr).performClick();
        pick("海淀校区");
        a.findViewById(R.id.header_rightTextBtn).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Crm.Client c = store.crm.clients.get(0);
        assertEquals("赵六", c.name);
        assertEquals("13912345678", c.phone);
        // The typed gender 男 is stored as "1".
        assertEquals("1", c.sex);
        // 海淀校区 is campus "2" in the store.
        assertEquals("2", c.campusId);
        assertEquals(manager, c.by);
    }

    @Test
    public void clientDetailsShowFollowUpsAndChangeTheStage() throws Exception {
        Crm.Client c = client("张三", "1", "2026-01-01 10:00");
        c.birthday = "2015-05-01";
        follow(c, manager, "打过电话", "2026-01-02 10:00");
        follow(c, manager, "约了面谈", "2026-01-03 10:00");
        CrmClientInfoActivity a = Robolectric.buildActivity(CrmClientInfoActivity.class,
                new Intent(context, CrmClientInfoActivity.class).putExtra(CrmClientInfoActivity.EXTRA_ID, c.id)).setup().get();
        waitUntil(() -> text(a, R.id.client_details_nameView).equals("张三"));
        // Stage "1" shows as 咨询.
        assertEquals("咨询", text(a, R.id.client_details_levelView));
        RecyclerView follows = a.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.client_details_follow_recyclerView);
        waitCount(() -> count(follows), 2);
        // Row 0 is the follow-up with the latest time.
        assertEquals("约了面谈", rowText(follows, 0, R.id.item_follow_info_contentView));
        assertEquals("钱经理", rowText(follows, 0, R.id.item_follow_info_roleView));
        // SMS to this client: blank text is not sent
        a.findViewById(R.id.client_details_smsView).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.send_sms_dialog_editText)).setText("  ");
        // Text of only spaces counts as blank, so only the next send produces a record, as the
        // wait for one entry shows.
        sms.findViewById(R.id.send_sms_dialog_okBtn).performClick();
        ((EditText) sms.findViewById(R.id.send_sms_dialog_editText)).setText("明天见");
        sms.findViewById(R.id.send_sms_dialog_okBtn).performClick();
        waitUntil(() -> store.crm.sms.size() == 1);
        assertEquals(c.id, store.crm.sms.get(0).get("stuid"));
        assertEquals("明天见", store.crm.sms.get(0).get("content"));
        // add a follow-up: empty first
        a.findViewById(R.id.client_details_follow_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.edit_info_dialog_okBtn).performClick();
        assertEquals("请填写跟进内容后再点击确定", latestToast());
        ((EditText) d.findViewById(R.id.edit_info_dialog_editText)).setText("来试课了");
        d.findViewById(R.id.edit_info_dialog_okBtn).performClick();
        waitCount(() -> count(follows), 3);
        // The new follow-up is appended after the two seeded ones.
        assertEquals("来试课了", store.crm.follows.get(2).content);
        // stage: formal, then the offer to assign a class
        a.findViewById(R.id.client_details_levelView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.level_select_pop_window_formal).performClick();
        confirm();
        waitUntil(() -> text(a, R.id.client_details_levelView).equals("转正"));
        // The stub changes the seeded client object in place, so its stage is read straight from
        // c.
        assertEquals("8", c.stage);
        confirm();
        assertEquals("SetClassActivity", nextScreen(a));
    }

    @Test
    public void trialClassIsBookedForADayAndCancelled() throws Exception {
        Crm.Client c1 = client("张三", "1", "2026-01-01 10:00"), c2 = client("李四", "1", "2026-01-01 10:00");
        // The classes are cleared so that only the two classes added below have lessons today.
        store.clazzes.clear();
        classToday("篮球体验课");
        classToday("足球体验课");
        SelectTryClassActivity a = Robolectric.buildActivity(SelectTryClassActivity.class,
                new Intent(context, SelectTryClassActivity.class).putExtra(SelectTryClassActivity.EXTRA_STU_ID_LIST, c1.id + "," + c2.id)).setup().get();
        RecyclerView lessons = a.findViewById(R.id.select_try_date_recyclerView);
        waitCount(() -> count(lessons), 2);
        // With no lesson ticked, OK is refused with a toast.
        a.findViewById(R.id.select_try_date_okBtn).performClick();
        assertEquals("请在课表中选择一节课", latestToast());
        ((android.widget.CheckBox) row(lessons, 1).findViewById(R.id.item_class_plan_checkBox)).setChecked(true);
        a.findViewById(R.id.select_try_date_okBtn).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // One trial per client passed in.
        assertEquals(2, store.crm.trials.size());
        assertEquals("2", c1.stage);
        // the client's trial tab lists it, and cancels it
        CrmClientInfoActivity info = Robolectric.buildActivity(CrmClientInfoActivity.class,
                new Intent(context, CrmClientInfoActivity.class).putExtra(CrmClientInfoActivity.EXTRA_ID, c1.id)).setup().get();
        // The trial tab's fragment is created on this click, which is why the code waits for at
        // least two fragments.
        info.findViewById(R.id.client_details_tryBtn).performClick();
        waitUntil(() -> info.getSupportFragmentManager().getFragments().size() >= 2);
        RecyclerView trials = info.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.client_details_tryclass_recyclerView);
        waitCount(() -> count(trials), 1);
        assertEquals("足球体验课", rowText(trials, 0, R.id.item_client_info_tryclass_classView));
        assertEquals("未开始", rowText(trials, 0, R.id.item_client_info_tryclass_statusView));
        row(trials, 0).findViewById(R.id.item_client_info_tryclass_cancelBtn).performClick();
        waitCount(() -> count(trials), 0);
        // Only the cancelled client's trial is gone; the other client's stays.
        assertEquals(1, store.crm.trials.size());
    }

    @Test
    public void myFollowRecordsAndTrialStudentsAreListed() throws Exception {
        Crm.Client c = client("张三", "1", "2026-01-01 10:00");
        follow(c, manager, "打过电话", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        follow(c, manager, "发过资料", "2020-01-03 10:00");
        // Written by user "1", not the manager, so it is left out of the list.
        follow(c, "1", "别人的", "2020-01-03 10:00");
        FollowRecordActivity a = Robolectric.buildActivity(FollowRecordActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.follow_record_recyclerView);
        // The items run title, record, title, record, which is why the records sit at positions 1
        // and 3.
        waitCount(() -> count(list), 4); // two titles and a row under each
        assertEquals("打过电话", rowText(list, 1, R.id.item_follow_record_child_contentView));
        assertEquals("张三", rowText(list, 1, R.id.item_follow_record_child_nameView));
        assertEquals("发过资料", rowText(list, 3, R.id.item_follow_record_child_contentView));

        Crm.Trial t = new Crm.Trial();
        t.id = "t1";
        t.clientId = c.id;
        // The lesson id is the class id joined to the date, matching the class and date set below.
        t.lessonId = "1_" + today();
        t.classId = "1";
        t.date = today();
        store.crm.trials.add(t);
        TryClassStuListActivity s = Robolectric.buildActivity(TryClassStuListActivity.class).setup().get();
        RecyclerView stus = s.findViewById(R.id.try_class_stu_list_recyclerView);
        waitCount(() -> count(stus), 1);
        row(stus, 0).performClick();
        assertEquals("CrmClientInfoActivity", nextScreen(s));
    }

    @Test
    public void clientInfoTabEditsTheClient() throws Exception {
        Crm.Client c = client("张三", "1", "2026-01-01 10:00");
        c.sex = "1";
        c.campusId = "1";
        c.school = "实验小学";
        CrmClientInfoActivity a = Robolectric.buildActivity(CrmClientInfoActivity.class,
                new Intent(context, CrmClientInfoActivity.class).putExtra(CrmClientInfoActivity.EXTRA_ID, c.id)).setup().get();
        a.findViewById(R.id.client_details_infoBtn).performClick();
        // The info fragment is the third, created after its button is clicked.
        waitUntil(() -> a.getSupportFragmentManager().getFragments().size() >= 3);
        View info = a.getSupportFragmentManager().getFragments().get(2).getView();
        // Waits for the requests that fill the campus and other fields.
        waitForRequests();
        // Campus id "1" is shown as 朝阳校区 and gender "1" as 男.
        assertEquals("朝阳校区", ((TextView) info.findViewById(R.id.crm_client_info_addr)).getText().toString());
        assertEquals("男", ((TextView) info.findViewById(R.id.crm_client_info_gender)).getText().toString());
        assertEquals("实验小学", ((TextView) info.findViewById(R.id.crm_client_info_school)).getText().toString());
        ((EditText) info.findViewById(R.id.crm_client_info_name)).setText("张三丰");
        info.findViewById(R.id.crm_client_info_salesman).performClick();
        pick("吴销售");
        info.findViewById(R.id.crm_client_info_ok).performClick();
        waitUntil(() -> text(a, R.id.client_details_nameView).equals("张三丰"));
        assertEquals("张三丰", c.name);
        // 吴销售 is stored by id, "2".
        assertEquals("2", c.salesId);
        assertEquals("1", c.campusId);
        // Still one client, so saving changed the existing record rather than adding one.
        assertEquals(1, store.crm.clients.size());
    }

    private void pickOn(Activity a, int view, String item) throws InterruptedException {
        a.findViewById(view).performClick();
        pick(item);
    }

    /** Fills the add-student form for 朝阳校区's 足球初级班, the purchase screen with fill, and sends it. */
    private void enrol(AddNewStuActivity a, String name, String phone, String fee, String purchase,
                       Consumer<AddStuSelectPurchaseActivity> fill) throws InterruptedException {
        pickOn(a, R.id.add_new_stu_cityView, "北京");
        pickOn(a, R.id.add_new_stu_school, "朝阳校区");
        pickOn(a, R.id.add_new_stu_salesView, "周销售");
        pickOn(a, R.id.add_new_stu_classNameView, "足球初级班");
        pickOn(a, R.id.add_new_stu_genderView, "女");
        pickOn(a, R.id.add_new_stu_from, "地推");
        pickOn(a, R.id.add_new_stu_purchaseView, purchase);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AddStuSelectPurchaseActivity.class.getName(), next.getComponent().getClassName());
        AddStuSelectPurchaseActivity p = Robolectric.buildActivity(AddStuSelectPurchaseActivity.class, next).setup().get();
        fill.accept(p);
        p.findViewById(R.id.header_rightTextBtn).performClick();
        // The purchase screen finishes at once when confirmed, without waiting for a server reply.
        assertTrue(p.isFinishing());
        ((EditText) a.findViewById(R.id.add_new_stu_nameView)).setText(name);
        ((EditText) a.findViewById(R.id.add_new_stu_uNameView)).setText(phone);
        ((EditText) a.findViewById(R.id.add_new_stu_passwordView)).setText("pw1234");
        ((EditText) a.findViewById(R.id.add_new_stu_feeView)).setText(fee);
        // The screen finishes only after the server accepts the new student.
        a.findViewById(R.id.header_rightTextBtn).performClick();
        waitUntil(a::isFinishing);
    }

    @Test
    public void enrolAStudentWithClassAndPurchase() throws Exception {
        AddNewStuActivity a = Robolectric.buildActivity(AddNewStuActivity.class).setup().get();
        a.findViewById(R.id.add_new_stu_school).performClick();
        assertEquals("请选择城市", latestToast());
        a.findViewById(R.id.add_new_stu_classNameView).performClick();
        assertEquals("请先选择校区", latestToast());
        // picking the city again clears the school chosen for the earlier pick
        pickOn(a, R.id.add_new_stu_cityView, "北京");
        pickOn(a, R.id.add_new_stu_school, "朝阳校区");
        pickOn(a, R.id.add_new_stu_cityView, "北京");
        // Picking the city again left the campus text empty.
        assertEquals("", text(a, R.id.add_new_stu_school));
        enrol(a, "周小萌", "13955550000", "1800", "按课时",
                p -> ((EditText) p.findViewById(R.id.select_purchase_teachTimeView)).setText("20"));
        assertEquals("添加学员成功", latestToast());
        Store.User u = store.userByPhone("13955550000");
        assertEquals(1, u.role);
        assertEquals("周小萌", u.name);
        assertEquals("女", u.gender);
        assertTrue(store.clazz("1").students.contains(u.uid));
        Classes.Card bought = store.classes.cards.get(store.classes.cards.size() - 1);
        assertEquals(u.uid, bought.uid);
        // Here the card is named after the purchase type picked.
        assertEquals("按课时", bought.name);
        assertEquals(20, bought.count);
        assertEquals("1800", bought.fee);
        assertEquals("8", store.crm.client(u.uid).stage);

        // the same account again is refused and the screen stays
        AddNewStuActivity again = Robolectric.buildActivity(AddNewStuActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.add_new_stu_nameView)).setText("周小萌");
        ((EditText) again.findViewById(R.id.add_new_stu_uNameView)).setText("13955550000");
        // Only the name and account are filled: the refusal comes from the server and depends only
        // on the account already existing.
        again.findViewById(R.id.header_rightTextBtn).performClick();
        waitUntil(() -> "该账号已存在".equals(latestToast()));
        assertEquals("该账号已存在", latestToast());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aPeriodCardShowsItsExpiryAndKind() throws Exception {
        AddNewStuActivity a = Robolectric.buildActivity(AddNewStuActivity.class).setup().get();
        enrol(a, "柏小雨", "13544440032", "1500", "按时段", p -> {
            ((TextView) p.findViewById(R.id.select_purchase_select_purchase_fromView)).setText("2026-12-14");
            ((TextView) p.findViewById(R.id.select_purchase_toView)).setText("2027-3-14");
        });
        assertEquals("添加学员成功", latestToast());
        Store.User u = store.userByPhone("13544440032");
        Classes.Card earlier = new Classes.Card(); // an earlier period card: as strings "2027-3-2" sorts after "2027-3-14"
        earlier.uid = u.uid;
        earlier.name = "按时段";
        earlier.type = "2";
        earlier.expireAt = "2027-3-2";
        store.classes.cards.add(earlier);

        // the class's member row shows her latest end date instead of a lesson count
        GradeGuysActivity guys = Robolectric.buildActivity(GradeGuysActivity.class,
                new Intent(context, GradeGuysActivity.class).putExtra("id", "1").putExtra("name", "足球初级班")).setup().get();
        android.widget.ExpandableListView list = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                guys.findViewById(R.id.grade_guys_list_listView)).getRefreshableView();
        // The member list's first load is posted with a delay, so the clock is moved past it.
        opened();
        waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(1) > 0);
        android.widget.ExpandableListAdapter members = list.getExpandableListAdapter();
        String row = null;
        // The new student's row is looked up by name among the class's student children in group
        // 1.
        for (int i = 0; i < members.getChildrenCount(1); i++) {
            View v = members.getChildView(1, i, false, null, list);
            if ("柏小雨".equals(((TextView) v.findViewById(R.id.item_grade_guy_nameView)).getText().toString()))
                row = ((TextView) v.findViewById(R.id.item_grade_guy_leftTimeView)).getText().toString();
        }
        assertEquals("到期时间:2027-03-14", row);

        // her card screen shows a period card
        UserUtils.setUid(context, u.uid);
        PrefUtils.setRole(context, 1);
        VIPCardActivity cards = Robolectric.buildActivity(VIPCardActivity.class).setup().get();
        ListView cardList = cards.findViewById(R.id.vip_cards_cardsList);
        waitUntil(() -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 2);
        assertEquals("期卡", ((TextView) cardList.getAdapter().getView(0, null, cardList)
                .findViewById(R.id.vip_card_typeView)).getText().toString());
    }

    @Test
    public void statisticsOfTodayForTheFirstCampus() throws Exception {
        Crm.Client c = client("张三", "1", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        c.campusId = "1";
        for (String when : new String[]{"2020-01-01", today()}) {
            Classes.Card card = new Classes.Card();
            card.uid = "11";
            card.fee = "500";
            card.time = when;
            store.classes.cards.add(card);
        }
        StaticsActivity a = Robolectric.buildActivity(StaticsActivity.class).setup().get();
        waitUntil(() -> text(a, R.id.statistics_campusView).equals("朝阳校区"));
        assertEquals("今日", text(a, R.id.statistics_dayView));
        assertEquals("咨询学员：1", text(a, R.id.statistics_askView));
        assertEquals("报名学员：1", text(a, R.id.statistics_applyView));
        assertEquals("续费学员：1", text(a, R.id.statistics_continueView));
        // The amount is prefixed with a yen sign and a space.
        assertEquals("\u00a5 500", text(a, R.id.statistics_moneyView));
        assertEquals("2", text(a, R.id.statistics_classNumView));

        // Without campuses the screen has none to report on, so it shows the retry layout.
        store.campuses.clear();
        StaticsActivity none = Robolectric.buildActivity(StaticsActivity.class).setup().get();
        waitUntil(() -> none.findViewById(R.id.statistics_retryLayout).getVisibility() == View.VISIBLE);
        assertEquals("没有获取到校区数据", latestToast());
    }

    @Test
    public void globalSearchFindsCoachesAndAsksToJoin() throws Exception {
        String student = store.addUser("13977770000", "pw", 1).uid;
        UserUtils.setUid(context, student);
        PrefUtils.setRole(context, 1);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = a.findViewById(R.id.search_searchListView);
        a.findViewById(R.id.search_searchBtn).performClick();
        // The condition is already true, so this returns at once and the empty search is checked
        // straight away.
        waitUntil(() -> true);
        assertEquals(0, results.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.search_searchView)).setText("教练");
        a.findViewById(R.id.search_searchBtn).performClick();
        waitUntil(() -> results.getAdapter().getCount() == 2);
        assertEquals(2, results.getAdapter().getCount());
        View coach = results.getAdapter().getView(1, null, results);
        assertEquals("赵教练", ((TextView) coach.findViewById(R.id.item_search_coach_nameView)).getText().toString());
        // The join button on a coach row sends the request with that coach's id.
        coach.findViewById(R.id.item_search_coach_joinCoachView).performClick();
        waitUntil(() -> store.crm.coachJoins.size() == 1);
        assertEquals("3", store.crm.coachJoins.get(0).get("coachID"));
        // 学员行: 有剩余课时就显示课时
        ((EditText) a.findViewById(R.id.search_searchView)).setText("孙小丽");
        a.findViewById(R.id.search_searchBtn).performClick();
        waitUntil(() -> results.getAdapter().getCount() == 1);
        View found = results.getAdapter().getView(0, null, results);
        assertEquals("剩余课时：10", ((TextView) found.findViewById(R.id.item_search_student_leftTimeView)).getText().toString());
    }

    @Test
    public void dropByNoteIsSavedForTheStudent() throws Exception {
        DropByStudent a = Robolectric.buildActivity(DropByStudent.class,
                new Intent(context, DropByStudent.class).putExtra("uid", "11")).setup().get();
        a.findViewById(R.id.dropby_commit).performClick();
        assertEquals("请输入内容再点击提交", latestToast());
        ((EditText) a.findViewById(R.id.dropby_edit)).setText("今天表现很好");
        a.findViewById(R.id.dropby_commit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("提交成功", latestToast());
        assertEquals("今天表现很好", store.crm.phaseInfos.get(0).get("msg"));
        assertEquals("11", store.crm.phaseInfos.get(0).get("studentID"));
        assertEquals(manager, store.crm.phaseInfos.get(0).get("uid"));
    }

    @Test
    public void cardStudentsAreFoundAddedAndRemoved() throws Exception {
        Classes.Course k = new Classes.Course();
        k.id = "k1";
        k.classID = "1";
        k.time = today() + " 09:00";
        store.classes.courses.add(k);
        Classes.Card card = new Classes.Card();
        card.uid = "14";
        card.name = "十次卡";
        store.classes.cards.add(card);
        SearchOne4AllStudentsActivity a = Robolectric.buildActivity(SearchOne4AllStudentsActivity.class,
                new Intent(context, SearchOne4AllStudentsActivity.class).putExtra(SearchOne4AllStudentsActivity.courseIdKey, "k1")
                        .putExtra(SearchOne4AllStudentsActivity.alreadyAddedStuListKey, new java.util.ArrayList<>())).setup().get();
        ListView found = a.findViewById(R.id.search_one_for_all_student_searchResultList);
        ((EditText) a.findViewById(R.id.search_one_for_all_student_editText)).setText("孙");
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("孙小丽", ((TextView) row.findViewById(R.id.item_one4all_student_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.item_one4all_student_left)).getText().toString().contains("十次卡"));
        row.findViewById(R.id.item_one4all_student_addBtn).performClick();
        // getOrDefault keeps the poll from failing before k1 has an entry.
        waitUntil(() -> store.crm.cardStudents.getOrDefault("k1", new java.util.ArrayList<>()).contains("14"));
        assertEquals(java.util.Arrays.asList("14"), store.crm.cardStudents.get("k1"));
        ListView selected = a.findViewById(R.id.search_one_for_all_student_selectList);
        waitUntil(() -> selected.getAdapter().getCount() == 1);
        // The row in the selected list uses the same button id, and here it removes the student.
        selected.getAdapter().getView(0, null, selected).findViewById(R.id.item_one4all_student_addBtn).performClick();
        waitUntil(() -> store.crm.cardStudents.get("k1").isEmpty());
        assertTrue(store.crm.cardStudents.get("k1").isEmpty());
    }

    @Test
    public void profileCompletionSavesTheNameOrAsksForSports() throws Exception {
        String student = store.addUser("13966660000", "pw", 1).uid;
        UserUtils.setUid(context, student);
        MoreInfoAddStudentActivity s = Robolectric.buildActivity(MoreInfoAddStudentActivity.class).setup().get();
        s.findViewById(R.id.more_info_add_student_nameLayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_info_dialog_editText)).setText("孙小美");
        d.findViewById(R.id.edit_info_dialog_okBtn).performClick();
        s.findViewById(R.id.more_info_add_student_okBtn).performClick();
        assertEquals("LauncherActivity", nextScreen(s));
        assertEquals("孙小美", store.user(student).name);

        String coach = store.addUser("13966660001", "pw", 3).uid;
        UserUtils.setUid(context, coach);
        MoreInfoAddCoachActivity c = Robolectric.buildActivity(MoreInfoAddCoachActivity.class).setup().get();
        c.findViewById(R.id.more_info_add_coach_okBtn).performClick();
        assertEquals("请选择运动项目后再继续", latestToast());
        c.findViewById(R.id.more_info_add_coach_sportsLayout).performClick();
        Intent pickSports = shadowOf(c).getNextStartedActivity();
        assertEquals(SportsSelectActivity.class.getName(), pickSports.getComponent().getClassName());
        java.util.HashMap<String, Object> football = new java.util.HashMap<>();
        football.put("id", "10");
        football.put("name", "足球");
        // Delivers the picker's result as the sports screen would, with one sport map holding id
        // and name.
        shadowOf(c).receiveResult(pickSports, Activity.RESULT_OK,
                new Intent().putExtra("sports", new java.util.ArrayList<>(java.util.Arrays.asList(football))));
        c.findViewById(R.id.more_info_add_coach_okBtn).performClick();
        assertEquals("LauncherActivity", nextScreen(c));
        // Only the sport ids are stored for the user.
        assertEquals(java.util.Arrays.asList("10"), store.user(coach).sports);
    }

    @Test
    public void studentFollowRecordsAreKeptUnderTheStudent() throws Exception {
        FollowStuRecordActivity a = Robolectric.buildActivity(FollowStuRecordActivity.class,
                new Intent(context, FollowStuRecordActivity.class).putExtra("id", "11")).setup().get();
        RecyclerView list = a.findViewById(R.id.client_details_follow_recyclerView);
        // The screen's first request makes the client record for uid 11 exist before the add
        // button is used.
        waitUntil(() -> store.crm.client("11") != null);
        a.findViewById(R.id.client_details_follow_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_info_dialog_editText)).setText("家长来电");
        d.findViewById(R.id.edit_info_dialog_okBtn).performClick();
        waitCount(() -> count(list), 1);
        assertEquals("家长来电", rowText(list, 0, R.id.item_follow_info_contentView));
        assertEquals("张小明", store.crm.client("11").name);
        assertEquals("8", store.crm.client("11").stage);
    }
}
