/*
 * Drops trips through SchedualDetailActivity, then checks where the app goes next and the status
 * the server stored. Trip 107 is dropped straight to status 4. Trip 106 opens PaymentScreen with
 * charges 50 and is stored as 12. Trip 104 asks whether to pay now: Yes takes the payment path
 * with charges 60 and status 12, and No drops it to 4 without the payment screen.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ellavio.nemt_driver_receipts.Activities.PaymentScreen;
import com.ellavio.nemt_driver_receipts.Activities.SchedualDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DropPatientTest extends AppTestBase {

    /** Opens the trip, taps Update and answers the drop dialog with Drop Patient. */
    private SchedualDetailActivity drop(String tdid) throws Exception {
        SchedualDetailActivity a = openTrip(tdid);
        a.findViewById(R.id.callUpdateButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are going to drop patient at assigned location", shadowOf(dialog).getMessage());
        // The positive button is Drop Patient; everything after it waits on the server's answer,
        // hence the waits below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return a;
    }

    private static void assertPaymentScreen(Intent intent, String charges) {
        assertEquals(PaymentScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(charges, intent.getStringExtra("combine_legs_charges"));
    }

    @Test
    public void paidTripIsDroppedAtOnce() throws Exception {
        SchedualDetailActivity a = drop("107");
        waitFor(a::isFinishing);
        assertEquals("4", state("107", "status"));
    }

    @Test
    public void unpaidTripWithAnotherLegAsksWhenToPay() throws Exception {
        SchedualDetailActivity a = drop("104");
        // The payment question is a second dialog that shows up later, so the test polls for it.
        waitFor(() -> "Do you want to do payment?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertPaymentScreen(shadowOf(a).getNextStartedActivity(), "60");
        assertEquals("12", state("104", "status"));

        // Clears the recorded dialogs so the wait below cannot match the first round's payment
        // question; until a new dialog shows, getLatestAlertDialog returns null, hence the null
        // check.
        ShadowDialog.reset();
        SchedualDetailActivity later = drop("104");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Do you want to do payment?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(later::isFinishing);
        assertEquals("4", state("104", "status"));
    }

    @Test
    public void unpaidLastLegGoesToPayment() throws Exception {
        SchedualDetailActivity a = drop("106");
        waitFor(a::isFinishing);
        assertPaymentScreen(shadowOf(a).getNextStartedActivity(), "50");
        assertEquals("12", state("106", "status"));
    }
}
