package com.ellavio.nemt_driver_receipts.Activities;

import com.ellavio.nemt_driver_receipts.WebserviceManger.RequestParams;

/**
 * Payer's signature after a card payment from PaymentScreen: shows the amount charged and the
 * tip, and once the signature is saved marks the trip dropped (tripstatus "4").
 */
public class DropSingatureActivity extends SignatureActivity {

    @Override protected String getAmountText() {
        return "Amount charged: $ " + getIntent().getStringExtra("SendToalAmountvalue")
                + "\nTip: $ " + getIntent().getStringExtra("Str_tip");
    }

    @Override protected void onSignatureSaved() {
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", driverId);
        params.put("tripID", tripId);
        params.put("tripstatus", "4");
        postRequest(params, new Runnable() {
            @Override public void run() {
                finish();
            }
        });
    }
}
