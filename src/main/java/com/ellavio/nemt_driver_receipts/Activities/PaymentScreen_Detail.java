/*
 * Records how a driver was paid for a trip, using the trip held by CallDetailSingleton and the
 * charges passed in the Intent. onCreate normalises the incoming "mod" extra to a spinner label,
 * and initViews shows the form that fits it. A Prepaid trip is posted at once without any input.
 * The spinner handler keeps two pieces of state in step: MOD, the label that onClick branches on,
 * and selectedPayment, the lowercase code sent to the server. For Cash and Cheque, onClick posts
 * through doCallPaymentDone once the form is filled. For Credit Card, it validates the card fields
 * and asks the Accept SDK for a token, and the SDK then calls onEncryptionFinished or
 * onErrorReceived. On success, a card payment opens PaymentScreen_DetailDrop; any other mode just
 * closes the screen.
 */
package com.ellavio.nemt_driver_receipts.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_driver_receipts.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_driver_receipts.DataModels.Utils;
import com.ellavio.nemt_driver_receipts.R;
import com.ellavio.nemt_driver_receipts.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_driver_receipts.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_driver_receipts.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_driver_receipts.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_driver_receipts.WebserviceManger.RequestParams;
import com.ellavio.nemt_driver_receipts.fcm.UserSessionManager;

