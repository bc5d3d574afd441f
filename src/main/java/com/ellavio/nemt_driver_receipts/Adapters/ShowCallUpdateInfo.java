/*
 * Shows a dialog that lets the driver move the current trip to its next status, sends that status
 * to the server, and finishes the calling activity when the server accepts it. showDialog inflates
 * the layout, initView shows the one forward-step radio that matches the trip's current status
 * code and presets callUpdateStatus, and initActions wires the radio group and both buttons.
 * Acknowledging calls doGetUpdateCallStatus, which adds the location and, for status 6, the three
 * checkbox answers to a GET request. The trip model is taken from CallDetailSingleton once, when
 * this object is built, and every method reads that same reference.
 */
package com.ellavio.nemt_driver_receipts.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_driver_receipts.Activities.SchedualDetailActivity;
import com.ellavio.nemt_driver_receipts.Activities.SignatureActivity;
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

public class ShowCallUpdateInfo {

	/**
	 * The activity hosts the dialogs, toasts and started intents, while the context is used only
	 * to get the layout inflater.
	 */
	private Activity activity;
	private Context context;
	/**
	 * Stays null until showDialog inflates it, and every findViewById in initView reads from it,
	 * so showDialog must run first.
	 */
	private View CallStatusView = null;

	// UI

	private LinearLayout pickedStatusOptionsLinearLayout;

	private RadioGroup callStatusRadioGroup;

	private RadioButton radio_enroute;
	private RadioButton radio_arrivedatdropoff;
	private RadioButton radio_arrived;
	private RadioButton radio_picked;
	private RadioButton radio_notAtHome;
	private RadioButton radio_notGoing;
	private RadioButton radio_tripCancle;
	TextView tv_comment_heading;
	private EditText commentsBoxET;
	private CheckBox paperWorkCheckBox;
	private CheckBox personalBelongingsCheckBox;
	private CheckBox medicationCheckBox;

	private Button callAcknowledgeButton;
	private Button callCancelButton;

	public AlertDialog alert;
	private AlertDialog.Builder alerView;

	private ProgressDialog progress;

	private AsyncHttpClient asHclient = new AsyncHttpClient();

	/**
	 * These start as "no" and go into the query string on every request. For statuses other than 6
	 * they keep "no", or whatever an earlier acknowledge on this object set.
	 */
	private String paperWorkStr = "no";
	private String personalBelonggingsStr = "no";
	private String mediacationStr = "no";

	/**
	 * Read once at construction, so a model set on the singleton later is not picked up by this
	 * object.
	 */
	private CallDetailSingleton callDetailSingleton = CallDetailSingleton
			.getInstance();
	private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton
			.getSchedualObjectDataModel();

	/**
	 * Holds the status code to send. initView overwrites it for current statuses 5, 13, 10 and 6;
	 * for any other code it stays 10.
	 */
	private int callUpdateStatus = 10;

	public ShowCallUpdateInfo(Context context, Activity activity) {
		this.activity = activity;
		this.context = context;
	}

	public void showDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		CallStatusView = inflater.inflate(R.layout.call_status_update_alert,
				null);

		// Created here so the null check in onStart passes. onFinish calls isShowing on this field
		// without a null check, so doGetUpdateCallStatus relies on showDialog having run.
		progress = new ProgressDialog(activity);

