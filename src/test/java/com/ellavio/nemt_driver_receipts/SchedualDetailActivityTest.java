/*
 * Robolectric tests of the trip detail screen: each test opens a trip and checks the texts,
 * checkboxes and button visibility the screen sets, or clicks a view and checks the intent it
 * starts, the toast it shows and the trip state recorded afterwards. The tests rely on pick
 * selecting the trip that the next built SchedualDetailActivity shows. So each fixture change made
 * through pick is followed by a new buildActivity().setup(), and the old instance is not asserted
 * again. Actions that reach the dispatch server run asynchronously, so their tests use waitFor
 * until the activity finishes or a toast appears.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellavio.nemt_driver_receipts.Activities.PaymentScreen_Detail;
import com.ellavio.nemt_driver_receipts.Activities.SchedualDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SchedualDetailActivityTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns VISIBLE, INVISIBLE or GONE; the tests tell INVISIBLE from GONE because a paid trip
     * and a picked-up trip hide the pay button in different ways.
     */
    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void showsEveryFieldOfTheTrip() throws Exception {
        // Trip 101 carries coordinates for both addresses. The expected strings are the screen's
        // formatted output, such as the ' Lbs' suffix, the '2 Men Team: ' prefix and '--' for the
        // drop time.
        SchedualDetailActivity a = openTrip("101");
        assertEquals("101", text(a, R.id.sd_callIdTV));
        assertEquals("Mary Jones", text(a, R.id.sd_clientNameTV));
        assertEquals("WC", text(a, R.id.sd_pickupTimeTV));
        assertEquals("--", text(a, R.id.sd_dropTimeTV));
        assertEquals("12 Oak St, Springfield", text(a, R.id.sd_clientAddressTV));
        assertEquals("400 Main St, Springfield", text(a, R.id.sd_dropAddressTV));
        assertEquals("180 Lbs", text(a, R.id.sd_weightTV));
        assertEquals("2 Men Team: A, B", text(a, R.id.sd_teamMTV));
        assertEquals("50", text(a, R.id.sd_tripamountTV));
        assertTrue(((CheckBox) a.findViewById(R.id.sd_stretcherCB)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.sd_oxygenCB)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.sd_doubleStretcherCB)).isChecked());
        // Status 9 waits for acknowledgement: no update, no pay.
        assertEquals(View.VISIBLE, visibility(a, R.id.callAcknowledgeButton));
        assertEquals(View.VISIBLE, visibility(a, R.id.callCancelButton));
        assertEquals(View.GONE, visibility(a, R.id.callUpdateButton));
        assertEquals(View.GONE, visibility(a, R.id.btn_pay));
        assertNull(ShadowToast.getTextOfLatestToast());

        a = openTrip("102");
        assertEquals("10:00 AM", text(a, R.id.sd_pickupTimeTV));
        assertEquals("11:00 AM", text(a, R.id.sd_dropTimeTV));
        assertEquals("No Team", text(a, R.id.sd_teamMTV));
    }

    @Test
    public void buttonsFollowStatusAndPayment() throws Exception {
        // Acknowledged and unpaid: only update and pay.
        SchedualDetailActivity a = openTrip("102");
        assertEquals(View.GONE, visibility(a, R.id.callAcknowledgeButton));
        assertEquals(View.GONE, visibility(a, R.id.callCancelButton));
        assertEquals(View.VISIBLE, visibility(a, R.id.callUpdateButton));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_pay));
        // Prepaid or paid: no pay button.
        a = openTrip("108");
        // INVISIBLE rather than GONE, so the pay button still takes its space in the layout.
        assertEquals(View.INVISIBLE, visibility(a, R.id.btn_pay));
        // Marking 102 paid through pick must hide pay the same way as fixture 108; the dispatch
        // server's paymentinfo action also sets paid to "1".
        pick("102").paid = "1";
        a = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
        assertEquals(View.INVISIBLE, visibility(a, R.id.btn_pay));
        // Picked up: update only, pay keeps the layout's visibility.
        pick("102").status = "6";
        a = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(a, R.id.callUpdateButton));
        assertEquals(View.GONE, visibility(a, R.id.callAcknowledgeButton));
        // paid is still "1" from the step above, yet pay is expected GONE rather than INVISIBLE:
        // at status 6 the paid state does not decide it.
        assertEquals(View.GONE, visibility(a, R.id.btn_pay));
    }

    @Test
    public void nextDayAndNotClockedInHideEveryAction() throws Exception {
        // Logging in with false leaves the driver not clocked in, so trip 101 at status 9 shows
        // the clock-in toast and hides acknowledge and cancel.
        StartApp.logIn(server.domain(), false);
        SchedualDetailActivity a = openTrip("101");
        assertEquals("You have to ClockIn First, For update call status.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(a, R.id.callAcknowledgeButton));
        assertEquals(View.GONE, visibility(a, R.id.callCancelButton));

        ShadowToast.reset();
        // Still not clocked in: a next-day trip hides update without the clock-in toast, so the
        // next-day check is taken before the clock-in one.
        pick("102").nextDayTrip = true;
        a = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(a, R.id.callUpdateButton));

        StartApp.logIn(server.domain(), true);
        a = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
        assertEquals(View.GONE, visibility(a, R.id.callUpdateButton));
    }

    @Test
    public void acknowledgeMarksTheTripAcknowledged() throws Exception {
        SchedualDetailActivity a = openTrip("101");
        a.findViewById(R.id.callAcknowledgeButton).performClick();
        // The update runs asynchronously and the screen finishes on success, so this wait comes
        // before reading the toast and the state.
        waitFor(a::isFinishing);
        assertEquals("Call status updated.", ShadowToast.getTextOfLatestToast());
        // The dispatch server's acknowledge action sets the status to 5.
        assertEquals("5", state("101", "status"));
    }

    @Test
    public void denyTakesTheTripOffTheDriver() throws Exception {
        SchedualDetailActivity a = openTrip("101");
        a.findViewById(R.id.callCancelButton).performClick();
        waitFor(a::isFinishing);
        assertEquals("Call status updated.", ShadowToast.getTextOfLatestToast());
        // Deny leaves the status alone; the server clears the trip's driver field, so later
        // actions by this driver on trip 101 fail its driver check.
        assertEquals("", state("101", "driver"));
    }

    @Test
    public void anotherDriversTripIsRefused() throws Exception {
        // Trip 201 is assigned to another driver. Setting status 9 only makes the acknowledge
        // button show, and the server then refuses the request because the driver ids differ.
        pick("201").status = "9";
        SchedualDetailActivity a = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
        a.findViewById(R.id.callAcknowledgeButton).performClick();
        // A refusal does not finish the screen, so the wait is for any toast instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Call status not updated.Kindly go back and refresh call schedule list", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The server still reports 5: the status set through pick changes only what the screen
        // shows, not the server's trip.
        assertEquals("5", state("201", "status"));
    }

    @Test
    public void addressesNavigate() throws Exception {
        SchedualDetailActivity a = openTrip("101");
        a.findViewById(R.id.sd_clientAddressTV).performClick();
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals("google.navigation:q=39.78,-89.65", nav.getData().toString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        a.findViewById(R.id.sd_dropAddressTV).performClick();
        assertEquals("google.navigation:q=39.80,-89.64", shadowOf(a).getNextStartedActivity().getData().toString());

        // Without coordinates the address text is the query.
        a = openTrip("102");
        a.findViewById(R.id.sd_clientAddressTV).performClick();
        assertEquals("google.navigation:q=9 Elm St, Springfield", shadowOf(a).getNextStartedActivity().getData().toString());
        a.findViewById(R.id.sd_dropAddressTV).performClick();
        assertEquals("google.navigation:q=1 Hospital Rd, Springfield", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void phoneNumbersDial() throws Exception {
        SchedualDetailActivity a = openTrip("101");
        a.findViewById(R.id.sd_clientPhoneTV).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in. The client and pickup
        // phones give different numbers, which shows that each view uses its own field.
        assertEquals("tel:5550102", dial.getData().toString());
        a.findViewById(R.id.sd_pickupPhoneTV).performClick();
        assertEquals("tel:5550101", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void payOpensThePaymentScreenOfTheDetail() throws Exception {
        SchedualDetailActivity a = openTrip("102");
        a.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentScreen_Detail.class.getName(), pay.getComponent().getClassName());
        assertEquals("cash", pay.getStringExtra("mod"));
        assertEquals("50", pay.getStringExtra("legcharges"));
        assertEquals("50", pay.getStringExtra("combine_legs_charges"));
        // The detail screen finishes after starting payment, so it is not left on the back stack.
        assertTrue(a.isFinishing());
    }
}