import net.authorize.acceptsdk.AcceptSDKApiClient;
import net.authorize.acceptsdk.datamodel.common.Message;
import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;
import net.authorize.acceptsdk.datamodel.transaction.CardData;
import net.authorize.acceptsdk.datamodel.transaction.EncryptTransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaymentScreen_Detail extends Activity implements AdapterView.OnItemSelectedListener, EncryptTransactionCallback, View.OnClickListener {

    Button btn_show;
    /**
     * Wrappers that onItemSelected shows or hides as a group when the payment mode changes.
     */
    LinearLayout checkNoET_layout, spinnerr_layout, ammountET_layout, ed_tip_layout, layout_total;
    /**
     * These are snapshots of the form taken in onClick. Str_Cn holds the last four digits of the
     * card number, or is empty.
     */
    String Str_Cn, Str_Ct, Str_tip, Str_Amt, Str_Chnum;
    /**
     * Display label of the payment mode ("Prepaid", "Credit Card", "Cheque" or "Cash"), matched
     * against the spinner entries and tested with contains() in onClick.
     */
    String MOD;
    UserSessionManager us;
    EditText credittypeET, ed_tip, checkNo, amount;
    Button doneBtn;

    public static final String TAG = "WebCheckoutFragment";


    private AcceptSDKApiClient apiClient;
    private ProgressDialog progressDialog;
    private RelativeLayout responseLayout;
    private TextView tv_heading;
    private TextView responseTitle;
    private TextView responseValue;
    private String cardNumber;
    private String month;
    private String year;
    private String cvv;
    LinearLayout card_number_layout1, card_number_layout;
    private EditText cardNumberView;
    private EditText monthView;
    private EditText yearView;
    private EditText cvvView;
    private Button checkoutButton;
    /**
     * Fixed card values read only by prepareTestCardData; the form path builds its card from the
     * EditText fields instead.
     */
    private final String CARD_NUMBER = "4111111111111111";
    private final String EXPIRATION_MONTH = "11";
    private final String EXPIRATION_YEAR = "2017";
    private final String CVV = "256";
    private final String POSTAL_CODE = "98001";

    /**
     * Filled in onCreate from the session store and passed to the merchant authentication object
     * for each token request.
     */
    private String CLIENT_KEY = "";
    private String API_LOGIN_ID = "";
    /**
     * Thirteen digits is the shortest card number validateFields accepts, and it is also the
     * smallest count that formatText splits into four groups, which onClick needs before it will
     * take the last four digits.
     */
    private final int MIN_CARD_NUMBER_LENGTH = 13;
    private final int MIN_YEAR_LENGTH = 2;
    private final int MIN_CVV_LENGTH = 3;
    /**
     * Prepended to the two-digit year the user types, so "27" is sent to the SDK as "2027".
     */
    private final String YEAR_PREFIX = "20";
    Spinner spinner;
    private ProgressDialog progress;
    private RelativeLayout card_details_relative_layout;
    /**
     * Set to this activity in onCreate, then used for Toasts and for building the SDK client.
     */
    static Context context;
    /**
     * Raw strings from the launching Intent. combine_legs_charges is the base fare that every
     * amount and total on this screen is built from.
     */
    String legcharges, combine_legs_charges;
    String TotalCharges;
    TextView tv_totalshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // To remove the screen title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_payment_screen);
        context = this;
        us = new UserSessionManager();
        // The client key and login name come from values stored in the session, under the keys
        // "publickey" and "publicname".
        CLIENT_KEY = us.getmsg(getApplicationContext(), "publickey");
        API_LOGIN_ID = us.getmsg(getApplicationContext(), "publicname");
        Intent intent = getIntent();
        legcharges = intent.getStringExtra("legcharges");
        combine_legs_charges = intent.getStringExtra("combine_legs_charges");
        try {
            // Pre-computes the 3% card surcharge; for "100.00" this gives threeamount 3.0 and
            // TotalCombine 103.0. A missing or non-numeric extra is caught here, which leaves both
            // fields at 0 and TotalCharges null.
            threeamount = Double.parseDouble(combine_legs_charges) * (0.03);
            TotalCombine = Double.parseDouble(combine_legs_charges) + threeamount;
            TotalCharges = String.format("%.2f", Float.parseFloat(combine_legs_charges));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps the server's mode codes to the exact spinner labels, so that adapter.getPosition in
        // initViews can find them. Both "creditcard" and "creditcard_app" become "Credit Card".
        MOD = intent.getStringExtra("mod");
        if(MOD.equalsIgnoreCase("prepaid")){
            MOD="Prepaid";
        }
        if(MOD.equalsIgnoreCase("creditcard")){
            MOD="Credit Card";
        }
        if(MOD.equalsIgnoreCase("creditcard_app")){
            MOD="Credit Card";
        }
        if(MOD.equalsIgnoreCase("cheque")){
            MOD="Cheque";
        }
        if(MOD.equalsIgnoreCase("cash")){
            MOD="Cash";
        }
        try {
            //Initialize the AcceptSDKApiClient
            apiClient = new AcceptSDKApiClient.Builder(context, AcceptSDKApiClient.Environment.PRODUCTION)
                    .connectionTimeout(4000).build();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initViews();
    }

    /**
     * Finds every view, sets the form to match MOD, and wires the spinner and both buttons.
     * Because it runs at the end of onCreate, MOD is already normalised by then.
     */
    private void initViews() {
        progress = new ProgressDialog(this);
        cardNumberView = (EditText) findViewById(R.id.card_number_view);
        setUpCreditCardEditText();
        card_details_relative_layout = (RelativeLayout) findViewById(R.id.card_details_relative_layout);
        card_number_layout = (LinearLayout)findViewById(R.id.card_number_layout);
        card_number_layout1 = (LinearLayout)findViewById(R.id.card_number_layout1);
        ammountET_layout = (LinearLayout)findViewById(R.id.ammountET_layout);
        ed_tip_layout = (LinearLayout)findViewById(R.id.ed_tip_layout);
        checkNoET_layout = (LinearLayout)findViewById(R.id.checkNoET_layout);
        layout_total = (LinearLayout)findViewById(R.id.layout_total);

        spinnerr_layout = (LinearLayout)findViewById(R.id.spinnerr_layout);
        btn_show = (Button) findViewById(R.id.btn_show);
        tv_totalshow = (TextView) findViewById(R.id.tv_totalshow);
        monthView = (EditText) findViewById(R.id.date_month_view);
        yearView = (EditText) findViewById(R.id.date_year_view);
        cvvView = (EditText) findViewById(R.id.security_code_view);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        spinner = (Spinner) findViewById(R.id.spinnerr);
        spinner.setEnabled(true);
        spinner.setClickable(true);
        amount = (EditText) findViewById(R.id.ammountET);
        // The amount always starts as the combined leg charges. It is disabled, so the driver
        // cannot edit it on any mode.
        amount.setText(combine_legs_charges);
        amount.setEnabled(false);
        checkNo = (EditText) findViewById(R.id.checkNoET);
        credittypeET = (EditText) findViewById(R.id.credittypeET);
        ed_tip = (EditText) findViewById(R.id.ed_tip);
        doneBtn = (Button) findViewById(R.id.loginBtn);
        doneBtn.setEnabled(true);
        credittypeET.setVisibility(View.GONE);

        if (MOD.equalsIgnoreCase("creditcard")) {
            MOD = "Credit Card";

            amount.setFocusable(false);
            amount.setFocusableInTouchMode(false);
            amount.setClickable(false);
        }

        // A prepaid trip needs no input: the whole form is hidden and the payment is posted at
        // once. The tip is "0.0" and the card fields are empty, and doCallPaymentDone's final else
        // branch sends the raw charges.
        if (MOD.equalsIgnoreCase("Prepaid")) {
            checkNoET_layout.setVisibility(View.INVISIBLE);
            ammountET_layout.setVisibility(View.INVISIBLE);
            ed_tip_layout.setVisibility(View.INVISIBLE);
            spinnerr_layout.setVisibility(View.INVISIBLE);
            checkNo.setVisibility(View.INVISIBLE);
            amount.setVisibility(View.INVISIBLE);
            ed_tip.setVisibility(View.INVISIBLE);
            doneBtn.setVisibility(View.INVISIBLE);
            credittypeET.setVisibility(View.INVISIBLE);
            card_details_relative_layout.setVisibility(View.INVISIBLE);

            Str_tip = "0.0";
            Str_Ct = "";
            Str_Cn = "";
            selectedPayment = "prepaid";
            doCallPaymentDone();

        } else {
            spinnerr_layout.setVisibility(View.VISIBLE);
        }
        doneBtn.setOnClickListener(this);
        spinner.setOnItemSelectedListener(this);

        // Entries come from R.array.states. Selecting the entry that matches MOD fires
        // onItemSelected, which then sets selectedPayment and the field visibility for that mode.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.states, R.layout.spinner_gray);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (!MOD.equals(null)) {
            int spinnerPosition = adapter.getPosition(MOD);
            spinner.setSelection(spinnerPosition);
        } else {
            if (MOD.equalsIgnoreCase("Prepaid")) {

            }
        }
        // Preview button: shows the card total with the tip and the 3% surcharge, without sending
        // anything.
        btn_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // An empty tip is written back as "0" so that the parse below succeeds. A
                    // non-numeric tip throws, the exception is caught, and the shown total stays
                    // as it was.
                    if (ed_tip.getText().toString().equalsIgnoreCase("")) {
                        ed_tip.setText("0");
                    }
                    double tip_amount = Double.parseDouble(ed_tip.getText().toString());
                    double FinalCharges = Double.parseDouble(combine_legs_charges) + tip_amount;

                    // Base 100 plus tip 5 gives FinalCharges 105, a surcharge of 3.15 and a total
                    // of 108.15, shown as "$ 108.15".
                    double threeamount = FinalCharges * (0.03);

                    TotalCombine = FinalCharges + threeamount;
                    String FormatAmount=String.format("%.2f", TotalCombine);
                    tv_totalshow.setText("$ " + FormatAmount);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Card total including tip and surcharge, last written by the preview button or
     * doCallPaymentDone.
     */
    double TotalCombine;
    double threeamount;

    /**
     * Sends the payment record to the driver's domain and handles the reply. Card modes post a
     * total that includes the tip and 3%, and their mode is sent as "creditcard_app". Every other
     * mode posts combine_legs_charges unchanged. The request also carries the Str_* values
     * captured in onClick and the PaymentToken from the SDK.
     */
    private void doCallPaymentDone() {
        UserDataSingleton ds = UserDataSingleton.getInstance(this);

        // The creditcard and creditcard_app branches end in the same state. When the tip cannot be
        // parsed, a Toast is shown and the method returns before any request is made.
        if (selectedPayment.equalsIgnoreCase("creditcard")) {

            selectedPayment = "creditcard_app";
            try {
                if (ed_tip.getText().toString().equalsIgnoreCase("")) {
                    ed_tip.setText("0");
                }
                double tip_amount = Double.parseDouble(ed_tip.getText().toString());
                double FinalCharges = Double.parseDouble(combine_legs_charges) + tip_amount;
                threeamount = FinalCharges * (0.03);
                TotalCombine = FinalCharges + threeamount;
                SendToalAmountvalue = String.format("%.2f", TotalCombine);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplication(), "Please enter a valid tip", Toast.LENGTH_LONG).show();
                return;
            }
        }
        else if (selectedPayment.equalsIgnoreCase("creditcard_app")) {

            selectedPayment = "creditcard_app";
            try {
                if (ed_tip.getText().toString().equalsIgnoreCase("")) {
                    ed_tip.setText("0");
                }
                double tip_amount = Double.parseDouble(ed_tip.getText().toString());
                double FinalCharges = Double.parseDouble(combine_legs_charges) + tip_amount;
                threeamount = FinalCharges * (0.03);
                TotalCombine = FinalCharges + threeamount;
                SendToalAmountvalue = String.format("%.2f", TotalCombine);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplication(), "Please enter a valid tip", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // Prepaid, cash and cheque send the base charges as they stand, without tip or
            // surcharge.
            SendToalAmountvalue = combine_legs_charges;
        }

        // The client's own URL encoding is off, so the URL built below is escaped with Uri.encode
        // instead. The listed characters are left as they are so the scheme, path and query
        // separators survive, while a value such as "Credit Card"-style spaces gets
        // percent-encoded.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "paymentinfo");
        params.put("driverID", ds.drv_code);
        params.put("mod", selectedPayment);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("amount", SendToalAmountvalue);
        params.put("checknumber", checkNo.getText().toString());
        params.put("tip_amount", Str_tip);
        params.put("cardtype", Str_Ct);
        params.put("cardlast4", Str_Cn);
        params.put("token", PaymentToken);
        String url = "https://" + ds.domain + "/android/driver_schedule.php?action=paymentinfo&driverID=" + ds.drv_code + "&mod=" + selectedPayment + "&tripID=" + schedualObjectDataModel.tdid + "&amount=" + amount.getText().toString() + "&checknumber=" + checkNo.getText().toString() + "&tip_amount=" + Str_tip + "&cardtype=" + Str_Ct + "&cardlast4=" + Str_Cn + "&token=" + PaymentToken;
        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(encodedUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(PaymentScreen_Detail.this, "Updating", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                try {
                    String s = new String(response, "UTF-8");
                    Log.d("Webservicespayment", s);
                    JSONObject jobj = new JSONObject(s);
                    // The server answers with JSON whose "status" is the string "true" on success;
                    // on failure, "userdata" holds the message that is shown to the driver.
                    if (jobj.getString("status").equalsIgnoreCase("true")) {

                        // A card payment continues on PaymentScreen_DetailDrop, which receives the
                        // driver, domain, trip, tip and the total that was sent. Every other mode
                        // just closes this screen.
                        if (selectedPayment.equalsIgnoreCase("creditcard_app")) {
                            UserDataSingleton ds = UserDataSingleton.getInstance(PaymentScreen_Detail.this);
                            Intent intent = new Intent(PaymentScreen_Detail.this, PaymentScreen_DetailDrop.class);
                            intent.putExtra("DriverId", ds.drv_code);
                            intent.putExtra("DomainUrl", ds.domain);
                            intent.putExtra("TripId", schedualObjectDataModel.tdid);
                            intent.putExtra("Str_tip", Str_tip);
                            intent.putExtra("SendToalAmountvalue", SendToalAmountvalue);
                            intent.putExtra("combine_legs_charges", schedualObjectDataModel.combine_legs_charges);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(PaymentScreen_Detail.this, "Payment Updated", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        String error = jobj.getString("userdata");
                        Toast.makeText(PaymentScreen_Detail.this, error, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Invalid UTF-8 or malformed JSON ends up here and is reported as a connection
                    // or domain problem.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // called when the request fails
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }

    /**
     * Lowercase mode code sent as "mod": "cash", "cheque", "creditcard" or "prepaid".
     * doCallPaymentDone rewrites "creditcard" to "creditcard_app" before sending.
     */
    private String selectedPayment = "";

    //SPINNER SELECTED METHOD
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Once MOD is "Prepaid", any spinner choice is treated as prepaid, so the prepaid screen
        // cannot switch to another mode.
        String item = parent.getItemAtPosition(position).toString();
        if (MOD.equalsIgnoreCase("Prepaid")) {
            item = "prepaid";
        }
        selectedPayment = item;
        // Each branch sets the mode pair and resets the tip, card type, check number and amount,
        // so values typed under one mode are not sent under another.
        if (item.equals("Cheque")) {
            checkNoET_layout.setVisibility(View.VISIBLE);
            checkNo.setVisibility(View.VISIBLE);
            credittypeET.setVisibility(View.GONE);
            card_details_relative_layout.setVisibility(View.GONE);
            tv_heading.setVisibility(View.GONE);
            layout_total.setVisibility(View.GONE);

            selectedPayment = "cheque";
            MOD = "Cheque";
            ed_tip.setText("");
            credittypeET.setText("");

            amount.setText(combine_legs_charges);
            checkNo.setText("");

            amount.setFocusable(true);
            amount.setFocusableInTouchMode(true);
            amount.setClickable(true);
        } else if (item.equals("Cash")) {
            selectedPayment = "cash";
            MOD = "Cash";
            checkNoET_layout.setVisibility(View.GONE);
            amount.setText(combine_legs_charges);
            checkNo.setVisibility(View.GONE);
            credittypeET.setVisibility(View.GONE);
            tv_heading.setVisibility(View.GONE);
            layout_total.setVisibility(View.GONE);
            card_details_relative_layout.setVisibility(View.GONE);
            ed_tip.setText("");
            credittypeET.setText("");
            checkNo.setText("");

            amount.setFocusable(true);
            amount.setFocusableInTouchMode(true);
            amount.setClickable(true);
        } else if (item.equals("Credit Card")) {

            selectedPayment = "creditcard";
            MOD = "Credit Card";
            amount.setText(combine_legs_charges);
            checkNoET_layout.setVisibility(View.GONE);
            checkNo.setVisibility(View.GONE);
            card_details_relative_layout.setVisibility(View.VISIBLE);
            credittypeET.setVisibility(View.GONE);
            tv_heading.setVisibility(View.VISIBLE);
            layout_total.setVisibility(View.VISIBLE);
            ed_tip.setText("");
            credittypeET.setText("");

            amount.setFocusable(false);
            amount.setFocusableInTouchMode(false);
            amount.setClickable(false);
            checkNo.setText("");

        } else if (item.equals("Prepaid")) {
            selectedPayment = "prepaid";
            amount.setText(combine_legs_charges);
            MOD = "Prepaid";
            tv_heading.setVisibility(View.GONE);
            layout_total.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Asks the server to set the trip's status to "4" and closes the screen when "status" is
     * "true". It uses the same progress dialog handling as doCallPaymentDone.
     */
    public void doGetUpdateCallStatus() {
        UserDataSingleton ds = UserDataSingleton.getInstance(this);
        // Unlike the payment URL, this one is sent without Uri.encode, so its parts must not
        // contain characters that need escaping.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", ds.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("tripstatus", "4");
        String url = "https://" + ds.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + ds.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=4";
        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(PaymentScreen_Detail.this, "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                try {
                    String s = new String(response, "UTF-8");
                    Log.d("Webservices", s);
                    JSONObject jobj = new JSONObject(s);
                    if (jobj.getString("status").equalsIgnoreCase("true")) {
                        finish();
                    } else {
                        Toast.makeText(PaymentScreen_Detail.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // called when the request fails
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }


    /**
     * prepare transaction object to call the SDK to get the payment token.
     */

    private EncryptTransactionObject prepareTransactionObject() {
        // set the authentication details.
        ClientKeyBasedMerchantAuthentication merchantAuthentication = ClientKeyBasedMerchantAuthentication
                .createMerchantAuthentication(API_LOGIN_ID, CLIENT_KEY);

        // create the payment data for a request
        return TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
                .cardData(prepareCardDataFromFields()).merchantAuthentication(merchantAuthentication).build();
    }

    /**
     * Same as the form-based builder, except that its card data comes from the fixed constants.
     */
    private EncryptTransactionObject prepareTestTransactionObject() {
        // set the authentication details.
        ClientKeyBasedMerchantAuthentication merchantAuthentication = ClientKeyBasedMerchantAuthentication
                .createMerchantAuthentication(API_LOGIN_ID, CLIENT_KEY);

        // create the payment data for a request
        return EncryptTransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
                .cardData(prepareTestCardData()).merchantAuthentication(merchantAuthentication).build();
    }

    /**
     * Utility method to create the CardData with test data.
     *
     * @return CardData
     */
    private CardData prepareTestCardData() {
        // Empty CVV, ZIP and holder name are passed, so only the number, month and year are
        // supplied.
        return new CardData.Builder(CARD_NUMBER, EXPIRATION_MONTH, EXPIRATION_YEAR).cvvCode("").zipCode("").cardHolderName("").build();
    }

    /*********************
     * Handle Response
     ***********************************************/
    /**
     * Callback method triggered when the token request is completed.
     */
    String PaymentToken = "";

    @Override
    public void onEncryptionFinished(EncryptTransactionResponse response) {
        // hide the keyboard
        Utils.hideKeyboard(this);

        // store the token
        PaymentToken = response.getDataValue();
        if (Str_Cn.length() != 0 && amount.getText().toString().length() != 0) {
            doCallPaymentDone();
        } else {
            Toast.makeText(getApplication(), "Please enter all the fields", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Callback method triggered when the token request receives an error
     * response.
     */
    @Override
    public void onErrorReceived(ErrorTransactionResponse response) {
        // hide the keyboard

        Utils.hideKeyboard(this);
        // The Toast combines the code and text of the SDK's first error, each after its label
        // string; nothing is posted.
        Message message = response.getFirstErrorMessage();

        String responseMessage = getString(R.string.code) + message.getMessageCode() + "\n"
                + getString(R.string.message) + message.getMessageText();


        Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show();


    }

    /************************* Form Validation - START ***********************************/

    private boolean areFormDetailsValid() {
        //remove the unwanted spaces
        cardNumber = cardNumberView.getText().toString().replace(" ", "");
        // The fields are read into the shared cardNumber, month, cvv and year, which
        // prepareCardDataFromFields later passes to the SDK. Spaces are stripped from the card
        // number first, because the watcher inserts them.
        month = monthView.getText().toString();
        cvv = cvvView.getText().toString();
        year = yearView.getText().toString();

        if (isEmptyField()) {
            Toast.makeText(context, "Empty fields", Toast.LENGTH_LONG).show();
            return false;
        }
        // Year gets its "20" prefix only after the empty check, which tests the raw input.
        year = YEAR_PREFIX + yearView.getText().toString();
        return validateFields();
    }

    private boolean isEmptyField() {
        // Each field was just assigned from getText().toString(), so in practice only isEmpty()
        // decides the result. Any empty field makes it true.
        return (cardNumber != null && cardNumber.isEmpty()) || (month != null && month.isEmpty())
                || (year != null && year.isEmpty()) || (cvv != null && cvv.isEmpty());
    }

    private boolean validateFields() {
        // Checks run in order and stop at the first failure, which focuses that field and puts an
        // error on it. A month of "7" is within 1–12 but fails the two-digit check; "07" passes.
        if (cardNumber.length() < MIN_CARD_NUMBER_LENGTH) {
            cardNumberView.requestFocus();
            cardNumberView.setError(getString(R.string.invalid_card_number));
            return false;
        }
        int monthValue = Integer.parseInt(month);
        if (monthValue < 1 || monthValue > 12) {
            monthView.requestFocus();
            monthView.setError(getString(R.string.invalid_month));
            return false;
        }
        if (month.length() < 2) {
            monthView.requestFocus();
            monthView.setError(getString(R.string.two_digit_month));
            return false;
        }
        // Needs at least four characters after prefixing, so the user must type two or more year
        // digits: "5" becomes "205" and is rejected.
        if (year.length() < YEAR_PREFIX.length() + MIN_YEAR_LENGTH) {
            yearView.requestFocus();
            yearView.setError(getString(R.string.invalid_year));
            return false;
        }
        if (cvv.length() < MIN_CVV_LENGTH) {
            cvvView.requestFocus();
            cvvView.setError(getString(R.string.invalid_cvv));
            return false;
        }
        return true;
    }

    /************************* Form Validation - END ***********************************/

    /****************** Credit card text watcher ******************/
    private void setUpCreditCardEditText() {
        // Keeps the card number shown in groups of four digits as the user types.
        cardNumberView.addTextChangedListener(new TextWatcher() {

            private boolean spaceDeleted;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // nothing to do
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Notes whether the character about to be removed is a space, so that
                // afterTextChanged can step the cursor back past the space it puts back.
                CharSequence charDeleted = s.subSequence(start, start + count);
                spaceDeleted = " ".equals(charDeleted.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // disable text watcher
                cardNumberView.removeTextChangedListener(this);
                // record cursor position as setting the text in the textview
                // places the cursor at the end
                int cursorPosition = cardNumberView.getSelectionStart();
                String withSpaces = formatText(editable);
                cardNumberView.setText(withSpaces);
                // set the cursor at the last position + the spaces added since the
                // space are always added before the cursor
                cardNumberView.setSelection(cursorPosition
                        + (withSpaces.length() - editable.length()));

                // Formatting puts a deleted space back, so the cursor is moved one place left to
                // stand before it again.
                if (spaceDeleted) {
                    cardNumberView.setSelection(cardNumberView.getSelectionStart() - 1);
                    spaceDeleted = false;
                }

                // enable text watcher
                cardNumberView.addTextChangedListener(this);
            }

            // Drops everything that is not a digit and inserts a space before every fourth digit
            // after the first, so "12345678" becomes "1234 5678".
            private String formatText(CharSequence text) {
                StringBuilder formatted = new StringBuilder();
                int count = 0;
                for (int i = 0; i < text.length(); ++i) {
                    if (Character.isDigit(text.charAt(i))) {
                        if (count % 4 == 0 && count > 0)
                            formatted.append(" ");
                        formatted.append(text.charAt(i));
                        ++count;
                    }
                }
                return formatted.toString();
            }
        });
    }

    /**
     * Uses the fields that areFormDetailsValid set, so that method must succeed before this one is
     * called.
     */
    private CardData prepareCardDataFromFields() {
        return new CardData.Builder(cardNumber, month, year).cvvCode(cvv).build();
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this, "Please wait ...", Toast.LENGTH_LONG).show();
        Str_tip = ed_tip.getText().toString();
        Str_Ct = credittypeET.getText().toString();
        Str_Amt = amount.getText().toString();
        Str_Chnum = checkNo.getText().toString();
        String input = cardNumberView.getText().toString().trim();
        // Four or more space-separated groups means at least 13 digits. For "1234 5678 9012 3456",
        // the last four are "3456". With fewer groups Str_Cn stays empty, and onEncryptionFinished
        // will then refuse to post.
        if (input.length() > 0) {
            // the card number is shown in groups of four digits
            String[] splits = input.split("\\s+");
            if (splits.length > 3) {
                String digits = input.replace(" ", "");
                Str_Cn = digits.substring(digits.length() - 4);
            } else {
                Str_Cn = "";
            }


        } else {
            Str_Cn = "";

        }
        // The card path returns early when validation fails. Otherwise the token request is
        // asynchronous, and the payment continues in onEncryptionFinished.
        if (MOD.contains("Credit Card")) {
            if (!areFormDetailsValid()) {
                return;
            }
            try {
                EncryptTransactionObject transactionObject = prepareTransactionObject();
                apiClient.getTokenWithRequest(transactionObject, this);
            } catch (NullPointerException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        } else if (MOD.contains("Cash")) {

            if (Str_Amt.length() != 0) {
                doCallPaymentDone();
            } else {
                Toast.makeText(getApplication(), "Please enter all the fields", Toast.LENGTH_LONG).show();
            }
        } else if (MOD.contains("Cheque")) {
            if (Str_Amt.length() != 0 && Str_Chnum.length() != 0) {
                doCallPaymentDone();
            } else {
                Toast.makeText(getApplication(), "Please enter all the fields", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * One client serves both the payment post and the trip status update.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private CallDetailSingleton callDetailSingleton;
    private SchedualObjectDataModel schedualObjectDataModel;
    /**
     * Amount that doCallPaymentDone last sent; it is passed on to PaymentScreen_DetailDrop.
     */
    String SendToalAmountvalue = "";

    {
        // This instance initializer runs when the activity is constructed, before onCreate, so the
        // trip from CallDetailSingleton is already set when the payment is posted from initViews.
        callDetailSingleton = CallDetailSingleton.getInstance();
        schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    }
}
