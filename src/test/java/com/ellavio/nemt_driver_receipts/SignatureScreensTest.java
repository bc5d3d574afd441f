/*
 * Robolectric tests of the three signature screens. sign opens one with the extras its callers
 * pass, draws a stroke on the pad, saves and waits for the screen to finish. It then checks the
 * toast and that the server stored a non-empty signature. Each test adds what differs between the
 * screens: whether the amount label shows and which status the trip ends with.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellavio.nemt_driver_receipts.Activities.DropSingatureActivity;
import com.ellavio.nemt_driver_receipts.Activities.PaymentScreen_DetailDrop;
import com.ellavio.nemt_driver_receipts.Activities.SignatureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignatureScreensTest extends AppTestBase {

    /** Opens the screen with its caller's extras, signs with one stroke and saves. */
    private Activity sign(Class<? extends Activity> screen, String tdid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("DriverId", "D100").putExtra("DomainUrl", server.domain()).putExtra("TripId", tdid)
                .putExtra("Str_tip", "10").putExtra("SendToalAmountvalue", "61.80").putExtra("combine_legs_charges", "50");
        Activity a = open(screen, intent);
        // The pad is the frame's first child; down, move and up events at event times 0, 10 and 20
        // ms draw one stroke.
        View pad = ((FrameLayout) a.findViewById(R.id.sign_padFrame)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        a.findViewById(R.id.sign_saveBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("Signature saved.", ShadowToast.getTextOfLatestToast());
        // The server refuses an empty signature, so a stored value shows the save reached it.
        assertFalse(state(tdid, "signature").isEmpty());
        return a;
    }

    @Test
    public void pickupSignatureIsSaved() throws Exception {
        Activity a = sign(SignatureActivity.class, "103");
        assertEquals(View.GONE, a.findViewById(R.id.sign_amountTV).getVisibility());
        assertEquals("10", state("103", "status"));
    }

    @Test
    public void dropSignatureShowsTheAmountAndDropsTheTrip() throws Exception {
        Activity a = sign(DropSingatureActivity.class, "102");
        assertTrue(((TextView) a.findViewById(R.id.sign_amountTV)).getText().toString().contains("61.80"));
        // The server's saveSignature action stores only the signature, so status 4 here must come
        // from a separate status update sent by this screen.
        assertEquals("4", state("102", "status"));
    }

    @Test
    public void detailDropSignatureKeepsTheStatus() throws Exception {
        Activity a = sign(PaymentScreen_DetailDrop.class, "102");
        assertTrue(((TextView) a.findViewById(R.id.sign_amountTV)).getText().toString().contains("61.80"));
        assertEquals("5", state("102", "status"));
    }
}
