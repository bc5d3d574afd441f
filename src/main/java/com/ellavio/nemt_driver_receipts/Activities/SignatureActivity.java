/*
 * Collects a finger-drawn signature for the trip named in the intent and posts it to the dispatch
 * server. onCreate reads the extras, fills the amount line from the getAmountText hook and adds
 * the pad, and the save button starts saveSignature. saveSignature renders the pad to PNG,
 * Base64-encodes it and calls postRequest, which runs its callback only on a "true" status. That
 * callback toasts and calls the onSignatureSaved hook; subclasses override both hooks and reuse
 * postRequest and the fields for their own requests.
 */
package com.ellavio.nemt_driver_receipts.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_driver_receipts.R;
import com.ellavio.nemt_driver_receipts.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_driver_receipts.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_driver_receipts.WebserviceManger.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Takes the patient's finger signature after a pickup and posts it as a Base64 PNG
 * (action "saveSignature"). Subclasses can show an amount and act once it is saved.
 */
public class SignatureActivity extends Activity {

    /**
     * Set once in onCreate from the DriverId, DomainUrl and TripId extras, and null when an extra
     * is absent; domainUrl is the host of every request URL.
     */
    protected String driverId, domainUrl, tripId;
    protected SignaturePad signaturePad;
    protected TextView amountTV;
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Never null after onCreate: onStart swaps in the dialog it shows, and onFinish dismisses
     * whichever one is current.
     */
    private ProgressDialog progress;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);
        progress = new ProgressDialog(this);
        driverId = getIntent().getStringExtra("DriverId");
        domainUrl = getIntent().getStringExtra("DomainUrl");
        tripId = getIntent().getStringExtra("TripId");

        amountTV = (TextView) findViewById(R.id.sign_amountTV);
        String amountText = getAmountText();
        if (amountText != null) {
            amountTV.setText(amountText);
            amountTV.setVisibility(View.VISIBLE);
        }
        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.sign_padFrame)).addView(signaturePad,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.sign_saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                saveSignature();
            }
        });
    }

    /** Text for sign_amountTV; null (here) keeps it gone. */
    protected String getAmountText() {
        return null;
    }

    /** Posts the drawn signature; on "true" toasts and calls onSignatureSaved(). */
    protected void saveSignature() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; the bitmap has the pad's laid-out
        // size.
        signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        RequestParams params = new RequestParams();
        params.put("action", "saveSignature");
        params.put("driverID", driverId);
        params.put("tripID", tripId);
        // NO_WRAP keeps the encoded image on one line inside the form value.
        params.put("signature", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        // On any other reply only a toast is shown and the activity stays open, so the driver can
        // tap save again with the same strokes.
        postRequest(params, new Runnable() {
            @Override public void run() {
                Toast.makeText(SignatureActivity.this, "Signature saved.", Toast.LENGTH_LONG).show();
                // Runs after the toast; DropSingatureActivity posts the drop status from here, and
                // PaymentScreen_DetailDrop just closes.
                onSignatureSaved();
            }
        });
    }

    protected void onSignatureSaved() {
        finish();
    }

    /** Posts params to driver_schedule.php and runs onTrue when the reply's status is "true". */
    protected void postRequest(RequestParams params, final Runnable onTrue) {
        asHclient.post("https://" + domainUrl + "/android/driver_schedule.php", params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                // Shows a new dialog only when none is showing, so overlapping requests share one;
                // the dialog is indeterminate and not cancelable, so the driver waits for
                // onFinish.
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(SignatureActivity.this, "Updating", "Please wait...", true, false);
                }
            }

            @Override public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response, "UTF-8");
                    Log.d("Webservices", res);
                    // A reply without a status key throws a JSONException into the catch below;
                    // the comparison ignores case, so "TRUE" also counts.
                    if (new JSONObject(res).getString("status").equalsIgnoreCase("true")) {
                        onTrue.run();
                    } else {
                        Toast.makeText(SignatureActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                e.printStackTrace(System.out);
            }

            @Override public void onFinish() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /** Finger signature pad: records strokes in a Path, drawn black on white. */
    public static class SignaturePad extends View {
        /**
         * Holds every stroke since the pad was created; nothing clears it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                // Returning true for ACTION_DOWN is what makes Android deliver the rest of the
                // gesture; moveTo starts a new subpath, so separate strokes are not joined.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        @Override protected void onDraw(Canvas canvas) {
            // The white fill makes the saved PNG opaque rather than transparent behind the
            // strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        /** The signature as a bitmap of the pad's size (at least 1x1). */
        public Bitmap getBitmap() {
            // Bitmap.createBitmap throws on a zero width or height, which the pad has before
            // layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            onDraw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
