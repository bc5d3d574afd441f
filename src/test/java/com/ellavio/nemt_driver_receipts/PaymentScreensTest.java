/*
 * Runs PaymentScreen and PaymentScreen_Detail against the dispatch-server replacement for cash,
 * cheque, prepaid and card payments. Each test checks the payment record and trip status the
 * server stored, the toasts, and the next screen started. A test opens a screen with the trip's
 * extras, fills fields through type, taps loginBtn, and waits on the main looper for the reply.
 * Card payments pass through AcceptSDKApiClient, which refuses cards unless
 * acceptCardsForTests(true) has been called; refuseCardsAgain resets that switch after each test
 * so it does not carry into the next.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellavio.nemt_driver_receipts.Activities.DropSingatureActivity;
import com.ellavio.nemt_driver_receipts.Activities.PaymentScreen;
import com.ellavio.nemt_driver_receipts.Activities.PaymentScreen_Detail;
import com.ellavio.nemt_driver_receipts.Activities.PaymentScreen_DetailDrop;
import com.ellavio.nemt_driver_receipts.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

import net.authorize.acceptsdk.AcceptSDKApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PaymentScreensTest extends AppTestBase {

    @After
    public void refuseCardsAgain() {
        AcceptSDKApiClient.acceptCardsForTests(false);
    }

    /** Opens a payment screen for the trip, with the extras SchedualDetailActivity puts. */
    private <T extends Activity> T pay(Class<T> screen, String tdid) throws Exception {
        // pick also stores the trip in CallDetailSingleton; each extra is one of the trip's
        // strings, or "" when the server's trip lacks the key.
        SchedualObjectDataModel trip = pick(tdid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("mod", trip.mod).putExtra("legcharges", trip.legcharges)
                .putExtra("combine_legs_charges", trip.combine_legs_charges);
        T activity = open(screen, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // Clears the field, then appends one character at a time, so text watchers see each
        // keystroke as they would during typing; the grouping test depends on this.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Picks Credit Card on the spinner and fills in a valid card and the tip. */
    private static void enterCard(Activity a, String tip) {
        ((Spinner) a.findViewById(R.id.spinnerr)).setSelection(2);
        // Lets the spinner's selection callback run, which shows the card fields checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_details_relative_layout).getVisibility());
        // A 16-digit test number, expiry 12/30 and CVV 123; its last four digits, 1111, come back
        // in the payment record.
        type(a, R.id.card_number_view, "4111111111111111");
        type(a, R.id.date_month_view, "12");
        type(a, R.id.date_year_view, "30");
        type(a, R.id.security_code_view, "123");
        type(a, R.id.ed_tip, tip);
    }

    private JSONObject payment(String tdid) {
        // Null when the server holds no payment for the trip, which the refused cases assert.
        return server.trip(tdid).optJSONObject("payment");
    }

    @Test
    public void cashIsPaidThenTheTripDropped() throws Exception {
        PaymentScreen a = pay(PaymentScreen.class, "104");
        assertEquals("Cash", ((Spinner) a.findViewById(R.id.spinnerr)).getSelectedItem());
        // Cash needs no further field, so one tap posts it; the server then records cash, an
        // amount of 60 (the combined charges), paid 1 and status 4.
        a.findViewById(R.id.loginBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("Payment Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("cash", payment("104").getString("mod"));
        assertEquals("60", payment("104").getString("amount"));
        assertEquals("1", state("104", "paid"));
        assertEquals("4", state("104", "status"));
    }

    @Test
    public void chequeNeedsItsNumber() throws Exception {
        PaymentScreen a = pay(PaymentScreen.class, "106");
        assertEquals("Cheque", ((Spinner) a.findViewById(R.id.spinnerr)).getSelectedItem());
        a.findViewById(R.id.loginBtn).performClick();
        // The missing cheque number is caught before any request, so the toast is there at once
        // and no payment exists.
        assertEquals("Please enter all the fields", ShadowToast.getTextOfLatestToast());
        assertNull(payment("106"));

        type(a, R.id.checkNoET, "5521");
        a.findViewById(R.id.loginBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("cheque", payment("106").getString("mod"));
        assertEquals("5521", payment("106").getString("checknumber"));
        assertEquals("4", state("106", "status"));
    }

    @Test
    public void prepaidIsPostedAtOnce() throws Exception {
        // No tap is needed: a prepaid trip is posted as soon as the screen opens, with an amount
        // of 70.
        PaymentScreen a = pay(PaymentScreen.class, "108");
        waitFor(a::isFinishing);
        assertEquals("prepaid", payment("108").getString("mod"));
        assertEquals("70", payment("108").getString("amount"));
        assertEquals("4", state("108", "status"));
    }

    @Test
    public void refusedPaymentShowsTheServersReason() throws Exception {
        PaymentScreen a = pay(PaymentScreen.class, "201");
        a.findViewById(R.id.loginBtn).performClick();
        // Trip 201 is not assigned to driver D100; the server's refusal text is shown as is, and
        // the screen stays open.
        waitFor(() -> "Trip 201 is not assigned to this driver.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(payment("201"));
    }

    @Test
    public void cardRefusedByTheGateway() throws Exception {
        PaymentScreen a = pay(PaymentScreen.class, "102");
        enterCard(a, "10");
        a.findViewById(R.id.loginBtn).performClick();
        // Without acceptCardsForTests(true), the card client refuses with code E_STANDIN_REFUSED
        // before anything reaches the server.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Code: E_STANDIN_REFUSED\nMessage: "));
        assertFalse(a.isFinishing());
        assertNull(payment("102"));
    }

    @Test
    public void cardPaymentAtTheDropOpensTheDropSignature() throws Exception {
        AcceptSDKApiClient.acceptCardsForTests(true);
        PaymentScreen a = pay(PaymentScreen.class, "102");
        enterCard(a, "10");
        a.findViewById(R.id.loginBtn).performClick();
        waitFor(a::isFinishing);
        JSONObject payment = payment("102");
        assertEquals("creditcard_app", payment.getString("mod"));
        // With a tip of 10 the charged total is 61.80, while the same trip with a tip of 0 comes
        // to 51.50 in detailCardPaymentOpensItsDropScreen, so the tip is part of the amount.
        assertEquals("61.80", payment.getString("amount"));
        assertEquals("10", payment.getString("tip_amount"));
        assertEquals("1111", payment.getString("cardlast4"));
        assertTrue(payment.getString("token").startsWith("tok_"));
        Intent sign = shadowOf(a).getNextStartedActivity();
        assertEquals(DropSingatureActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("61.80", sign.getStringExtra("SendToalAmountvalue"));
        assertEquals("10", sign.getStringExtra("Str_tip"));
        assertEquals("102", sign.getStringExtra("TripId"));
        // The trip is not dropped here: its status is 5, and DropSingatureActivity sets 4 once the
        // payer has signed.
        assertEquals("5", state("102", "status"));
    }

    @Test
    public void invalidCardFormShowsTheFieldsError() throws Exception {
        PaymentScreen a = pay(PaymentScreen.class, "102");
        enterCard(a, "");
        // Each row holds the field expected to carry the error, the card number, month and CVV,
        // and the error text: a partial number, month 13, a one-digit month and a two-digit CVV.
        String[][] cases = {
                {"card", "4111 1111", "12", "123", a.getString(R.string.invalid_card_number)},
                {"month", "4111111111111111", "13", "123", a.getString(R.string.invalid_month)},
                {"month", "4111111111111111", "1", "123", a.getString(R.string.two_digit_month)},
                {"cvv", "4111111111111111", "12", "12", a.getString(R.string.invalid_cvv)}};
        for (String[] c : cases) {
            type(a, R.id.card_number_view, c[1]);
            type(a, R.id.date_month_view, c[2]);
            type(a, R.id.security_code_view, c[3]);
            a.findViewById(R.id.loginBtn).performClick();
            int field = c[0].equals("card") ? R.id.card_number_view : c[0].equals("month") ? R.id.date_month_view : R.id.security_code_view;
            // Each error is cleared after its check, so the next row reads only the error its own
            // tap set.
            assertEquals(c[4], ((EditText) a.findViewById(field)).getError().toString());
            ((EditText) a.findViewById(field)).setError(null);
        }
        // With the CVV empty, the screen reports the empty form as a toast instead of a field
        // error.
        type(a, R.id.security_code_view, "");
        a.findViewById(R.id.loginBtn).performClick();
        assertEquals("Empty fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardNumberIsGroupedAsTypedAndBackspacesPastTheSpace() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {PaymentScreen.class, PaymentScreen_Detail.class}) {
            Activity a = pay(screen, "102");
            EditText field = a.findViewById(R.id.card_number_view);
            type(a, R.id.card_number_view, "4111111111111111");
            assertEquals("4111 1111 1111 1111", field.getText().toString());
            // 12345 is grouped as "1234 5". With the cursor at 5, just after the space, two
            // backspaces remove the space and the 4, leaving 1235, which has too few digits to be
            // grouped.
            type(a, R.id.card_number_view, "12345");
            field.setSelection(5);
            for (int i = 0; i < 2; i++) {
                int at = field.getSelectionStart();
                field.getText().delete(at - 1, at);
            }
            assertEquals("1235", field.getText().toString());
        }
    }

    @Test
    public void showPreviewsTheCardTotalOnBothScreens() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {PaymentScreen.class, PaymentScreen_Detail.class}) {
            Activity a = pay(screen, "102");
            enterCard(a, "10");
            a.findViewById(R.id.btn_show).performClick();
            // The preview shows the same $ 61.80 that the card payment for trip 102 with a tip of
            // 10 charges.
            assertEquals("$ 61.80", ((TextView) a.findViewById(R.id.tv_totalshow)).getText().toString());
        }
    }

    @Test
    public void detailCashPaymentOnlyCloses() throws Exception {
        PaymentScreen_Detail a = pay(PaymentScreen_Detail.class, "102");
        a.findViewById(R.id.loginBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("Payment Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("cash", payment("102").getString("mod"));
        // The status read back is 5, not the 4 that PaymentScreen's cash payment stores.
        assertEquals("5", state("102", "status"));
    }

    @Test
    public void detailCardPaymentOpensItsDropScreen() throws Exception {
        AcceptSDKApiClient.acceptCardsForTests(true);
        PaymentScreen_Detail a = pay(PaymentScreen_Detail.class, "102");
        // A tip of just "." is refused with a toast and nothing is posted; a tip of 0 is then
        // accepted.
        enterCard(a, ".");
        a.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "Please enter a valid tip".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(payment("102"));
        type(a, R.id.ed_tip, "0");
        a.findViewById(R.id.loginBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("51.50", payment("102").getString("amount"));
        Intent sign = shadowOf(a).getNextStartedActivity();
        // PaymentScreen_DetailDrop closes after the signature without posting a trip status.
        assertEquals(PaymentScreen_DetailDrop.class.getName(), sign.getComponent().getClassName());
        assertEquals("51.50", sign.getStringExtra("SendToalAmountvalue"));
    }
}