		initView();
		// initActions must follow initView because it attaches listeners to the views initView
		// found.
		initActions();
		alerView = new AlertDialog.Builder(activity);
		alerView.setView(CallStatusView);
		alert = alerView.create();
		alert.show();

	}

	private void initView() {

		pickedStatusOptionsLinearLayout = (LinearLayout) CallStatusView
				.findViewById(R.id.pickedStatusOptionsLinearLayout);

		callStatusRadioGroup = (RadioGroup) CallStatusView
				.findViewById(R.id.callStatusRadioGroup);

		radio_enroute = (RadioButton) CallStatusView
				.findViewById(R.id.radio_enroute);
		radio_arrivedatdropoff = (RadioButton) CallStatusView
				.findViewById(R.id.radio_arrivedatdropoff);
		radio_arrived = (RadioButton) CallStatusView
				.findViewById(R.id.radio_arrived);
		radio_picked = (RadioButton) CallStatusView
				.findViewById(R.id.radio_picked);
		radio_notAtHome = (RadioButton) CallStatusView
				.findViewById(R.id.radio_notAtHome);
		radio_notGoing = (RadioButton) CallStatusView
				.findViewById(R.id.radio_notGoing);
		radio_tripCancle = (RadioButton) CallStatusView
				.findViewById(R.id.radio_tripCancle);

		tv_comment_heading = (TextView) CallStatusView
				.findViewById(R.id.tv_comment_heading);
		commentsBoxET = (EditText) CallStatusView
				.findViewById(R.id.commentsBoxET);

		paperWorkCheckBox = (CheckBox) CallStatusView
				.findViewById(R.id.paperWorkCheckBox);
		personalBelongingsCheckBox = (CheckBox) CallStatusView
				.findViewById(R.id.personalBelongingsCheckBox);
		medicationCheckBox = (CheckBox) CallStatusView
				.findViewById(R.id.medicationCheckBox);

		callAcknowledgeButton = (Button) CallStatusView
				.findViewById(R.id.callAcknowledgeButton);
		callCancelButton = (Button) CallStatusView
				.findViewById(R.id.callCancelButton);

		// The four checks chain the trip forward: 5 proposes 13, 13 proposes 10, 10 proposes 6,
		// and 6 proposes 12. At most one block matches because the codes differ. The not-at-home,
		// not-going and cancel radios are never hidden here, so they keep their layout visibility.
		// The preset radio is checked before initActions attaches the listener, so the listener
		// does not fire for it; that is why each block sets callUpdateStatus directly.
		if (schedualObjectDataModel.status.equalsIgnoreCase("5")) {
			radio_enroute.setVisibility(View.VISIBLE);
			radio_arrived.setVisibility(View.GONE);
			radio_picked.setVisibility(View.GONE);
			radio_arrivedatdropoff.setVisibility(View.GONE);

			radio_enroute.setChecked(true);
			radio_arrived.setChecked(false);
			radio_arrivedatdropoff.setChecked(false);
			callUpdateStatus = 13;
			pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
		}

		if (schedualObjectDataModel.status.equalsIgnoreCase("13")) {
			radio_arrived.setVisibility(View.VISIBLE);
			radio_enroute.setVisibility(View.GONE);
			radio_picked.setVisibility(View.GONE);
			radio_arrivedatdropoff.setVisibility(View.GONE);

			radio_arrived.setChecked(true);
			radio_enroute.setChecked(false);
			radio_arrivedatdropoff.setChecked(false);
			radio_enroute.setChecked(false);

			callUpdateStatus = 10;
			pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
		}

		if (schedualObjectDataModel.status.equalsIgnoreCase("10")) {
			radio_picked.setVisibility(View.VISIBLE);
			radio_enroute.setVisibility(View.GONE);
			radio_arrived.setVisibility(View.GONE);
			radio_arrivedatdropoff.setVisibility(View.GONE);

			radio_picked.setChecked(true);
			radio_arrived.setChecked(false);
			radio_enroute.setChecked(false);
			radio_arrivedatdropoff.setChecked(false);
			radio_enroute.setChecked(false);

			callUpdateStatus = 6;
			// Only the picked-up step reveals the options panel and the comment heading and box.
			// The other blocks leave the comment views as the layout declares them.
			pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
			tv_comment_heading.setVisibility(View.VISIBLE);
			commentsBoxET.setVisibility(View.VISIBLE);
		}
		if (schedualObjectDataModel.status.equalsIgnoreCase("6")) {

			radio_arrivedatdropoff.setVisibility(View.VISIBLE);
			radio_enroute.setVisibility(View.GONE);
			radio_arrived.setVisibility(View.GONE);
			radio_picked.setVisibility(View.GONE);

			radio_arrivedatdropoff.setChecked(true);
			radio_arrived.setChecked(false);
			radio_enroute.setChecked(false);
			radio_picked.setChecked(false);
			radio_enroute.setChecked(false);

			callUpdateStatus = 12;

			pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
		}

	}

	private void initActions() {

		callStatusRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// A driver's choice overrides the preset from initView. Every case except
						// picked hides the options panel, so the checkbox answers are only visible
						// while status 6 is selected. For example, tapping not going sets 8, and
						// acknowledge then sends tripstatus 8.
						switch (checkedId) {
						case R.id.radio_enroute:

							callUpdateStatus = 13;

							pickedStatusOptionsLinearLayout
									.setVisibility(View.GONE);

							break;
						case R.id.radio_arrived:

							pickedStatusOptionsLinearLayout
									.setVisibility(View.GONE);
							callUpdateStatus = 10;

							break;

						case R.id.radio_picked:

							// Enable picked status options

							pickedStatusOptionsLinearLayout
									.setVisibility(View.VISIBLE);
							callUpdateStatus = 6;

							break;
						case R.id.radio_arrivedatdropoff:

							callUpdateStatus = 12;
							pickedStatusOptionsLinearLayout
									.setVisibility(View.GONE);

							break;
						case R.id.radio_notAtHome:
							pickedStatusOptionsLinearLayout
									.setVisibility(View.GONE);

							callUpdateStatus = 7;

							break;
						case R.id.radio_notGoing:
							pickedStatusOptionsLinearLayout
									.setVisibility(View.GONE);

							callUpdateStatus = 8;
							break;
						case R.id.radio_tripCancle:
							pickedStatusOptionsLinearLayout
									.setVisibility(View.GONE);

							callUpdateStatus = 3;
							break;

						}
					}
				});

		callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkboxes are read only at the moment of acknowledging, and only for status
				// 6, so toggling them under any other status has no effect on what is sent.
				if (callUpdateStatus == 6) {

					if (paperWorkCheckBox.isChecked()) {
						paperWorkStr = "yes";
					} else {
						paperWorkStr = "no";
					}

					if (personalBelongingsCheckBox.isChecked()) {
						personalBelonggingsStr = "yes";
					} else {
						personalBelonggingsStr = "no";
					}

					if (medicationCheckBox.isChecked()) {
						mediacationStr = "yes";
					} else {
						mediacationStr = "no";
					}

				}

				// The dialog stays open here; it is dismissed only in onSuccess when the server
				// confirms, or by the cancel button.
				doGetUpdateCallStatus();

			}
		});

		callCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel only closes the dialog; no request is sent and the activity stays open.
				alert.dismiss();

			}
		});

	}

	public void doGetUpdateCallStatus() {

		// getting current lat-long

		GET_CURRENT_LOCATION gps = new GET_CURRENT_LOCATION(activity);
		// With no location fix, lat and long go out as empty strings in both the params and the
		// URL.
		String latitude = "";
		String longitude = "";
		// use the current location if one is available
		if (gps.getLocation() != null) {

			latitude = String.valueOf(gps.getLatitude());
			longitude = String.valueOf(gps.getLongitude());

		}

		final UserDataSingleton userDataSingleton = UserDataSingleton
				.getInstance(activity);
		asHclient.setURLEncodingEnabled(false);
		// The params repeat the query string fields, and the three checkbox fields are added to
		// them only for status 6.
		RequestParams params = new RequestParams();
		params.put("action", "updateCurrentTrip_Status");
		params.put("driverID", userDataSingleton.drv_code);
		params.put("tripID", schedualObjectDataModel.tdid);
		params.put("tripstatus", callUpdateStatus);
		params.put("lat", latitude);
		params.put("long", longitude);
		params.put("comments", commentsBoxET.getText().toString().trim());

		if (callUpdateStatus == 6) {
			params.put("paperwork", paperWorkStr);
			params.put("personal_belonging", personalBelonggingsStr);
			params.put("medication", mediacationStr);
		}

		// The allowed characters keep the scheme, path and query separators intact. The comments
		// are encoded first, so a typed '&', '#', '+', '=' or '%' stays part of the comment.
		String requestUrl = Uri.encode("https://" + userDataSingleton.domain
				+ "/android/driver_schedule.php?action="
				+ "updateCurrentTrip_Status" + "&" + "driverID="
				+ userDataSingleton.drv_code + "&" + "tripID="
				+ schedualObjectDataModel.tdid + "&" + "tripstatus="
				+ callUpdateStatus + "&" + "comments="
				+ Uri.encode(commentsBoxET.getText().toString().trim()) + "&"
				+ "paperwork=" + paperWorkStr + "&" + "personal_belonging="
				+ personalBelonggingsStr + "&" + "medication=" + mediacationStr
				+ "&" + "lat=" + latitude + "&" + "long=" + longitude, "@#&=*+-_.,:!?()/~'%");

		// onStart shows the progress dialog, onSuccess or onFailure handles the reply, and
		// onFinish hides the progress dialog afterwards.
		asHclient.get(requestUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// ProgressDialog.show returns a new dialog that replaces the one made in
				// showDialog, so onFinish dismisses the dialog that is actually showing.
				if (progress != null && !progress.isShowing()) {
					progress = ProgressDialog.show(activity, "Updating List",
							"Please wait...", true, false);
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onRetry(int retryNo) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {

					// The body is decoded as UTF-8 and parsed as a JSON object. A body that is not
					// a JSON object throws and ends in the catch below, like a missing status.
					String response_Data = new String(responseBody, "UTF-8");
					Log.d("Webservices", response_Data);
					JSONObject json_Object = new JSONObject(response_Data);

					// This throws if the reply has no "status". The catch below shows the failure
					// toast, and the dialog stays open.
					String status = json_Object.getString("status");

					// The comparison ignores case, so "TRUE" also counts as accepted. Any other
					// value shows the refresh toast and keeps the dialog open.
					if (status.equalsIgnoreCase("true")) {
						// Clears the static flag on SchedualDetailActivity before this screen
						// finishes.
						SchedualDetailActivity.CheckCurrentTripstatus = false;
						Toast.makeText(activity, "Call status updated.",
								Toast.LENGTH_LONG).show();
						alert.dismiss();

						// The signature screen opens only after a pick-up (status 6) whose trip
						// has signature_option "yes". It receives the driver code, domain and trip
						// id it needs, and it is started before finish so it opens as this
						// activity closes.
						if (callUpdateStatus == 6) {
							if (schedualObjectDataModel.signature_option
									.equalsIgnoreCase("yes")) {
								Intent intent = new Intent(activity,
										SignatureActivity.class);
								intent.putExtra("DriverId",
										userDataSingleton.drv_code);
								intent.putExtra("DomainUrl",
										userDataSingleton.domain);
								intent.putExtra("TripId",
										schedualObjectDataModel.tdid);
								activity.startActivity(intent);
							}
						}
						// Runs on every accepted update, whether or not the signature screen was
						// started.
						activity.finish();
					} else {
						Toast.makeText(
								activity,
								"Call status not updated.Kindly go back and refresh call schedule list",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Shown for decoding and JSON errors, including a reply with no status, so the
					// driver sees the same message as for a network failure.
					Toast.makeText(activity.getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The dialog is left open, so the driver can press acknowledge again to retry.
				Toast.makeText(activity.getApplicationContext(),
						"Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG)
						.show();
				error.printStackTrace(System.out);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the progress dialog never outlives the
				// request.
				if (progress.isShowing())
					progress.dismiss();
			}
		});

	}

}
