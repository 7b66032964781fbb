/*
 * Drives PayActivity for a logged-in account whose fee service sits in CacheUtils under KEY. It
 * then checks three things: the screen text, the orders that StandInServers.school() received and
 * the end date left in the cache. The intent carries no extras, so pay() must cache the service
 * before opening the screen. tearDown resets the static paid flag of AlipayClient, stops AppDriver
 * and clears the cache, so no test sees another's state. The tests cover an order that is created
 * but not paid, no order at all when the checkbox is unticked, and a paid renewal that moves the
 * period on by a year.
 */
package net.quatenex.szxy.zjcu.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.Date;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.FeeServiceUser;
import net.quatenex.szxy.zjcu.android.pay.api.AlipayClient;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** The annual renewal, opened by its intent for a user whose fee service is cached. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest
{
    /**
     * Cache key of the fee service; its tail matches the accountId "20001" that the created order
     * must carry.
     */
    private static final String KEY = "ordered.fee.service20001";

    @After
    public void tearDown()
    {
        // The flag is static, so a test that set it to true would otherwise leave later renewals
        // paid.
        AlipayClient.setPaidForTests(false);
        AppDriver.stop();
        CacheUtils.clearAll();
    }

    /** Logs wangfang in, caches her 10-yuan service (80% for a year) and opens the payment screen. */
    private Activity pay() throws Exception
    {
        AppDriver.login("wangfang", "Wang2024");
        FeeServiceUser service = new FeeServiceUser();
        service.setHasFeeService(true);
        service.setServiceId("s1");
        service.setServiceName("家校通");
        // Price 1000 shows on screen as "10元", so the price is held in hundredths of a yuan.
        service.setPrice(1000);
        // A discount of 0.8 is shown as "8.0折".
        service.setYearPayDiscount(0.8);
        // These start and end dates are shown as the current period; a paid renewal must move both
        // on by exactly one year.
        service.setStartTime(DateUtils.string2Date("2025-09-01", "yyyy-MM-dd"));
        service.setEndTime(DateUtils.string2Date("2026-08-31", "yyyy-MM-dd"));
        CacheUtils.setObjectToCache(KEY, service);
        return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
    }

    private static Map<String, JSONObject> orders()
    {
        // Every order the school server holds, each as the JSON it received; the map is read fresh
        // on each call.
        return StandInServers.school().getData().orders;
    }

    @Test
    public void renewalCreatesTheOrderButIsNotPaid() throws Exception
    {
        Activity pay = pay();
        String screen = AppDriver.screen(pay);
        // The charged ￥72.0 is the listed 90.0 at the 0.8 discount (90 × 0.8 = 72), and it is also
        // the preferentialPrice the order must carry. The screen text is passed as the assert
        // message so that a failure shows it.
        assertTrue(screen, screen.contains("“10元") && screen.contains("家校通”") && screen.contains("￥72.0\n") && screen.contains("90.0元（8.0折）\n")
                && screen.contains("包年时间为：2025-09-01至2026-08-31\n"));

        ((CheckBox) pay.findViewById(R.id.selectPayCheckBox)).setChecked(true);
        // With the paid flag left false the payment never completes, yet the order must already
        // have reached the server.
        pay.findViewById(R.id.btnConfirmPay).performClick();
        // waitFor polls the condition for up to 5000 ms and returns whether it became true.
        assertTrue(AppDriver.waitFor(() -> "续费失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, orders().size());
        JSONObject order = orders().values().iterator().next();
        assertEquals("20001", order.getString("accountId"));
        assertEquals("s1", order.getString("serviceId"));
        assertEquals("72.0", order.getString("preferentialPrice"));
        // Unpaid, the cached end date must stay where pay() put it.
        assertFalse(order.getBoolean("paid"));
        assertEquals("2026-08-31", DateUtils.date2String(((FeeServiceUser) CacheUtils.getObjectFromCache(KEY)).getEndTime(),
                "yyyy-MM-dd"));
    }

    @Test
    public void withoutTheBoxTickedNothingIsOrdered() throws Exception
    {
        Activity pay = pay();
        pay.findViewById(R.id.btnConfirmPay).performClick();
        // The unticked box is caught on the click itself, so the toast is already there without
        // waiting.
        assertEquals("请先勾选支付项目", ShadowToast.getTextOfLatestToast());
        // The condition is never true, so this just lets 500 ms pass, giving any background order
        // request time to arrive before checking that none did.
        AppDriver.waitFor(() -> false, 500);
        assertTrue(orders().isEmpty());
    }

    /** The dialog the payment shows once paid (the main screen left behind may show others). */
    private static AlertDialog paidDialog()
    {
        // Scans every dialog shown so far, not only the latest. String.valueOf turns a null
        // message into "null", so dialogs without a message are skipped rather than throwing.
        for (Dialog d : ShadowDialog.getShownDialogs())
        {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("您已订购包年成功"))
            {
                return (AlertDialog) d;
            }
        }
        // null until the success dialog shows; the waitFor loop polls on exactly this.
        return null;
    }

    @Test
    public void aPaidRenewalExtendsThePeriodByAYear() throws Exception
    {
        final Activity pay = pay();
        // Set after pay() and before the click, so only this renewal's payment reports success.
        AlipayClient.setPaidForTests(true);
        ((CheckBox) pay.findViewById(R.id.selectPayCheckBox)).setChecked(true);
        pay.findViewById(R.id.btnConfirmPay).performClick();
        // an earlier dialog of the main screen may be the latest: wait for the one the payment shows
        final AlertDialog[] paid = new AlertDialog[1];
        // A one-element array carries the found dialog out of the lambda, which may only capture
        // effectively final locals.
        assertTrue(AppDriver.waitFor(() -> (paid[0] = paidDialog()) != null, 10000));
        paid[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the dialog is confirmed, the period on screen must move on one year and the
        // checkbox must be cleared.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(pay).contains("包年时间为：2026-09-01至2027-08-31\n"), 5000));
        assertFalse(((CheckBox) pay.findViewById(R.id.selectPayCheckBox)).isChecked());
        // The renewal must also reach the cached service, not only the screen.
        FeeServiceUser cached = (FeeServiceUser) CacheUtils.getObjectFromCache(KEY);
        assertEquals("2027-08-31", DateUtils.date2String(cached.getEndTime(), "yyyy-MM-dd"));
    }
}
