/*
 * Runs the points and shop screens against the stub server's points data, then checks both the
 * screen text and the resulting balances, stock and statuses. The @Before method resets users,
 * classes and points, so each test starts from one manager, two students in one class, two goods
 * and two point types, one adding and one deducting. Tests log a user in through the stored uid
 * and role, open screens with open, and wait for asynchronous loads with waitUntil. Recycler rows
 * are read in rowText after a forced layout, and dialogs and toasts are handled by clickDialog,
 * pickFromList and toast, each of which waits for a new one.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Points;
import stubserver.Store;

public class PointsShopTest extends AppTestBase {

    private Store store;
    /**
     * The same object is set as the store's points data, so edits here change what the server
     * serves and assertions read the server's results.
     */
    private Points.Data points;
    private String manager, amy, bob;

    @Before
    public void club() {
        store = server.store();
        // Clearing users and classes drops anything stored before, so uids and list counts depend
        // only on this fixture.
        store.users.clear();
        store.clazzes.clear();
        points = store.points = new Points.Data();
        manager = user("13800000001", 3, "王教练");
        amy = user("13800000002", 1, "小美");
        bob = user("13800000003", 1, "小波");
        Store.Clazz c = new Store.Clazz();
        c.id = "c1";
        c.name = "周六篮球班";
        // Only the two students are in the class; the manager is not added to it.
        c.students.add(amy);
        c.students.add(bob);
        store.clazzes.add(c);
        // g1 costs 200 points with 5 in stock, and g2 costs 50 points with 1 in stock; these
        // numbers feed the balance and stock checks below.
        good("g1", "篮球", 200, 5);
        good("g2", "护腕", 50, 1);
        // t1 adds 30 points and t2 deducts 10, which produce the plus-30 and minus-10 labels in
        // the handling test.
        type("t1", "上课表现好", 30, true);
        type("t2", "迟到", 10, false);
    }

    private String user(String phone, int role, String name) {
        Store.User u = store.addUser(phone, "pw", role);
        u.name = name;
        return u.uid;
    }

    private void good(String id, String name, int price, int num) {
        Points.Good g = new Points.Good();
        g.id = id;
        g.name = name;
        g.points = price;
        g.num = num;
        g.price = "99";
        g.introduces = name + "介绍";
        points.goods.add(g);
    }

    private void type(String id, String name, int addpo, boolean add) {
        Points.PointType t = new Points.PointType();
        t.id = id;
        t.name = name;
        t.points = addpo;
        t.add = add;
        points.types.add(t);
    }

    private void logIn(String uid) {
        UserUtils.setUid(context, uid);
        // The role is taken from the stored user, so the screens see the role the fixture gave.
        PrefUtils.setRole(context, store.user(uid).role);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Without a given intent, a bare one for the screen is built.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(context, screen) : intent).setup().get();
    }

    /** The rows the recycler shows (laid out), each as the text of the given view id. */
    private String rowText(RecyclerView rv, int row, int id) {
        // A recycler that has not been measured and laid out has no view holders, so this forces a
        // 1080 by 5000 layout, tall enough for the few rows here, before looking one up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // Data row i sits after the XRecyclerView's head views, so its adapter position is head +
        // row.
        int head = ((XRecyclerView) rv).getHeadViewCount();
        return ((TextView) rv.findViewHolderForAdapterPosition(head + row).itemView.findViewById(id)).getText().toString();
    }

    private int rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Counts data items only, without head or footer views.
        return ((BaseRecyclerAdapter.XAdapter) rv.getAdapter()).getDataCount();
    }


    /**
     * The dialog answered last; clickDialog waits for a different one, so two dialogs in a row are
     * answered in turn instead of pressing the first one twice.
     */
    private Dialog lastClicked;

    /** Clicks a button of the next alert dialog shown. */
    private void clickDialog(int which) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != lastClicked);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        lastClicked = d;
        d.getButton(which).performClick();
        // Idling runs what the click posted, such as a request or the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (plain or the screens' own toast view), waiting for one. */
    private String toast() throws InterruptedException {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        Toast t = ShadowToast.getLatestToast();
        // With no toast shown, the result is null, which fails the caller's equality check.
        if (t == null) return null;
        // Screens that use their own toast layout show the text in toast_tipsView rather than as
        // the standard toast text.
        String text = t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) t.getView().findViewById(R.id.toast_tipsView)).getText().toString();
        // Resetting makes the next call wait for a new toast.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void managerSeesGoodsAndOpensDetailsRankAndRecords() throws Exception {
        logIn(manager);
        ManagerScoreManageActivity a = open(ManagerScoreManageActivity.class, null);
        // The fixture's two goods give two rows.
        waitUntil(() -> rows(a, R.id.score_manage_recyclerView) == 2);
        RecyclerView rv = a.findViewById(R.id.score_manage_recyclerView);
        assertEquals("篮球", rowText(rv, 0, R.id.item_good_nameView));
        assertEquals("积分：200", rowText(rv, 0, R.id.item_good_scoreView));
        // Row 1 is g2, with stock 1.
        assertEquals("库存：1", rowText(rv, 1, R.id.item_good_leftView));
        // Clicking data row 0 starts the details screen for a result, carrying g1's id.
        rv.findViewHolderForAdapterPosition(((XRecyclerView) rv).getHeadViewCount()).itemView.performClick();
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(StudentGoodDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g1", details.getStringExtra(StudentGoodDetailsActivity.GOOD_ID));
        a.findViewById(R.id.score_manage_rankView).performClick();
        assertEquals("StudentScoreRankActivity", nextScreen(a));
        a.findViewById(R.id.score_manage_history).performClick();
        assertEquals("ScoreExchangeRecordActivity", nextScreen(a));
    }

    @Test
    public void studentExchangesAGoodAndTheBalanceFalls() throws Exception {
        logIn(amy);
        // The balance is set before opening, so the first load shows 300.
        points.balances.put(amy, 300);
        StudentScoreManageActivity shop = open(StudentScoreManageActivity.class, null);
        waitUntil(() -> rows(shop, R.id.score_manage_recyclerView) == 2);
        assertEquals("积分 300", text(shop, R.id.score_manage_rankView));
        RecyclerView rv = shop.findViewById(R.id.score_manage_recyclerView);
        assertEquals("所需积分：200", rowText(rv, 0, R.id.item_good_scoreView));
        rv.findViewHolderForAdapterPosition(((XRecyclerView) rv).getHeadViewCount()).itemView.performClick();
        Intent intent = shadowOf(shop).getNextStartedActivityForResult().intent;

        StudentGoodDetailsActivity details = open(StudentGoodDetailsActivity.class, intent);
        waitUntil(() -> text(details, R.id.student_good_details_nameView).equals("篮球"));
        assertEquals("200", text(details, R.id.student_good_details_scoreView));
        // Buying shows a confirm dialog and, after the exchange, a second dialog whose positive
        // button continues; the details screen then sets RESULT_OK.
        details.findViewById(R.id.student_good_details_buy).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE); // 确认兑换
        clickDialog(DialogInterface.BUTTON_POSITIVE); // 继续兑换商品
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Balance 300 - 200 = 100, and g1's stock 5 - 1 = 4.
        assertEquals(100, points.balance(amy));
        assertEquals(4, points.goods.get(0).num);
        // The result is handed back by hand, after which the shop shows the new balance of 100.
        shadowOf(shop).receiveResult(intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("积分 100", text(shop, R.id.score_manage_rankView));

        // 再换一次超出余额: 服务器拒绝, 余额不变
        StudentGoodDetailsActivity again = open(StudentGoodDetailsActivity.class, intent);
        waitUntil(() -> text(again, R.id.student_good_details_nameView).equals("篮球"));
        // A second buy needs 200 against 100; the server refuses, the balance stays 100 and only
        // the first exchange is recorded.
        again.findViewById(R.id.student_good_details_buy).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("积分不足，无法兑换", toast());
        assertEquals(100, points.balance(amy));
        assertEquals(1, points.exchanges.size());
    }

    private Points.Exchange exchange(String id, String uid, String goodId, int price) {
        Points.Exchange e = new Points.Exchange();
        e.id = id;
        e.uid = uid;
        e.goodId = goodId;
        e.points = price;
        // Each record's time is derived from its id, so records with different ids get different
        // times.
        e.time = "2026-12-0" + id + " 10:00";
        points.exchanges.add(e);
        return e;
    }

    /** Clicks the row of the list dialog shown. */
    private void pickFromList(int row) throws InterruptedException {
        // Waits for a dialog that holds the list view, since the dialog may appear only after a
        // load.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView);
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void managerAwardsAndDeductsPointsFromTheRanking() throws Exception {
        // With 100 against 50, the first student ranks first and the second student second.
        points.balances.put(amy, 100);
        points.balances.put(bob, 50);
        logIn(manager);
        StudentScoreRankActivity rank = open(StudentScoreRankActivity.class, null);
        waitUntil(() -> rows(rank, R.id.student_score_rank_recyclerView) == 2);
        RecyclerView rv = rank.findViewById(R.id.student_score_rank_recyclerView);
        assertEquals("小美", rowText(rv, 0, R.id.item_score_rank_name));
        assertEquals("50", rowText(rv, 1, R.id.item_score_rank_score));
        // Adapter position 1 is used as is; the handle screen then names the second-ranked
        // student, which confirms the row.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(rank).getNextStartedActivity();
        assertEquals(ScoreHandleActivity.class.getName(), intent.getComponent().getClassName());

        ScoreHandleActivity handle = open(ScoreHandleActivity.class, intent);
        assertEquals("学员：小波", text(handle, R.id.score_handle_name));
        handle.findViewById(R.id.score_handle_ok).performClick();
        // The description is checked before the type, so each missing field gives its own toast in
        // this order.
        assertEquals("请先输入说明内容", toast());
        ((EditText) handle.findViewById(R.id.score_handle_desc)).setText("积极发言");
        handle.findViewById(R.id.score_handle_ok).performClick();
        assertEquals("请先选择积分类型", toast());
        // Row 0 of the type list is t1, the adding type.
        pickFromList(0);
        assertEquals("上课表现好+30", text(handle, R.id.score_handle_type));
        handle.findViewById(R.id.score_handle_ok).performClick();
        assertEquals("操作成功", toast());
        // 50 + 30 = 80.
        assertEquals(80, points.balance(bob));
        // A successful change also starts this student's ledger screen, which is opened further
        // down.
        Intent flow = shadowOf(handle).getNextStartedActivity();
        assertEquals(SingleStudentScoreFlowActivity.class.getName(), flow.getComponent().getClassName());

        // The cut button switches to deducting; the type list offered after it yields t2 at row 0,
        // so the label reads minus 10 and the balance becomes 80 - 10 = 70.
        handle.findViewById(R.id.score_handle_cut).performClick();
        ((EditText) handle.findViewById(R.id.score_handle_desc)).setText("迟到十分钟");
        handle.findViewById(R.id.score_handle_type).performClick();
        pickFromList(0);
        assertEquals("迟到-10", text(handle, R.id.score_handle_type));
        handle.findViewById(R.id.score_handle_ok).performClick();
        assertEquals("操作成功", toast());
        assertEquals(70, points.balance(bob));

        // 账目: 新的在前
        SingleStudentScoreFlowActivity ledger = open(SingleStudentScoreFlowActivity.class, flow);
        // Two entries, newest first: row 0 is the deduction and row 1 is the award with its note.
        waitUntil(() -> rows(ledger, R.id.single_student_score_flow_recyclerView) == 2);
        RecyclerView lv = ledger.findViewById(R.id.single_student_score_flow_recyclerView);
        assertEquals("-10", rowText(lv, 0, R.id.item_score_flow_num));
        assertEquals("备注内容：积极发言", rowText(lv, 1, R.id.item_score_flow_msg));
        assertEquals("可用积分：70", text(ledger, R.id.single_student_score_flow_avaliable));
    }

    @Test
    public void studentSeesRankingLedgerAndOwnExchanges() throws Exception {
        // Two changes leave this student with 300 earned and 300 - 200 = 100 available; with the
        // other student at 150, she ranks second.
        points.change(amy, 300, true, "比赛获奖", "冠军");
        points.change(amy, 200, false, "兑换商品", "篮球");
        exchange("1", amy, "g1", 200);
        exchange("2", bob, "g2", 50);
        points.balances.put(bob, 150);
        logIn(amy);
        StudentScoreRankActivity rank = open(StudentScoreRankActivity.class, null);
        waitUntil(() -> rows(rank, R.id.student_score_rank_recyclerView) == 2);
        assertEquals("300", text(rank, R.id.student_score_rank_total));
        assertEquals("可用积分：100", text(rank, R.id.student_score_rank_avaliable));
        assertEquals("2", text(rank, R.id.student_score_rank_myposition));
        RecyclerView rv = rank.findViewById(R.id.student_score_rank_recyclerView);
        assertEquals("小波", rowText(rv, 0, R.id.item_score_rank_name));
        // For a student, clicking a rank row starts no screen.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(rank).getNextStartedActivity());
        rank.findViewById(R.id.student_score_rank_flow).performClick();
        Intent flow = shadowOf(rank).getNextStartedActivity();
        // The ledger button passes the viewer's own uid.
        assertEquals(amy, flow.getStringExtra(SingleStudentScoreFlowActivity.EXTRA_STUDENT_ID));
        SingleStudentScoreFlowActivity ledger = open(SingleStudentScoreFlowActivity.class, flow);
        waitUntil(() -> rows(ledger, R.id.single_student_score_flow_recyclerView) == 2);
        assertEquals("300", text(ledger, R.id.single_student_score_flow_all));

        StudentScoreManageActivity shop = open(StudentScoreManageActivity.class, null);
        shop.findViewById(R.id.score_manage_history).performClick();
        assertEquals("StudentScoreExchangeRecordActivity", nextScreen(shop));
        StudentScoreExchangeRecordActivity records = open(StudentScoreExchangeRecordActivity.class, null);
        // The student's exchange list holds only her own record of the two.
        waitUntil(() -> rows(records, R.id.score_exchange_record_recyclerView) == 1);
        RecyclerView ev = records.findViewById(R.id.score_exchange_record_recyclerView);
        assertEquals("篮球", rowText(ev, 0, R.id.item_score_exchange_name));
        assertEquals("未完成", rowText(ev, 0, R.id.item_score_exchange_statusView));
    }

    @Test
    public void managerCompletesAndCancelsExchanges() throws Exception {
        exchange("1", amy, "g1", 200);
        exchange("2", bob, "g2", 50);
        // g2 is out of stock, so cancelling its exchange can be seen returning the item.
        points.goods.get(1).num = 0;
        logIn(manager);
        ScoreExchangeRecordActivity a = open(ScoreExchangeRecordActivity.class, null);
        waitUntil(() -> rows(a, R.id.score_exchange_record_recyclerView) == 2);
        RecyclerView rv = a.findViewById(R.id.score_exchange_record_recyclerView);
        // Newest first: row 0 is the exchange of g2 and row 1 the exchange of g1.
        assertEquals("小波", rowText(rv, 0, R.id.item_score_exchange_user));
        assertEquals("周六篮球班", rowText(rv, 0, R.id.item_score_exchange_class));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_score_exchange_cancel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("操作成功", toast());
        assertEquals("已取消", rowText(rv, 0, R.id.item_score_exchange_statusView));
        // Cancelling refunds the 50 points to a balance never set in this test, and g2's stock
        // goes from 0 back to 1.
        assertEquals(50, points.balance(bob));
        assertEquals(1, points.goods.get(1).num);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_score_exchange_complete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("操作成功", toast());
        assertEquals("已完成", rowText(rv, 1, R.id.item_score_exchange_statusView));
        // Completing stores status "1" on the first exchange.
        assertEquals("1", points.exchanges.get(0).status);

        // 同一条在另一屏上已处理过: 服务器拒绝
        points.exchanges.get(0).status = "0";
        // The status is set back to "0" only while this screen loads, so the row still offers its
        // buttons; it is then set to "1" again, so the server sees the exchange as already
        // handled.
        ScoreExchangeRecordActivity stale = open(ScoreExchangeRecordActivity.class, null);
        waitUntil(() -> rows(stale, R.id.score_exchange_record_recyclerView) == 2);
        points.exchanges.get(0).status = "1";
        RecyclerView sv = stale.findViewById(R.id.score_exchange_record_recyclerView);
        // Called only for the layout it forces, so a view holder exists for row 1.
        rowText(sv, 1, R.id.item_score_exchange_name);
        sv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_score_exchange_cancel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("该兑换已处理", toast());
        // The refused cancel refunds nothing, so that balance, never set here, stays 0.
        assertEquals(0, points.balance(amy));
    }

    @Test
    public void shopListsGoodsAndManagerHandlesOrders() throws Exception {
        Points.ShopGood g = new Points.ShopGood();
        g.id = "s1";
        g.name = "运动水壶";
        g.price = "39";
        points.shopGoods.add(g);
        // Two orders for the one shop good; the first student's order is added first.
        for (String[] o : new String[][]{{"o1", amy}, {"o2", bob}}) {
            Points.ShopOrder order = new Points.ShopOrder();
            order.id = o[0];
            order.goodId = "s1";
            order.uid = o[1];
            order.time = "2026-12-01 09:00";
            points.shopOrders.add(order);
        }
        logIn(amy);
        ShopActivity studentShop = open(ShopActivity.class, null);
        waitUntil(() -> ((ListView) studentShop.findViewById(R.id.shop_listView)).getAdapter().getCount() == 1);
        // Students see the list but not the header button that leads to order handling.
        assertEquals(View.GONE, studentShop.findViewById(R.id.header_rightTextBtn).getVisibility());

        logIn(manager);
        ShopActivity shop = open(ShopActivity.class, null);
        ListView list = shop.findViewById(R.id.shop_listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Shop goods show their money price rather than points.
        assertEquals("39元", ((TextView) row.findViewById(R.id.item_good_scoreView)).getText().toString());
        shop.findViewById(R.id.header_rightTextBtn).performClick();
        assertEquals("ManageShopBuyRecordActivity", nextScreen(shop));

        ManageShopBuyRecordActivity orders = open(ManageShopBuyRecordActivity.class, null);
        waitUntil(() -> rows(orders, R.id.score_exchange_record_recyclerView) == 2);
        RecyclerView rv = orders.findViewById(R.id.score_exchange_record_recyclerView);
        // Newest first: row 0 is the second student's order.
        assertEquals("小波", rowText(rv, 0, R.id.item_manage_shop_buy_record_user));
        assertEquals("处理中", rowText(rv, 0, R.id.item_manage_shop_buy_record_statusView));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_manage_shop_buy_record_cancel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("操作成功", toast());
        assertEquals("已取消", rowText(rv, 0, R.id.item_manage_shop_buy_record_statusView));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_manage_shop_buy_record_complete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("操作成功", toast());
        // Cancelling that order stored "2", and completing the first student's order stored "1".
        assertEquals("2", points.shopOrders.get(1).status);
        assertEquals("1", points.shopOrders.get(0).status);
    }
}
