package com.ellavio.nemt_driver_receipts;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellavio.nemt_driver_receipts.Activities.SchedualDetailActivity;
import com.ellavio.nemt_driver_receipts.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_driver_receipts.SingletonClasses.CallDetailSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.dispatch.DispatchServer;

/**
 * The app's start, with Robolectric as the host standing in for Android. On a phone the driver
 * logs in, clocks in and picks a trip from the list before the detail screen opens; those screens
 * are not in this repo, so this does what they would, against the dispatch-server replacement,
 * then opens SchedualDetailActivity and prints what it shows. An example, not a test.
 * Run: mvn -q test -Dtest=StartApp -Dtrip=101
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DispatchServer server = DispatchServer.start();
        try {
            logIn(server.domain(), true);
            pickTrip(server, System.getProperty("trip", "101"));
            SchedualDetailActivity activity = Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
            print(activity.findViewById(android.R.id.content));
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /** Stores in the app's preferences what the login and clock-in screens would. */
    public static void logIn(String domain, boolean clockedIn) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.ellavio.nemt_disptach_hospic", 0).edit()
                .putString("domain", domain).putString("drv_code", "D100").putBoolean("UserClockIn", clockedIn)
                .putString("publickey", "client-key").putString("publicname", "api-login-id").commit();
    }

    /** Hands a trip of the server's to the detail screen, as the trip list would. */
    public static SchedualObjectDataModel pickTrip(DispatchServer server, String tdid) throws Exception {
        JSONObject trip = server.trip(tdid);
        SchedualObjectDataModel model = new SchedualObjectDataModel();
        for (Field field : SchedualObjectDataModel.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(model, trip.optString(field.getName()));
            }
        }
        CallDetailSingleton.getInstance().setSchedualObjectDataModel(model);
        return model;
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID) {
            Resources res = view.getResources();
            String shown = view.isShown() ? "" : "  (hidden)";
            String checked = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "  [x]" : "  [ ]") : "";
            System.out.println(res.getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText() + checked + shown);
        }
    }
}
