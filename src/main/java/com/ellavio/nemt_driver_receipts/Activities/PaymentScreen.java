/*
 * Collects the payment for one trip and reports it to the driver schedule service. onCreate reads
 * merchant keys from the session and the charges and payment mode from the launching Intent, then
 * maps the mode to a spinner label. Choosing a spinner entry shows the matching fields and sets
 * selectedPayment. The done button checks the fields for that mode. Credit cards are first turned
 * into a token by the Accept SDK, and onEncryptionFinished then calls doCallPaymentDone.
 * doCallPaymentDone sends the paymentinfo request; on success, card payments open the signature
 * screen and the other modes go on to doGetUpdateCallStatus, which closes the screen.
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

public class PaymentScreen extends Activity implements AdapterView.OnItemSelectedListener, EncryptTransactionCallback,View.OnClickListener{
	public static final String TAG = "WebCheckoutFragment";
	/**
	 * Read by prepareTestCardData, which builds card data from these constants rather than from
	 * the form fields.
	 */
	private final String CARD_NUMBER = "4111111111111111"; //visa card number
	private final String EXPIRATION_MONTH = "11"; //expiration month
	private final String EXPIRATION_YEAR = "2017"; // expiration year
	private final String CVV = "256"; // cvv code
	private final String POSTAL_CODE = "98001"; // postal code
	/**
	 * Replaced in onCreate with the session values stored under "publickey" and "publicname", and
	 * passed together to the merchant authentication in both transaction builders.
	 */
	private String CLIENT_KEY = ""; // client key
	private String API_LOGIN_ID = ""; // api login id
	/**
	 * Lower bounds that validateFields checks the card number, the two-digit year and the cvv
	 * against.
	 */
	private final int MIN_CARD_NUMBER_LENGTH = 13; // min card number length
	private final int MIN_YEAR_LENGTH = 2; // min year number length
	private final int MIN_CVV_LENGTH = 3; // min cvv number length
	/**
	 * Put in front of the two typed year digits in areFormDetailsValid, so the year sent to the
	 * SDK has four characters.
	 */
	private final String YEAR_PREFIX = "20"; // prefix to year
	private EditText cardNumberView;
	private EditText monthView;
	private EditText yearView;
	private EditText cvvView;
	private TextView responseTitle;
	private Button checkoutButton;
	private TextView responseValue;
	private RelativeLayout responseLayout;
	private RelativeLayout card_details_relative_layout;
	/**
	 * Copies of the card form made in areFormDetailsValid; prepareCardDataFromFields reads them,
	 * so they must be filled before a transaction object is built.
	 */
	private String cardNumber;
	private String month;
	private String cvv;
	private String year;
	private AcceptSDKApiClient apiClient;
	private TextView tv_heading;
	LinearLayout card_number_layout,card_number_layout1,ammountET_layout,ed_tip_layout,checkNoET_layout,layout_total,spinnerr_layout;
	UserSessionManager us;
	Spinner spinner;
	/**
	 * Stays empty for cash, cheque and prepaid payments; for cards, onEncryptionFinished sets it
	 * to the SDK data value before the paymentinfo request.
	 */
	String PaymentToken="";
	EditText amount,checkNo,credittypeET,ed_tip;
	Button doneBtn;
	/**
	 * Snapshots of the form taken in onClick and sent as request parameters; the prepaid path in
	 * initViews sets Str_tip, Str_Ct and Str_Cn directly because no click happens there.
	 */
	String Str_Ct,Str_tip,Str_Cn,Str_Amt,Str_Chnum,MOD;
	private ProgressDialog progressDialog;
	static Context context;
	/**
	 * Base charge from the Intent, kept as text; every total is parsed from it again, so a missing
	 * or non-numeric extra makes those parses throw inside their try blocks.
	 */
	String combine_legs_charges=null,legcharges;
	/**
	 * Server code for the mode (prepaid, cash, cheque, creditcard or creditcard_app), whereas MOD
	 * holds the spinner label.
	 */
	private String selectedPayment = "";
	private AsyncHttpClient asHclient = new AsyncHttpClient();
	private ProgressDialog progress;
	/**
	 * Taken when the activity object is constructed; its tdid identifies the trip in both
	 * requests.
	 */
	private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance(); // instantiate
	private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel(); // instantiate
	Button btn_show;
	TextView tv_totalshow;
	/**
	 * Surcharged total: charges plus tip, with 3 % added on top. onCreate, the show button and
	 * doCallPaymentDone all write to it.
	 */
	double threeamount,TotalCombine;
	String TotalCharges;
	/**
	 * Amount actually sent as "amount": the surcharged total for cards, the raw
	 * combine_legs_charges for every other mode.
	 */
	String SendToalAmountvalue = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_screen);
		context = this;
		
		//Get Keys
		us = new UserSessionManager();
		CLIENT_KEY = us.getmsg(getApplicationContext(), "publickey");
		API_LOGIN_ID = us.getmsg(getApplicationContext(), "publicname");

		//get selected payment
		Intent intent=getIntent();
		// Both charge extras arrive as strings. Only combine_legs_charges is used in the
		// calculations below.
		legcharges=intent.getStringExtra("legcharges");
		combine_legs_charges=intent.getStringExtra("combine_legs_charges");
		
		//calculate 3 %
				try {
					// Example: "100" gives threeamount 3.0 and TotalCombine 103.0. TotalCharges
					// becomes "100.00", without the surcharge. If parsing fails, the catch leaves
					// these fields unset.
					threeamount =Double.parseDouble(combine_legs_charges)*0.03;
					TotalCombine = Double.parseDouble(combine_legs_charges) +threeamount;
					TotalCharges = String.format("%.2f", Float.parseFloat(combine_legs_charges));
				} catch (Exception e) {
					e.printStackTrace();
				}

		// Turns the incoming mode code into the label used in the spinner entries, so that
		// initViews can find it with adapter.getPosition. Each check runs against the value the
		// previous ones may already have replaced.
		MOD=intent.getStringExtra("mod");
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
		
		//check api client

		try {
			// The client talks to the production environment with a 4000 ms connection timeout. If
			// construction throws, apiClient stays null, and the NullPointerException catch in
			// onClick reports it as a toast.
			apiClient = new AcceptSDKApiClient.Builder(context, AcceptSDKApiClient.Environment.PRODUCTION)
						.connectionTimeout(4000).build();
		} catch (NullPointerException e) {
				e.printStackTrace();
		}

		// Runs last because initViews reads MOD and combine_legs_charges, which are set above.
		initViews();
	}

	private void initViews() {
		progress = new ProgressDialog(this);
		cardNumberView = (EditText) findViewById(R.id.card_number_view);
		// Must follow the lookup of cardNumberView, because the text watcher is attached to that
		// view.
		setUpCreditCardEditText();
		card_details_relative_layout=(RelativeLayout)findViewById(R.id.card_details_relative_layout);
		card_number_layout=(LinearLayout)findViewById(R.id.card_number_layout);
		card_number_layout1=(LinearLayout)findViewById(R.id.card_number_layout1);
		ammountET_layout=(LinearLayout)findViewById(R.id.ammountET_layout);
		ed_tip_layout=(LinearLayout)findViewById(R.id.ed_tip_layout);
		checkNoET_layout=(LinearLayout)findViewById(R.id.checkNoET_layout);
		layout_total=(LinearLayout)findViewById(R.id.layout_total);
		spinnerr_layout=(LinearLayout)findViewById(R.id.spinnerr_layout);
		btn_show =(Button)findViewById(R.id.btn_show);
		tv_totalshow =(TextView)findViewById(R.id.tv_totalshow);
		monthView = (EditText) findViewById(R.id.date_month_view);
		yearView = (EditText) findViewById(R.id.date_year_view);
		cvvView = (EditText) findViewById(R.id.security_code_view);
		tv_heading=(TextView)findViewById(R.id.tv_heading);
		spinner=(Spinner)findViewById(R.id.spinnerr);
		spinner.setEnabled(true);
		spinner.setClickable(true);
		
		amount=(EditText)findViewById(R.id.ammountET);
		amount.setEnabled(false);
		// Disabled and filled with the raw charges. For cash and cheque, this text is the value
		// the done button checks for emptiness.
		amount.setText(combine_legs_charges);
		
		checkNo=(EditText)findViewById(R.id.checkNoET);
		credittypeET=(EditText)findViewById(R.id.credittypeET);
		ed_tip=(EditText)findViewById(R.id.ed_tip);
		doneBtn=(Button)findViewById(R.id.loginBtn);
		doneBtn.setEnabled(true);
		credittypeET.setVisibility(View.GONE);
		
		if(MOD.equalsIgnoreCase("creditcard")){
			MOD="Credit Card";
			amount.setFocusable(false);
			amount.setFocusableInTouchMode(false);
			amount.setClickable(false);
			amount.setEnabled(false);
		}	
		// Prepaid trips need no input: every field is hidden and the payment goes out right away
		// with a tip of "0.0" and empty card fields. This runs before the done button and spinner
		// listeners are attached.
		if(MOD.equalsIgnoreCase("Prepaid")){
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
			Str_tip="0.0";
			Str_Ct = "";
			Str_Cn = "";			
			selectedPayment = "prepaid";	
			doCallPaymentDone();
		}else{
			spinnerr_layout.setVisibility(View.VISIBLE);
		}	
		
		doneBtn.setOnClickListener(this);
		spinner.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this
				, R.array.states, R.layout.spinner_gray);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Selects the entry whose text equals MOD. The spinner then reports it through
		// onItemSelected, which sets the field visibility and selectedPayment for that mode.
		if(!MOD.equals(null)){
			int spinnerPosition=adapter.getPosition(MOD);
			spinner.setSelection(spinnerPosition);
		}else{
			if(MOD.equalsIgnoreCase("Prepaid")){
				
			}
		}

		btn_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An empty tip is written back as "0" so the parse below succeeds.
					if (ed_tip.getText().toString().equalsIgnoreCase("")) {
						ed_tip.setText("0");
					}
					// Preview of the card total. Example: charges 100 and tip 10 give 110 + 3.30,
					// shown as "$ 113.30". A tip that is not a number is caught, and the display
					// keeps its old text.
					double tip_amount = Double.parseDouble(ed_tip.getText().toString());
					double FinalCharges = Double.parseDouble(combine_legs_charges) + tip_amount;
					double threeamount = FinalCharges * 0.03;
					TotalCombine = FinalCharges + threeamount;
					String show= String.format("%.2f", TotalCombine);
					tv_totalshow.setText("$ " + show);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void doCallPaymentDone() {

		UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(PaymentScreen.this);
		// Card payments are always sent as "creditcard_app", and onSuccess relies on that code to
		// open the signature screen. Example: charges 50 and an empty tip give "51.50".
		if (selectedPayment.equalsIgnoreCase("creditcard")) {
			selectedPayment = "creditcard_app";
			try {
				if (ed_tip.getText().toString().equalsIgnoreCase("")) {
					ed_tip.setText("0");
				}
				double tip_amount = Double.parseDouble(ed_tip.getText().toString());
				double FinalCharges = Double.parseDouble(combine_legs_charges) + tip_amount;
				threeamount = FinalCharges * 0.03;
				TotalCombine = FinalCharges + threeamount;
				SendToalAmountvalue = String.format("%.2f", TotalCombine);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplication(), "Please enter a valid tip", Toast.LENGTH_LONG).show();
				// Returns before any request is made, so a bad tip never reaches the server.
				return;
			}
		} else if (selectedPayment.equalsIgnoreCase("creditcard_app")) {
			selectedPayment = "creditcard_app";
			try {
				if (ed_tip.getText().toString().equalsIgnoreCase("")) {
					ed_tip.setText("0");
				}
				double tip_amount = Double.parseDouble(ed_tip.getText().toString());
				double FinalCharges = Double.parseDouble(combine_legs_charges) + tip_amount;
				threeamount = FinalCharges * 0.03;
				TotalCombine = FinalCharges + threeamount;
				SendToalAmountvalue = String.format("%.2f", TotalCombine);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplication(), "Please enter a valid tip", Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			// Cash, cheque and prepaid send the charges unchanged, without tip or surcharge.
			SendToalAmountvalue = combine_legs_charges;
		}

		// The URL below is already percent-encoded by Uri.encode, so the client must not encode it
		// again.
		asHclient.setURLEncodingEnabled(false);
		
		RequestParams userParams = new RequestParams();
		userParams.put("action", "paymentinfo");
		userParams.put("driverID", userDataSingleton.drv_code);
		userParams.put("mod", selectedPayment);
		userParams.put("tripID", schedualObjectDataModel.tdid);
		userParams.put("amount", SendToalAmountvalue);
		userParams.put("checknumber", checkNo.getText().toString());
		userParams.put("tip_amount", Str_tip);
		userParams.put("cardtype", Str_Ct);
		userParams.put("cardlast4", Str_Cn);
		userParams.put("token", PaymentToken);

		
		// The second argument lists characters Uri.encode leaves as they are, which keeps the URL
		// delimiters and query separators intact while other characters get escaped.
		final String StrUrl = Uri.encode("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=paymentinfo&driverID="
				+ userDataSingleton.drv_code + "&mod=" + selectedPayment + "&tripID=" + schedualObjectDataModel.tdid + "&amount="
				+amount.getText().toString()  + "&checknumber="
				+ checkNo.getText().toString() + "&tip_amount=" +  Str_tip + "&cardtype="
				+ Str_Ct + "&cardlast4=" + Str_Cn + "&token=" + PaymentToken,
				"@#&=*+-_.,:!?()/~'%");
		asHclient.get(StrUrl,
				userParams, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Shows a non-cancelable, indeterminate dialog and replaces the progress
						// reference with it; onFinish dismisses that same reference.
						if (progress != null && !progress.isShowing()) {
							progress = ProgressDialog.show(PaymentScreen.this, "Updating", "Please wait...", true, false);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							String res = new String(response, "UTF-8");
							Log.d("Webservices", res);
							JSONObject mainParent = new JSONObject(res);
							// The service answers with JSON whose "status" is the text "true" on
							// success; on any other status, the "userdata" field holds the message
							// shown to the driver.
							String status = mainParent.getString("status");
							if (status.equalsIgnoreCase("true")) {
								// Card payments still need a signature, so this screen hands the
								// trip, tip and amount to DropSingatureActivity and closes. Other
								// modes mark the trip status instead.
								if(selectedPayment.equalsIgnoreCase("creditcard_app")) {
									UserDataSingleton userDataSingleton=UserDataSingleton.getInstance(PaymentScreen.this);
									Intent drop_signature=new Intent(PaymentScreen.this, DropSingatureActivity.class);
									drop_signature.putExtra("DriverId",userDataSingleton.drv_code);
									drop_signature.putExtra("DomainUrl",userDataSingleton.domain);

									drop_signature.putExtra("TripId",schedualObjectDataModel.tdid);
									drop_signature.putExtra("Str_tip",Str_tip);
									drop_signature.putExtra("SendToalAmountvalue",SendToalAmountvalue);
									drop_signature.putExtra("combine_legs_charges",schedualObjectDataModel.combine_legs_charges);
									startActivity(drop_signature);
									finish();
								}else{
									Toast.makeText(PaymentScreen.this, "Payment Updated", Toast.LENGTH_LONG).show();
									doGetUpdateCallStatus();
								}
							} else {
								String dt = mainParent.getString("userdata");
								Toast.makeText(PaymentScreen.this, dt,
										Toast.LENGTH_LONG).show();

							}

						} catch (Exception e) {
							e.printStackTrace();
							// Covers non-UTF-8 bodies, invalid JSON and missing keys.
							Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {

						Toast.makeText(getApplicationContext(),
								"Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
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
						// Dismisses only the dialog currently held in progress, which onStart may
						// have replaced.
						if (progress.isShowing()) {
							progress.dismiss();
						}
					}
				});

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The label of the chosen entry decides which fields are shown; each branch also clears
		// the tip and check number and puts the raw charges back in the amount field.
		String item = parent.getItemAtPosition(position).toString();
		// For prepaid trips the label is replaced by "prepaid", which matches none of the branches
		// below, so only selectedPayment changes.
		if(MOD.equalsIgnoreCase("Prepaid")){
			item="prepaid";
		}	
		selectedPayment=item;
		if(item.equals("Cheque")){
			checkNoET_layout.setVisibility(View.VISIBLE);
			checkNo.setVisibility(View.VISIBLE);
			credittypeET.setVisibility(View.GONE);
			card_details_relative_layout.setVisibility(View.GONE);
			tv_heading.setVisibility(View.GONE);
			layout_total.setVisibility(View.GONE);

			// Cheque shows the check number field and hides the card form and total; onClick then
			// requires both amount and check number.
			selectedPayment="cheque";
			MOD="Cheque";
			ed_tip.setText("");
			credittypeET.setText("");
			amount.setText(combine_legs_charges);
			checkNo.setText("");

			amount.setFocusable(true);
			amount.setFocusableInTouchMode(true);
			amount.setClickable(true);
		}else if(item.equals("Cash")){
			selectedPayment="cash";
			MOD="Cash";
			amount.setText(combine_legs_charges);
			checkNoET_layout.setVisibility(View.GONE);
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
		}else if(item.equals("Credit Card")){
			// "creditcard" is turned into "creditcard_app" in doCallPaymentDone. This branch shows
			// the card form and total and locks the amount field.
			selectedPayment="creditcard";
			MOD="Credit Card";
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


		}else if(item.equals("Prepaid")){
			selectedPayment="prepaid";
			amount.setText(combine_legs_charges);
			MOD="Prepaid";


			tv_heading.setVisibility(View.GONE);
			layout_total.setVisibility(View.GONE);

		}
	}

	/**
	 * Second request after a non-card payment. It sets the trip's tripstatus to 4, sending it both
	 * in the query string and in userParams.
	 */
	public void doGetUpdateCallStatus() {
		final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(PaymentScreen.this);
		asHclient.setURLEncodingEnabled(false);
		RequestParams userParams = new RequestParams();
		userParams.put("action", "updateCurrentTrip_Status");
		userParams.put("driverID", userDataSingleton.drv_code);
		userParams.put("tripID", schedualObjectDataModel.tdid);
		userParams.put("tripstatus", "4");

		final String StrUrl = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID="
				+ userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=4";
		asHclient.get(StrUrl,
				userParams, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						if (progress != null && !progress.isShowing()) {
							progress = ProgressDialog.show(PaymentScreen.this, "Updating List", "Please wait...", true, false);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							String res = new String(response, "UTF-8");
							Log.d("Webservices", res);
							JSONObject mainParent = new JSONObject(res);
							String status = mainParent.getString("status");
							if (status.equalsIgnoreCase("true")) {
								// Closes the payment screen only when the server confirms the
								// status change; otherwise the driver is told to refresh the
								// schedule.
								finish();

							} else {
								Toast.makeText(PaymentScreen.this,
										"Call status not updated.Kindly go back and refresh call schedule list"
										, Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] errorResponse, Throwable e) {

						Toast.makeText(getApplicationContext(),
								"Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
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

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * creates the encrypt transaction object.
	 * @return the transaction object
	 */
	private EncryptTransactionObject prepareTransactionObject() {
		// creating the merchant Authentication object with the apiloginId & clientKey
		ClientKeyBasedMerchantAuthentication merchantAuthentication =
				ClientKeyBasedMerchantAuthentication.
						createMerchantAuthentication(API_LOGIN_ID, CLIENT_KEY);

		/*
        create transaction object for the  API call,
        sets the merchantAuthentication and card data values
        and build the object.
        */
		return TransactionObject.createTransactionObject(
				TransactionType.SDK_TRANSACTION_ENCRYPTION)
				.cardData(prepareCardDataFromFields())
				.merchantAuthentication(merchantAuthentication)
				.build();
	}
	/**
	 * encrypt Test transaction Object
	 * @return encrypt Transaction Object
	 */
	private EncryptTransactionObject prepareTestTransactionObject() {
		// build a merchant authentication object with required parameters
		ClientKeyBasedMerchantAuthentication merchantAuthentication =
				ClientKeyBasedMerchantAuthentication.
						createMerchantAuthentication(API_LOGIN_ID, CLIENT_KEY);
		return EncryptTransactionObject.
						createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
						.cardData(prepareTestCardData())
						.merchantAuthentication(merchantAuthentication)
						.build();
	}
	/**
	 * prepares the CardData object with the test field values.
	 * @return the card data object.
	 */
	private CardData prepareTestCardData() {
		// Uses the constant card number and expiry with empty cvv, zip code and holder name,
		// without reading any form field.
		return new CardData.Builder(CARD_NUMBER, EXPIRATION_MONTH, EXPIRATION_YEAR)
				.cvvCode("").zipCode("")
				.cardHolderName("")
				.build();
	}

	@Override
	public void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse) {
		// Called by the SDK after getTokenWithRequest succeeds. The token is stored before the
		// check, so a later successful retry overwrites it.
		Utils.hideKeyboard(this);
		PaymentToken = encryptTransactionResponse.getDataValue();
		// Str_Cn is empty when onClick found fewer than four groups of digits, so the payment is
		// not sent in that case.
		if (Str_Cn.length() != 0 && amount.getText().toString().length() != 0) {
			doCallPaymentDone();
		} else {
			Toast.makeText(getApplication(), "Please enter all the fields", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onErrorReceived(ErrorTransactionResponse errorTransactionResponse) {
		Utils.hideKeyboard(this);
		// Only the first SDK error is shown, as code plus text in a short toast; PaymentToken
		// keeps its old value.
		Message message = errorTransactionResponse.getFirstErrorMessage();

		String error = getString(R.string.code) + message.getMessageCode()
				+ "\n" + getString(R.string.message)+
				message.getMessageText();



		Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * checks the credit card form fields and returns the flag for success or failure.
	 * @return returns true for valid form fields else false.
	 */
	private boolean areFormDetailsValid() {
		// The watcher inserts spaces every four digits, so they are stripped before length checks
		// and tokenization.
		cardNumber = cardNumberView.getText().toString().replace(" ", "");
		month = monthView.getText().toString();
		cvv = cvvView.getText().toString();
		year = yearView.getText().toString();
		if (isEmptyField()) {
			Toast.makeText(context, "Empty fields", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// The prefix is added only after the emptiness check, because a prefixed year would
			// never be empty. Example: typing "3" gives "203", which is shorter than four
			// characters and is rejected.
			year = YEAR_PREFIX + yearView.getText().toString();
			return validateFields();
		}
	}
	/**
	 * checks the validations of the entered mandatory fields.
	 * @return returns true for valid form fields and false for invalid form fields.
	 */
	private boolean validateFields() {
		//checks the card number length and validates the entered month and year
		if(cardNumber.length() < MIN_CARD_NUMBER_LENGTH) {
			cardNumberView.requestFocus();
			cardNumberView.setError(getString(R.string.invalid_card_number));
			return false;
		}

		//checks the entered month and the min month limit
		if(Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
			monthView.requestFocus();
			monthView.setError(getString(R.string.invalid_month));
			return false;
		}

		if(month.length() < 2) {
			monthView.requestFocus();
			monthView.setError(getString(R.string.two_digit_month));
			return false;
		}
		//check the year value
		if(year.length() < YEAR_PREFIX.length() + MIN_YEAR_LENGTH) {
			yearView.requestFocus();
			yearView.setError(getString(R.string.invalid_year));
			return false;
		}

		if(cvv.length() < MIN_CVV_LENGTH) {
			cvvView.requestFocus();
			cvvView.setError(getString(R.string.invalid_cvv));
			return false;
		}
		return true;
	}

	/*
    Method to check the mandatory fields.
    */
	private boolean isEmptyField() {
		// Null fields count as filled, but areFormDetailsValid assigns all four from the views
		// first, so they are never null here.
		return (cardNumber != null && cardNumber.isEmpty()
				|| month != null && month.isEmpty()
				|| year != null && year.isEmpty()
				|| cvv != null && cvv.isEmpty());
	}

	/**
	 * sets up editText with the Credit card form fields.
	 */
	private void setUpCreditCardEditText() {

		cardNumberView.addTextChangedListener(new TextWatcher() {
			final char space = ' ';
			boolean  spaceDeleted;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The listener is removed while setText runs, otherwise writing the formatted text
				// would call afterTextChanged again without end.
				cardNumberView.removeTextChangedListener(this);
				int cursorPosition = cardNumberView.getSelectionStart();
				String withSpaces = formatText(editable);
				cardNumberView.setText(withSpaces);
				// Moves the cursor by the number of spaces added or removed. Example: typing a
				// fifth digit turns "41111" into "4111 1", so cursor 5 moves to 6.
				cardNumberView.setSelection(cursorPosition + (withSpaces.length() - editable.length()));
				if (spaceDeleted) {
					// Deleting only a space gives back the same digits, so formatText puts the
					// space back. Example: removing the space in "4111 1" puts the cursor at 5;
					// this step moves it to 4, so the next backspace removes a digit.
					cardNumberView.setSelection(cardNumberView.getSelectionStart() - 1);
					spaceDeleted = false;
				}
				cardNumberView.addTextChangedListener(this);
			}

			// keeps only digits and groups them in blocks of four
			private String formatText(CharSequence text) {
				final StringBuilder formatted = new StringBuilder();
				int count = 0;
				for (int i = 0; i < text.length(); ++i) {
					if (Character.isDigit(text.charAt(i))) {
						if (count % 4 == 0 && count > 0)
							formatted.append(space);
						formatted.append(text.charAt(i));
						++count;
					}
				}
				return formatted.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records whether this edit removes exactly one space character, for the cursor
				// correction in afterTextChanged.
				spaceDeleted = String.valueOf(space).equals(s.subSequence(start, start + count).toString());
			}
		});
	}

	/**
	 * prepares the CardData object with the values.
	 * @return the card data object.
	 */
	private CardData prepareCardDataFromFields() {
		return  new CardData.Builder(cardNumber, month, year)
				.cvvCode(cvv)
				.build();
	}

	@Override
	public void onClick(View v) {
		// Shown on every click, even when the checks below then reject the form.
		Toast.makeText(this,"Please wait ...",Toast.LENGTH_LONG).show();
		Str_tip=ed_tip.getText().toString();
		Str_Ct=credittypeET.getText().toString();
		Str_Amt=amount.getText().toString();
		Str_Chnum=checkNo.getText().toString();
		String ValueCard = cardNumberView.getText().toString().trim();
		String parts[];
		if(ValueCard.length()>0){
			// The number is shown in blocks of four, so splitting on whitespace yields those
			// blocks. Fewer than four blocks leaves Str_Cn empty, which onEncryptionFinished
			// rejects; otherwise it holds the last four digits.
			parts = ValueCard.split("\\s+");
			String digits = ValueCard.replace(" ", "");
			Str_Cn = parts.length > 3 ? digits.substring(digits.length() - 4) : "";
		}else{
			Str_Cn = "";
		}		

		// MOD holds the spinner label here. The card path is asynchronous: the token request
		// answers later through onEncryptionFinished or onErrorReceived, and only the first of
		// these sends the payment.
		if (MOD.contains("Credit Card")) {
			if (areFormDetailsValid()) {
				try {
					EncryptTransactionObject transactionObject = prepareTransactionObject();
					apiClient.getTokenWithRequest(transactionObject, this);
				} catch (NullPointerException ex) {
					ex.printStackTrace();
					Toast.makeText(context,ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		} else if (MOD.contains("Cash")) {
			// Cash needs only a non-empty amount. For prepaid, no branch matches, since that
			// payment was already sent from initViews.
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
}
