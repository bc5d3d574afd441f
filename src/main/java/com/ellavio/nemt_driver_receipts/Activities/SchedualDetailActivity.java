/*
 * Shows one scheduled trip taken from CallDetailSingleton and lets the driver act on it. onCreate
 * binds the views, wires their listeners, fills the fields from the trip model, then hides action
 * buttons according to the trip status, the next-day flag and a clock-in flag read from shared
 * preferences. The acknowledge, deny and update actions send GET requests to the driver's domain
 * through one shared AsyncHttpClient, and a "true" status reply closes the screen. For an unpaid
 * trip at status "12", the server is first asked about other legs, and the reply decides between a
 * pay-now-or-later choice and the payment screen.
 */
package com.ellavio.nemt_driver_receipts.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_driver_receipts.Adapters.ShowCallUpdateInfo;
import com.ellavio.nemt_driver_receipts.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_driver_receipts.R;
import com.ellavio.nemt_driver_receipts.Services.GET_CURRENT_LOCATION;
import com.ellavio.nemt_driver_receipts.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_driver_receipts.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_driver_receipts.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_driver_receipts.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_driver_receipts.WebserviceManger.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchedualDetailActivity extends Activity {

    Button btn_pay;
    public static boolean CheckCurrentTripstatus=true;
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    /**
     * Field initializers run when the activity object is built, before onCreate, so the model is
     * read from the singleton once and every method here works on that one object. The trip must
     * already be stored in CallDetailSingleton when this activity starts.
     */
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();

    private Button callAcknowledgeButton, callCancelButton, callUpdateButton;
    private TextView sd_loadedMilesTV, sd_tripTypeTV, sd_tripDateTV;
    private TextView sd_clientNameTV, sd_pickupTimeTV, sd_clientLocationTV, sd_clientAddressTV, sd_clientPhoneTV, sd_pickupPhoneTV;
    private TextView sd_dropTimeTV, sd_dropLocationTV, sd_dropAddressTV, sd_destinationPhoneTV;
    private TextView sd_weightTV, sd_vehiclePrefTV, sd_tripremarksTV, sd_callIdTV, sd_teamMTV,sd_helperTV,sd_tripamountTV;
    private TextView pickupInstrTV, sd_dropInstrTV;

    private CheckBox sd_stretcherCB, sd_doubleStretcherCB, sd_bariatricStretcherCB, sd_escortCB;
    private CheckBox sd_wheelChairCB, sd_doubleWheelChairCB, sd_oxygenCB;

    /**
     * One client instance is reused for every request made from this screen.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Created at the end of onCreate and replaced by a shown dialog in each request's onStart.
     * onFinish relies on it being non-null, which holds because requests start only from clicks,
     * after onCreate has run.
     */
    private ProgressDialog progress;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedual_detail_screen);
        // initView must run first because initActions, updateView and checkCallStatus all use the
        // view fields it assigns.
        initView();
        initActions();
        updateView();
        // checkCallStatus only hides buttons, so running it after updateView leaves its hiding in
        // force.
        checkCallStatus();
        progress = new ProgressDialog(this);
    }

    @Override protected void onResume() {
        super.onResume();

    }

    @Override protected void onPause() {
        super.onPause();

    }

    /**
     * Binds every view field by id from the layout set in onCreate and attaches the pay button's
     * listener. Listeners for the other buttons and text views are set in initActions.
     */
    private void initView() {
        btn_pay = (Button)findViewById(R.id.btn_pay);
        sd_helperTV = (TextView) findViewById(R.id.sd_helperTV);
        sd_tripamountTV = (TextView) findViewById(R.id.sd_tripamountTV);
        sd_callIdTV = (TextView) findViewById(R.id.sd_callIdTV);
        sd_loadedMilesTV = (TextView) findViewById(R.id.sd_loadedMilesTV);
        sd_tripTypeTV = (TextView) findViewById(R.id.sd_tripTypeTV);
        sd_tripDateTV = (TextView) findViewById(R.id.sd_tripDateTV);

        sd_clientNameTV = (TextView) findViewById(R.id.sd_clientNameTV);
        sd_pickupTimeTV = (TextView) findViewById(R.id.sd_pickupTimeTV);
        sd_clientLocationTV = (TextView) findViewById(R.id.sd_clientLocationTV);
        sd_clientAddressTV = (TextView) findViewById(R.id.sd_clientAddressTV);
        sd_clientPhoneTV = (TextView) findViewById(R.id.sd_clientPhoneTV);
        sd_pickupPhoneTV = (TextView) findViewById(R.id.sd_pickupPhoneTV);

        pickupInstrTV = (TextView) findViewById(R.id.pickupInstrTV);

        sd_dropTimeTV = (TextView) findViewById(R.id.sd_dropTimeTV);
        sd_dropLocationTV = (TextView) findViewById(R.id.sd_dropLocationTV);
        sd_dropAddressTV = (TextView) findViewById(R.id.sd_dropAddressTV);
        sd_destinationPhoneTV = (TextView) findViewById(R.id.sd_destinationPhoneTV);

        sd_dropInstrTV = (TextView) findViewById(R.id.sd_dropInstrTV);

        sd_weightTV = (TextView) findViewById(R.id.sd_weightTV);
        sd_vehiclePrefTV = (TextView) findViewById(R.id.sd_vehiclePrefTV);
        sd_tripremarksTV = (TextView) findViewById(R.id.sd_tripremarksTV);
        sd_teamMTV = (TextView) findViewById(R.id.sd_teamMTV);

        sd_stretcherCB = (CheckBox) findViewById(R.id.sd_stretcherCB);
        sd_doubleStretcherCB = (CheckBox) findViewById(R.id.sd_doubleStretcherCB);
        sd_bariatricStretcherCB = (CheckBox) findViewById(R.id.sd_bariatricStretcherCB);
        sd_escortCB = (CheckBox) findViewById(R.id.sd_escortCB);

        sd_wheelChairCB = (CheckBox) findViewById(R.id.sd_wheelChairCB);
        sd_doubleWheelChairCB = (CheckBox) findViewById(R.id.sd_doubleWheelChairCB);
        sd_oxygenCB = (CheckBox) findViewById(R.id.sd_oxygenCB);

        callAcknowledgeButton = (Button) findViewById(R.id.callAcknowledgeButton);
        callCancelButton = (Button) findViewById(R.id.callCancelButton);
        callUpdateButton = (Button) findViewById(R.id.callUpdateButton);

        // Whether this button is visible is decided in updateView. It opens PaymentScreen_Detail
        // with the payment mode and both charge values, then finishes so that Back does not return
        // to this trip.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_service = new Intent(SchedualDetailActivity.this, PaymentScreen_Detail.class);
                intent_service.putExtra("mod", schedualObjectDataModel.mod);
                intent_service.putExtra("legcharges",schedualObjectDataModel.legcharges);
                intent_service.putExtra("combine_legs_charges",schedualObjectDataModel.combine_legs_charges);
                startActivity(intent_service);
                finish();
            }
        });
    }

    private void initActions() {
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The string passed here becomes the action value in the request params of
                // doGetUpdateCallAckDeny.
                doGetUpdateCallAckDeny("updateAcknowledge_status");
            }
        });

        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                doGetUpdateCallAckDeny("denytrip_status");
            }
        });

        callUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The update button acts on two groups of status. For "5", "2", "10", "6" and "13"
                // it opens the ShowCallUpdateInfo dialog, and for "12" it asks to confirm the
                // drop. For any other status the click does nothing.
                if (schedualObjectDataModel.status.equalsIgnoreCase("5")
                        || schedualObjectDataModel.status.equalsIgnoreCase("2")
                        || schedualObjectDataModel.status.equalsIgnoreCase("10")
                        || schedualObjectDataModel.status.equalsIgnoreCase("6") || schedualObjectDataModel.status.equalsIgnoreCase("13")) {
                    ShowCallUpdateInfo showCallUpdateInfo = new ShowCallUpdateInfo(SchedualDetailActivity.this, SchedualDetailActivity.this);
                    showCallUpdateInfo.showDialog();
                } else if (schedualObjectDataModel.status.equalsIgnoreCase("12")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SchedualDetailActivity.this);
                    alertDialogBuilder.setMessage("You are going to drop patient at assigned location");
                    // Both the builder and the built dialog are made non-cancelable, so Back or a
                    // tap outside cannot dismiss it and the driver must pick one of the two
                    // buttons.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Drop Patient", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            // Trips already paid go straight to the status update; others go through payment first
                            if(schedualObjectDataModel.mod.equalsIgnoreCase("creditcard")||schedualObjectDataModel.mod.equalsIgnoreCase("prepaid")||schedualObjectDataModel.paid.equalsIgnoreCase("1")){
                                // Example: with mod "prepaid", or paid "1", the trip skips payment
                                // and doGetUpdateCallStatus sends trip status "4" at once.
                                doGetUpdateCallStatus();

                            } else {
                                dialog.cancel();
                                // Example: mod "cash" with paid "0" fails all three tests and
                                // lands here, so the server is asked about other legs before any
                                // payment screen opens.
                                NoShowStatus();
                            }


                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            // Cancel closes this screen without sending any request.
                            finish();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        });

        sd_clientAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Example: pick_latlong "40.1, -73.2" splits on the comma into "40.1" and "
                    // -73.2", and after trim the URI becomes "google.navigation:q=40.1,-73.2".
                    if(!schedualObjectDataModel.pick_latlong.isEmpty()){
                        String[] latlong = schedualObjectDataModel.pick_latlong.split(",");
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+latlong[0].trim()+","+latlong[1].trim());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // The coordinate path is tied to the maps app package. The address
                        // fallback below sets no package, so any app that handles the navigation
                        // URI may open it.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }else{
                        // Uses pck_add, not the pck_add_withoutroom text shown on screen, and
                        // appends it to the URI as it stands.
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.pck_add));
                        startActivity(mapIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sd_dropAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Same flow as the pickup address, using drop_latlong and falling back to
                    // drp_add.
                    if(!schedualObjectDataModel.drop_latlong.isEmpty()){
                        String[] latlong = schedualObjectDataModel.drop_latlong.split(",");
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+latlong[0].trim()+","+latlong[1].trim());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }else{
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.drp_add));
                        startActivity(mapIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sd_clientPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. Any exception is dropped silently.
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + schedualObjectDataModel.trip_tel));
                    startActivity(call);
                } catch (Exception e) {
                }
            }
        });

        sd_pickupPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Same as the client phone, but dials pickup_tel.
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + schedualObjectDataModel.pickup_tel));
                    startActivity(call);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Copies the trip model into the views. It expects the string fields it tests to be non-null,
     * because equalsIgnoreCase and isEmpty are called on them directly.
     */
    private void updateView() {
        sd_helperTV.setText(schedualObjectDataModel.helpers);
        // The amount shown is combine_legs_charges, the same value passed as an extra to both
        // payment screens.
        sd_tripamountTV.setText(schedualObjectDataModel.combine_legs_charges);
        sd_callIdTV.setText(schedualObjectDataModel.tdid);
        sd_loadedMilesTV.setText(schedualObjectDataModel.trip_miles);
        sd_tripTypeTV.setText(schedualObjectDataModel.type);
        sd_tripDateTV.setText(schedualObjectDataModel.date);

        sd_clientNameTV.setText(schedualObjectDataModel.trip_user);
        // Example: wc "1" shows "WC" in the pickup time field in place of pck_time. Any other
        // value shows pck_time.
        if(schedualObjectDataModel.wc.equalsIgnoreCase("1")){
            sd_pickupTimeTV.setText("WC");
        } else {
            sd_pickupTimeTV.setText(schedualObjectDataModel.pck_time);

        }
        sd_clientLocationTV.setText(schedualObjectDataModel.picklocation);
        sd_clientAddressTV.setText(schedualObjectDataModel.pck_add_withoutroom);
        sd_pickupPhoneTV.setText(schedualObjectDataModel.pickup_tel);

        sd_clientPhoneTV.setText(schedualObjectDataModel.trip_tel);
        pickupInstrTV.setText(schedualObjectDataModel.pickup_instruction);

        // A drop time of exactly "11:59 PM" (case ignored) is shown as "--". Every other value is
        // shown as it is.
        if(schedualObjectDataModel.drp_time.equalsIgnoreCase("11:59 PM")){
            sd_dropTimeTV.setText("--");
        } else {
            sd_dropTimeTV.setText(schedualObjectDataModel.drp_time);
        }
        sd_dropLocationTV.setText(schedualObjectDataModel.droplocation);
        sd_dropAddressTV.setText(schedualObjectDataModel.drp_add_withoutroom);
        sd_destinationPhoneTV.setText(schedualObjectDataModel.d_phnum);
        sd_dropInstrTV.setText(schedualObjectDataModel.destination_instruction);

        // Example: patient_weight "180" shows "180 Lbs". An empty weight shows " Lbs".
        sd_weightTV.setText(schedualObjectDataModel.patient_weight + " Lbs");
        sd_vehiclePrefTV.setText(schedualObjectDataModel.v_pref);

        sd_tripremarksTV.setText(schedualObjectDataModel.trip_remarks);

        // Example: team "3" with team_members "A, B, C" shows "3 Men Team: A, B, C". Only the
        // exact string "0" shows "No Team".
        if(schedualObjectDataModel.team.equalsIgnoreCase("0")) {
            sd_teamMTV.setText("No Team");
        } else {
            sd_teamMTV.setText(schedualObjectDataModel.team + " Men Team: " + schedualObjectDataModel.team_members);
        }

        // Each equipment box is checked when its field is any non-empty string, even "0". An empty
        // field leaves the box as the layout set it, because these lines only check and never
        // uncheck.
        if(!schedualObjectDataModel.stretcher.isEmpty()){
            sd_stretcherCB.setChecked(true);
        }

        if(!schedualObjectDataModel.dstretcher.isEmpty()){
            sd_doubleStretcherCB.setChecked(true);
        }

        if(!schedualObjectDataModel.bar_stretcher.isEmpty()){
            sd_bariatricStretcherCB.setChecked(true);
        }

        if(!schedualObjectDataModel.escort.isEmpty()){
            sd_escortCB.setChecked(true);
        }

        if(!schedualObjectDataModel.wchair.isEmpty()){
            sd_wheelChairCB.setChecked(true);
        }

        if(!schedualObjectDataModel.dwchair.isEmpty()){
            sd_doubleWheelChairCB.setChecked(true);
        }

        if(!schedualObjectDataModel.oxygen.isEmpty()){
            sd_oxygenCB.setChecked(true);
        }

        // Pay button visibility changes only for statuses "5", "13", "12" and "10". For other
        // statuses the layout's own visibility stands.
        if (schedualObjectDataModel.status.equalsIgnoreCase("5") || schedualObjectDataModel.status.equalsIgnoreCase("13")
                || schedualObjectDataModel.status.equalsIgnoreCase("12")||schedualObjectDataModel.status.equalsIgnoreCase("10")){
            // Uses the inverse of the drop dialog's paid test. Example: status "12", mod "cash",
            // paid "0" makes the button VISIBLE, while mod "creditcard" makes it INVISIBLE, so it
            // keeps its space in the layout.
            if(!schedualObjectDataModel.mod.equalsIgnoreCase("creditcard")&&!schedualObjectDataModel.mod.equalsIgnoreCase("prepaid")&&!schedualObjectDataModel.paid.equalsIgnoreCase("1")){

                btn_pay.setVisibility(View.VISIBLE);
            }else {
                btn_pay.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Every check here only hides, so a later check can hide more but never shows again what an
     * earlier one hid. Example: status "12", clocked in, same-day trip leaves only the update
     * button visible, and the same status with clock-in false hides all three.
     */
    private void checkCallStatus() {
        // Status "9" hides only the update button, and acknowledge and deny stay visible.
        if (schedualObjectDataModel.status.equalsIgnoreCase("9")){
            callUpdateButton.setVisibility(View.GONE);
        }

        // Acknowledge and deny are hidden for exactly the six statuses that the update button acts
        // on in initActions.
        if (schedualObjectDataModel.status.equalsIgnoreCase("5")|| schedualObjectDataModel.status.equalsIgnoreCase("10")
                || schedualObjectDataModel.status.equalsIgnoreCase("6")|| schedualObjectDataModel.status.equalsIgnoreCase("2")||
                schedualObjectDataModel.status.equalsIgnoreCase("12")||schedualObjectDataModel.status.equalsIgnoreCase("13")) {
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }

        // A missing "UserClockIn" key counts as not clocked in, so every action button is hidden
        // until that flag is written as true.
        SharedPreferences sp = getSharedPreferences("com.ellavio.nemt_disptach_hospic", MODE_PRIVATE);
        boolean clockIn = sp.getBoolean("UserClockIn", false);

        // A next-day trip hides all three action buttons, whatever its status.
        if(schedualObjectDataModel.nextDayTrip) {
            callUpdateButton.setVisibility(View.GONE);
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }
        if(!clockIn){
            callUpdateButton.setVisibility(View.GONE);
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }
        // The toast appears only when missing clock-in is the reason. A next-day trip hides the
        // buttons with no message, even when the driver is not clocked in.
        if(!clockIn && !schedualObjectDataModel.nextDayTrip){

            Toast.makeText(this, "You have to ClockIn First, For update call status.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from initActions with "updateAcknowledge_status" or "denytrip_status". It sends the
     * current location, driver code and trip id, and on a "true" reply toasts and closes the
     * screen.
     */
    public void doGetUpdateCallAckDeny(String status) {

        String lat="";
        String lon="";

        GET_CURRENT_LOCATION gps = new GET_CURRENT_LOCATION(SchedualDetailActivity.this);
        // Without a location fix, lat and lon stay empty strings and are sent empty.
        if (gps.getLocation() != null) {
            // String.valueOf turns a double such as 40.7128 into "40.7128" for the query text.
            lat = String.valueOf(gps.getLatitude());
            lon = String.valueOf(gps.getLongitude());
        }

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        // Set on the shared client before every request made from this screen.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // The caller's status string goes only into params. The hand-built URL below carries
        // action=callStatus together with the driver, trip and location values.
        params.put("action", status);
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);

        params.put("lat", lat);
        params.put("long", lon);
        // The driver code, trip id and coordinates are concatenated into the URL as they stand.
        asHclient.get("https://"+userDataSingleton.domain+"/android/driver_schedule.php?action=callStatus" + "&driverID=" + userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&lat=" + lat + "&long=" + lon, params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                // Shows a new non-cancelable, indeterminate dialog unless one is already showing,
                // and stores it in the field so onFinish can dismiss it.
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true,
                                false);
                    }
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The reply bytes are decoded as UTF-8 and logged before JSON parsing.
                    String res = new String(response, "UTF-8");
                    Log.d("Webservices", res);
                    JSONObject jsonObj = new JSONObject(res);
                    // The reply must be JSON with a "status" entry. JSONObject.getString also
                    // turns a boolean true into "true". Non-JSON or a missing key throws, and the
                    // catch shows the failure toast; the screen stays open.
                    String statusCheck = jsonObj.getString("status");

                    if (statusCheck.equalsIgnoreCase("true")) {
                        Toast.makeText(SchedualDetailActivity.this, "Call status updated.", Toast.LENGTH_LONG).show();
                        // finish only on a "true" status. Any other value leaves the screen open,
                        // so the driver can retry or go back.
                        finish();
                    } else {
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A request failure shows the same toast as an unreadable reply, and the screen
                // stays open.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);

            }

            @Override public void onFinish() {
                // Dismisses the progress dialog that onStart showed.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Marks the trip with the fixed trip status "4", sent both in params and in the URL. It is
     * reached from the drop dialog for paid trips and from the "Later" choice in noshowpopup.
     */
    public void doGetUpdateCallStatus() {

        String lat="";
        String lon="";

        GET_CURRENT_LOCATION gps = new GET_CURRENT_LOCATION(SchedualDetailActivity.this);
        if (gps.getLocation() != null) {
            lat = String.valueOf(gps.getLatitude());
            lon = String.valueOf(gps.getLongitude());
        }

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);

        params.put("lat", lat);
        params.put("long", lon);
        // The value "4" is fixed here. Every call of this method sends the same trip status.
        params.put("tripstatus", "4");
        asHclient.get("https://"+userDataSingleton.domain+"/android/driver_schedule.php?action=updateCurrentTrip_Status" + "&driverID=" + userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=4&lat=" + lat + "&long=" + lon, params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true,
                                false);
                    }
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Parsing is the same as in doGetUpdateCallAckDeny. Non-JSON or a missing
                    // "status" falls to the catch below.
                    String res = new String(response, "UTF-8");
                    Log.d("Webservices", res);
                    JSONObject jsonObj = new JSONObject(res);
                    String statusCheck = jsonObj.getString("status");

                    // On success the screen closes with no toast. Only a refusal or a failure
                    // is reported to the driver.
                    if (statusCheck.equalsIgnoreCase("true")) {
                        finish();

                    } else {
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure leaves the screen open with a toast, so the drop can be tried again.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);

            }

            @Override public void onFinish() {
                // Dismisses the progress dialog that onStart showed.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }
    /**
     * Shown only from NoShowStatus when the server reports another leg. It is non-cancelable, so
     * the driver must choose Now or Later.
     */
    public void noshowpopup(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SchedualDetailActivity.this);
        alertDialogBuilder.setMessage("Do you want to do payment?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // "Now" opens PaymentScreen, not the PaymentScreen_Detail used by the pay button,
                // with the same three extras, then finishes.
                Intent intent_service = new Intent(SchedualDetailActivity.this, PaymentScreen.class);
                intent_service.putExtra("mod", schedualObjectDataModel.mod);
                intent_service.putExtra("legcharges",schedualObjectDataModel.legcharges);
                intent_service.putExtra("combine_legs_charges",schedualObjectDataModel.combine_legs_charges);
                startActivity(intent_service);
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                // "Later" sends trip status "4" with no payment. The screen closes only if that
                // reply's status is "true".
                doGetUpdateCallStatus();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Called only from the drop dialog for unpaid trips. It sends no location, and its onStart is
     * empty, so no progress dialog appears while it waits for the reply.
     */
    public void NoShowStatus(){
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "check_other_leg");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        // The query string and params carry the same action, driver code and trip id.
        asHclient.get("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=check_other_leg&driverID=" + userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override public void onStart() {

            }

            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response, "UTF-8");
                    Log.d("Webservices", res);
                    JSONObject jsonObj = new JSONObject(res);

                    String statusCheck = jsonObj.getString("status");

                    // Another leg exists: let the driver choose to pay now or later
                    if (statusCheck.equalsIgnoreCase("true")) {

                        noshowpopup();

                    } else {
                        // Any status other than "true", for example "false", goes straight to
                        // PaymentScreen with no choice offered. No trip status update is sent from
                        // this branch.
                        Intent intent_service = new Intent(SchedualDetailActivity.this, PaymentScreen.class);
                        intent_service.putExtra("mod", schedualObjectDataModel.mod);
                        intent_service.putExtra("legcharges",schedualObjectDataModel.legcharges);
                        intent_service.putExtra("combine_legs_charges",schedualObjectDataModel.combine_legs_charges);
                        startActivity(intent_service);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks "status" leaves the screen open with a
                    // toast and opens no payment screen.
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure nothing is sent or opened, so the driver can press the update button
                // again.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override public void onFinish() {

            }
        });
    }
}
