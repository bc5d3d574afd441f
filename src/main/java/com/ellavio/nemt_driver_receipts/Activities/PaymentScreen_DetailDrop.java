package com.ellavio.nemt_driver_receipts.Activities;

/**
 * Payer's signature after a card payment from PaymentScreen_Detail: shows the amount and tip
 * like DropSingatureActivity, but leaves the trip status alone and just closes once saved.
 */
public class PaymentScreen_DetailDrop extends DropSingatureActivity {

    @Override protected void onSignatureSaved() {
        finish();
    }
}
