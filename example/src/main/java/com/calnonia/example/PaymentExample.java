/*
 * Drives two whole payments through the library's EmvEntryActivity under Robolectric. run makes
 * DeviceService reachable by component and intent action and opens a TmsHostStandIn. For each
 * payment it queues the card and PIN on DeviceService, then calls pay. pay starts the request from
 * HostActivity through ThreeLineStarter, builds EmvEntryActivity from the recorded intent, steps
 * the main looper while printing each new status text, and returns the activity's result to
 * HostActivity, which prints it.
 */
package com.calnonia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.topwise.topusdkservice.service.DeviceService;
import com.calnonia.librarysdk.ui.EmvEntryActivity;
import com.calnonia.librarysdk.ui.EmvPayload;
import com.calnonia.librarysdk.ui.ThreeLineStarter;
import com.calnonia.mylibrary.R;
import com.topwise.cloudpos.aidl.magcard.TrackData;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import nibss.standin.TmsHostStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for 001_calnonia, run under Robolectric: makes the terminal stand-in the device
 * service that BaseProcessor binds, starts the TMS host stand-in on loopback, then pays once with
 * a swiped card and once with a chip card, printing the status texts and the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
    /**
     * The same component name links the package manager entry, the intent filter and the binder
     * given to bindService.
     */
    private static final ComponentName DEVICE_SERVICE = new ComponentName(
            "com.android.topwise.topusdkservice", "com.android.topwise.topusdkservice.service.DeviceService");

    /** The host app's activity: it starts the payment and prints what comes back. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("onActivityResult(request " + requestCode + ", "
                    + (resultCode == RESULT_OK ? "RESULT_OK" : "result " + resultCode) + ")");
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                // Keys are sorted through a TreeSet so the printout does not depend on the
                // Bundle's key order.
                for (String key : new java.util.TreeSet<>(extras.keySet())) {
                    System.out.println("  " + key + " = " + extras.getString(key));
                }
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The three steps register the component, let an intent with this action resolve to it,
        // and make bindService to it return the binder from DeviceService.onBind.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(DEVICE_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(DEVICE_SERVICE,
                new IntentFilter("topwise_cloudpos_device_service"));
        shadowOf(app).setComponentNameAndServiceForBindService(DEVICE_SERVICE, new DeviceService().onBind(null));

        // The port the host actually uses is read through port() for each payment;
        // try-with-resources closes the host after both payments.
        try (TmsHostStandIn host = new TmsHostStandIn(0)) {
            System.out.println("== Swiped card, PIN 1234, NGN 1500.00");
            // The card and the PIN are queued on DeviceService before pay, so they are already
            // waiting when the payment asks for them.
            DeviceService.presentSwipe(new TrackData("5399831234567890", "5399831234567890=25121011234567890",
                    null, "2512"));
            DeviceService.keyInPin("1234");
            pay(host.port(), "1500.00");

            System.out.println("== Chip card, PIN 4321, NGN 250.50");
            // The chip card gets its AID list and a map from tag to hex value for the transaction
            // to read.
            DeviceService.presentChipCard(new DeviceService.ChipCard(List.of("A0000000041010"), Map.of(
                    "5A", "5399831234567890", "57", "5399831234567890D25122011234567890F", "5F24", "251231",
                    "5F34", "01", "82", "3900", "9F36", "0027", "9F10", "0110A00003220000000000000000000000FF",
                    "8F", "05", "5F20", "4144452F4F4B45")));
            DeviceService.keyInPin("4321");
            pay(host.port(), "250.50");
        }
    }

    private static void pay(int port, String amount) throws InterruptedException {
        // setup brings HostActivity to the resumed state so it can start an activity for result.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Request code 7 is the one that comes back in HostActivity's onActivityResult.
        ThreeLineStarter.INSTANCE.startForResult(host, 7, new EmvPayload(new BigDecimal(amount), "2033ABCD",
                "tms.medusa.test", port));
        // Robolectric only records the started intent, so EmvEntryActivity has to be built from it
        // here.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<EmvEntryActivity> controller = Robolectric.buildActivity(EmvEntryActivity.class, started).setup();
        EmvEntryActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.emvStatus);
        String shown = "";
        // Runs at most 1500 rounds of 10 ms, about 15 seconds, and stops early once the activity
        // finishes. Idling runs work posted to the main looper, and the sleep gives work outside
        // it time to progress.
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only a changed status is printed, with line breaks replaced so each status fits on
            // one line.
            if (!shown.contentEquals(status.getText())) {
                shown = status.getText().toString();
                System.out.println("status: " + shown.replace("\n", " | "));
            }
            Thread.sleep(10);
        }
        // Delivers the activity's result code and intent to HostActivity.onActivityResult, matched
        // to the intent that started it.
        shadowOf(host).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Destroying the controller ends this activity before the next payment builds a new one.
        controller.destroy();
    }
}
