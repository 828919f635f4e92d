/*
 * Follows a CRM client from becoming 正式 in the client details through to a class place and a
 * purchase. A manager (role 2) is added to the stub store and logged in, and a client at stage "1"
 * is seeded. In the details screen, the stage popup, one confirm for the change and a second to
 * accept the offer lead to SetClassActivity. There the pickers must go city, campus, project,
 * class, purchase type in that order, since a campus needs a city and a class needs a campus.
 * Sending the form puts the client's id among class 1's students and appends a card with the
 * lesson count and fee.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Classes;
import stubserver.Crm;
import stubserver.Store;

/** Assigning a client who became 正式 in the CRM client details to a class, with the purchase. */
public class CrmSetClassTest extends AppTestBase {


    /**
     * Accepts the newest dialog; this assumes it is an AlertDialog that is showing.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the view, then the item of the list-select dialog it opens. */
    private void pickOn(Activity a, int view, String item) throws InterruptedException {
        // The click opens a list-select dialog, which is then awaited until it shows and holds its
        // list view.
        a.findViewById(view).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is compared with equals, so the adapter's items must equal the given
            // display string; with no match the loop falls through to the error.
            if (list.getAdapter().getItem(i).equals(item)) {
                // The position is also passed as the row id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the list");
    }

    /** The next activity the given one starts, waiting for it. */
    private Intent started(Activity a) throws InterruptedException {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so the value found by the poll must be kept.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void formalClientIsPutInAClassWithACard() throws Exception {
        Store store = server.store();
        // The manager's uid becomes the logged-in user; role 2 is written to preferences as well.
        String manager = store.addUser("13811110000", "secret", 2).uid;
        UserUtils.setUid(context, manager);
        PrefUtils.setRole(context, 2);
        Crm.Client c = new Crm.Client();
        c.id = "100";
        c.name = "张三";
        c.stage = "1";
        c.phone = "13900000100";
        c.addTime = "2026-01-01 10:00";
        store.crm.clients.add(c);

        // client details: stage -> 正式, confirm, then accept the offer to assign a class
        CrmClientInfoActivity info = Robolectric.buildActivity(CrmClientInfoActivity.class,
                new Intent(context, CrmClientInfoActivity.class).putExtra(CrmClientInfoActivity.EXTRA_ID, c.id)).setup().get();
        waitUntil(() -> ((TextView) info.findViewById(R.id.client_details_nameView)).getText().toString().equals("张三"));
        // The level view opens a popup listing the stages, and its formal entry asks for
        // confirmation.
        info.findViewById(R.id.client_details_levelView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.level_select_pop_window_formal).performClick();
        confirm();
        // Once the server accepts the change, the level view reads 转正, and the screen then offers
        // to assign a class.
        waitUntil(() -> ((TextView) info.findViewById(R.id.client_details_levelView)).getText().toString().equals("转正"));
        // Accepting that offer starts the class assignment screen for this client.
        confirm();
        Intent setClass = started(info);
        assertEquals(SetClassActivity.class.getName(), setClass.getComponent().getClassName());

        SetClassActivity a = Robolectric.buildActivity(SetClassActivity.class, setClass).setup().get();
        // nothing picked: campus and class ask for what comes first
        a.findViewById(R.id.add_new_stu_school).performClick();
        assertEquals("请选择城市", latestToast());
        a.findViewById(R.id.add_new_stu_classNameView).performClick();
        assertEquals("请先选择校区", latestToast());

        pickOn(a, R.id.add_new_stu_cityView, "北京");
        pickOn(a, R.id.add_new_stu_school, "朝阳校区");
        pickOn(a, R.id.add_new_stu_projView, "足球");
        pickOn(a, R.id.add_new_stu_classNameView, "足球初级班");
        // Picking a purchase type starts the purchase-detail screen instead of only filling the
        // field.
        pickOn(a, R.id.add_new_stu_purchaseView, "按课时");
        Intent purchase = started(a);
        assertEquals(AddStuSelectPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        AddStuSelectPurchaseActivity p = Robolectric.buildActivity(AddStuSelectPurchaseActivity.class, purchase).setup().get();
        ((EditText) p.findViewById(R.id.select_purchase_teachTimeView)).setText("24");
        p.findViewById(R.id.header_rightTextBtn).performClick();
        // The purchase screen finishes at once on its confirm, handing its values back without a
        // server call.
        assertTrue(p.isFinishing());
        ((EditText) a.findViewById(R.id.add_new_stu_feeView)).setText("2400");
        ((EditText) a.findViewById(R.id.add_new_stu_noteView)).setText("转正");
        a.findViewById(R.id.header_rightTextBtn).performClick();
        waitUntil(a::isFinishing);
        assertEquals("分班成功", latestToast());

        assertTrue(store.clazz("1").students.contains(c.id));
        // The new card is the last one appended to the store's card list.
        Classes.Card card = store.classes.cards.get(store.classes.cards.size() - 1);
        assertEquals(c.id, card.uid);
        assertEquals("足球初级班", card.name);
        // The card keeps the lesson count as a number and the fee as the text typed, so 24 lessons
        // and "2400".
        assertEquals(24, card.count);
        assertEquals("2400", card.fee);
    }
}
