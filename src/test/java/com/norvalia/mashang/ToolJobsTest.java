/*
 * Robolectric tests of the tools screens reached from MainActivity's home tool button, and of the
 * app's WeChat and push broadcast receivers. tools() and cart() walk from a started app to the
 * tools screen and on to the quote cart. record() fills and submits the cart's own form, and
 * rows() reads every row back as "total quantity" text. The cart tests check row totals and the
 * sum of the selected rows. The calculator test hands the calculator's result back to the cart
 * itself, and the receiver tests send a broadcast and then idle the main looper.
 */
package com.norvalia.mashang;

import static com.norvalia.mashang.WalletJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import home.ToolCalculatorActivity;
import home.ToolInfoActivity;
import utils.SpUtil;

/** The tools (home → 工具): the quote cart, its calculator and my card; and the WeChat and push receivers. */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    @Test
    public void quoteCartAddsRecordsAndTotalsTheChosenOnes() throws Exception {
        Activity cart = cart(Harness.startApp());
        // Two records: 2 x 28.5 gives a row total of 57.0, and 3 x 95 gives 285.0, the totals
        // expected below.
        record(cart, "2", "28.5");
        record(cart, "3", "95");
        ListView rows = cart.findViewById(R.id.record_lv);
        assertEquals(List.of("材料总价：57.0 x2", "材料总价：285.0 x3"), rows(rows));
        Harness.later(100);
        assertEquals(2, rows.getChildCount()); // both rows laid out, not squeezed out by the form below
        TextView total = cart.findViewById(R.id.cart_money_tv);
        // Tapping the second row (index 1) selects only it, so the sum is its 285.0.
        Harness.tapRow(rows, 1);
        assertEquals("￥285.0", total.getText().toString());
        // Selecting all adds both rows: 57.0 + 285.0 = 342.0.
        Harness.tap(cart.findViewById(R.id.cart_all_check_tv)); // 全选
        assertEquals("￥342.0", total.getText().toString());
        // A second tap on the same control clears every selection, so the sum drops to 0.0.
        Harness.tap(cart.findViewById(R.id.cart_all_check_tv)); // none
        assertEquals("￥0.0", total.getText().toString());
    }

    @Test
    public void aRecordNeedsQuantityAndPrice() throws Exception {
        Activity cart = cart(Harness.startApp());
        // Clearing earlier toasts makes the latest toast the one this empty-quantity record
        // raises.
        ShadowToast.reset();
        record(cart, "", "28.5");
        assertEquals("数量和单价不能为空", ShadowToast.getTextOfLatestToast());
        // The refused record adds no row; rows() also gives an empty list while the list has no
        // adapter.
        assertEquals(0, rows(cart.findViewById(R.id.record_lv)).size());
    }

    @Test
    public void calculatorPricesAMaterialIntoTheCart() throws Exception {
        Activity cart = cart(Harness.startApp());
        Harness.tap(cart.findViewById(R.id.record_add_tv));
        // The request is read before Harness.next takes the calculator, because the test hands the
        // calculator's result back to the cart itself with receiveResult further down.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(cart).peekNextStartedActivityForResult();
        Activity calc = Harness.next(cart);
        assertTrue(calc instanceof ToolCalculatorActivity);
        Spinner provider = calc.findViewById(R.id.tool_sp3);
        // The provider spinner gets its adapter only later, so the test waits before choosing
        // entry 1.
        Harness.waitFor("the providers", () -> provider.getAdapter() != null);
        provider.setSelection(1); // 水泥 / P.O42.5普通硅酸盐水泥 / 华新水泥
        TextView unit = calc.findViewById(R.id.tool_price_tv);
        // Waiting for the unit price makes sure the computed price is based on 27.80.
        Harness.waitFor("the unit price", () -> "27.80".contentEquals(unit.getText()));
        Harness.type(calc, R.id.tool_num_tv, "10");
        Harness.tap(calc.findViewById(R.id.tool_cal_btn));
        TextView price = calc.findViewById(R.id.tool_endprice_tv);
        // 27.80 x 10 = 278.00, shown with two decimals by the calculator.
        Harness.waitFor("the price", () -> "278.00".contentEquals(price.getText()));
        Harness.tap(calc.findViewById(R.id.tool_add_tv)); // 加入
        assertTrue(calc.isFinishing());
        Shadows.shadowOf(cart).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(calc).getResultIntent());
        ListView rows = cart.findViewById(R.id.record_lv);
        // The row keeps the calculator's two-decimal text "278.00", while rows typed into the
        // cart's own form show one decimal, such as "57.0".
        assertEquals(List.of("材料总价：278.00 x10"), rows(rows));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("供应商：华新水泥", ((TextView) row.findViewById(R.id.record_provider_tv)).getText().toString());
        Harness.tapRow(rows, 0);
        // Selecting the only row makes the sum its total, shown here as 278.0.
        assertEquals("￥278.0", ((TextView) cart.findViewById(R.id.cart_money_tv)).getText().toString());
    }

    @Test
    public void myCardShowsTheCertifiedUser() throws Exception {
        // The backend is set up before the user signs up and is certified, so the card screen has
        // a certified user to show.
        Harness.backend();
        Harness.signUp("13900081400", "abc123");
        Harness.certify("1");
        Activity tools = tools(Harness.startApp());
        Harness.tap(tools.findViewById(R.id.tool_card_ll));
        Activity card = Harness.next(tools);
        assertTrue(card instanceof ToolInfoActivity);
        // The card's name arrives after a reply, so the test waits for it before reading the other
        // fields.
        Harness.waitFor("the card", () -> text(card, R.id.card_name_tv).equals("王师傅"));
        // The address is read from the backend's record of the signed-in user, keyed by the user
        // id SpUtil holds, instead of being written out.
        Object addr = Harness.backend().users.get(SpUtil.getUserMsg(card, "userid")).get("CustomAddress");
        assertEquals(addr + " 十年焊工", text(card, R.id.card_addr_tv) + " " + text(card, R.id.card_desc_tv));
    }

    @Test
    public void weChatsBroadcastRegistersTheApp() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Restricting the broadcast to the app's own package delivers it only to the app's
        // receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(refresh.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Idling the main looper runs the receiver before the assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // WXApiStandIn keeps the last id passed to registerApp, so this checks that the receiver
        // registered the app under that id.
        assertEquals("YOUR_WECHAT_APP_ID", WXApiStandIn.getRegisteredAppId());
    }

    @Test
    public void aPushMessageIsShown() throws Exception {
        Harness.backend();
        Harness.startApp();
        Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "新任务");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The toast text is "message : " followed by the KEY_MESSAGE extra and a newline.
        assertEquals("message : 新任务\n", ShadowToast.getTextOfLatestToast());
    }

    static Activity tools(MainActivity main) throws Exception {
        Harness.tap(main.findViewById(R.id.home_tool_btn));
        // Returns the activity the tap started, as Harness.next gives it.
        return Harness.next(main);
    }

    static Activity cart(MainActivity main) throws Exception {
        Activity tools = tools(main);
        Harness.tap(tools.findViewById(R.id.tool_cal_ll)); // 报价计算器
        // The cart is the activity started from the tools screen, two steps from MainActivity.
        return Harness.next(tools);
    }

    /** Adds a record of one's own: 水泥 P.O42.5, the quantity and the unit price. */
    static void record(Activity cart, String num, String price) {
        Harness.type(cart, R.id.tool_ed1, "水泥");
        Harness.type(cart, R.id.tool_ed2, "P.O42.5");
        Harness.type(cart, R.id.tool_num_tv, num);
        Harness.type(cart, R.id.tool_ed4, price);
        // An empty num or price makes the cart refuse the record, as aRecordNeedsQuantityAndPrice
        // checks.
        Harness.tap(cart.findViewById(R.id.tool_add_tv));
    }

    /** Each row's total and quantity. */
    static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked on each pass, so a list without one yields an empty list instead
        // of failing.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // Each row is drawn fresh from the adapter with no recycled view, so rows that are not
            // laid out are read too.
            View row = lv.getAdapter().getView(i, null, lv);
            // The two texts are joined with one space, so "材料总价：57.0" and "x2" give "材料总价：57.0
            // x2".
            rows.add(((TextView) row.findViewById(R.id.record_price_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.record_num_tv)).getText());
        }
        return rows;
    }
}
