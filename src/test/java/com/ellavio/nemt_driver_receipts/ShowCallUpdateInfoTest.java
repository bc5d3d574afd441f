/*
 * Robolectric tests of the call-update dialog that SchedualDetailActivity opens from its update
 * button. openDialog sets the trip's status through pick, builds a fresh activity and opens the
 * dialog. update presses the dialog's confirm button and waits for a toast, since the request runs
 * asynchronously and both success and refusal show one. Tests then check which status radio is
 * preselected and visible, the fields the dispatch server recorded, and whether the screen
 * finishes or starts the signature screen.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ellavio.nemt_driver_receipts.Activities.SchedualDetailActivity;
import com.ellavio.nemt_driver_receipts.Activities.SignatureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShowCallUpdateInfoTest extends AppTestBase {

    private SchedualDetailActivity activity;

    /** Opens the trip at the given status and its update dialog. */
    private AlertDialog openDialog(String tdid, String status) throws Exception {
        pick(tdid).status = status;
        activity = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
        activity.findViewById(R.id.callUpdateButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void update(AlertDialog dialog) throws InterruptedException {
        // The dialog's confirm button reuses the id callAcknowledgeButton; looking it up on the
        // dialog finds that one, not the detail screen's.
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        // This wait returns at once if an earlier toast is still the latest, so the loops reset
        // the toast before each round.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void updateSendsTheNextStepWithTheLocation() throws Exception {
        // The granted fine-location permission and the last known GPS fix of 39.5, -89.25 are what
        // the update sends as lat and long.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.5);
        here.setLongitude(-89.25);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        AlertDialog dialog = openDialog("102", "5");
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_enroute)).isChecked());
        update(dialog);
        assertEquals("Call status updated.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("13", state("102", "status"));
        assertEquals("39.5", state("102", "lat"));
        assertEquals("-89.25", state("102", "long"));
    }

    @Test
    public void eachStatusPreselectsItsNextStep() throws Exception {
        // Each pair is the current status and the status its preselected radio sends, and
        // radios[i] is that radio. For example, status 5 preselects enroute and sends 13, and
        // status 10 preselects picked and sends 6.
        String[][] steps = {{"5", "13"}, {"13", "10"}, {"10", "6"}, {"6", "12"}};
        int[] radios = {R.id.radio_enroute, R.id.radio_arrived, R.id.radio_picked, R.id.radio_arrivedatdropoff};
        for (int i = 0; i < steps.length; i++) {
            ShadowToast.reset();
            AlertDialog dialog = openDialog("102", steps[i][0]);
            for (int radio : radios) {
                RadioButton button = (RadioButton) dialog.findViewById(radio);
                assertEquals(radio == radios[i], button.isChecked());
                assertEquals(radio == radios[i] ? View.VISIBLE : View.GONE, button.getVisibility());
            }
            // The picked options show only at status 10, whose next step is 6. That is the one
            // status for which the server stores paperwork, belongings and medication.
            assertEquals(steps[i][0].equals("10") ? View.VISIBLE : View.GONE,
                    dialog.findViewById(R.id.pickedStatusOptionsLinearLayout).getVisibility());
            update(dialog);
            assertEquals(steps[i][1], state("102", "status"));
            // No location is known: lat and long go empty.
            assertEquals("", state("102", "lat"));
        }
    }

    @Test
    public void endingOptionsSendTheirCodes() throws Exception {
        // Pairs of a radio id and the code it sends: radio_notAtHome 7, radio_notGoing 8,
        // radio_tripCancle 3, each chosen from status 13.
        int[][] choices = {{R.id.radio_notAtHome, 7}, {R.id.radio_notGoing, 8}, {R.id.radio_tripCancle, 3}};
        for (int[] choice : choices) {
            ShadowToast.reset();
            AlertDialog dialog = openDialog("102", "13");
            ((RadioButton) dialog.findViewById(choice[0])).setChecked(true);
            update(dialog);
            assertEquals(String.valueOf(choice[1]), state("102", "status"));
        }
        // Status 2 preselects nothing.
        AlertDialog dialog = openDialog("102", "2");
        // Nothing is sent for status 2; only the preselection is checked.
        for (int radio : new int[] {R.id.radio_enroute, R.id.radio_arrived, R.id.radio_picked, R.id.radio_arrivedatdropoff}) {
            assertFalse(((RadioButton) dialog.findViewById(radio)).isChecked());
        }
    }

    @Test
    public void pickupSendsPaperworkAndOpensTheSignature() throws Exception {
        // Trip 103 at status 10 gets paperwork and medication checked and belongings left
        // unchecked, which the server records as yes, no and yes.
        AlertDialog dialog = openDialog("103", "10");
        ((CheckBox) dialog.findViewById(R.id.paperWorkCheckBox)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.medicationCheckBox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.commentsBoxET)).setText("Side door #2 & 50% ramp");
        update(dialog);
        assertEquals("6", state("103", "status"));
        assertEquals("yes", state("103", "paperwork"));
        assertEquals("no", state("103", "personal_belonging"));
        assertEquals("yes", state("103", "medication"));
        // The comment's '#', '&' and '%' come back intact, so the app encodes the value; an
        // unencoded '&' would be split off by the server's parse.
        assertEquals("Side door #2 & 50% ramp", state("103", "comments"));
        // After the update for 103, the signature screen starts with the driver id D100, the
        // server's domain and the trip id.
        Intent sign = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("D100", sign.getStringExtra("DriverId"));
        assertEquals(server.domain(), sign.getStringExtra("DomainUrl"));
        assertEquals("103", sign.getStringExtra("TripId"));

        // Without the signature option no signature screen opens.
        ShadowToast.reset();
        update(openDialog("102", "10"));
        assertEquals("6", state("102", "status"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedUpdateKeepsTheDialogOpen() throws Exception {
        // Trip 201 belongs to another driver, so the server refuses the update and its status
        // stays 5.
        AlertDialog dialog = openDialog("201", "5");
        update(dialog);
        assertEquals("Call status not updated.Kindly go back and refresh call schedule list", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("5", state("201", "status"));
    }
}
