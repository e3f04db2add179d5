/*
 * Robolectric tests of the customer-service screen and of UpdateChecker. The service screen dials
 * a number, opens the website screen and closes. UpdateChecker reads the fake cloud's update
 * record, held in cloud.data, and answers with a SweetAlertDialog, a toast or a notification. Each
 * download offer opens the APK constant with ACTION_VIEW.
 */
package com.lorvenor.wisensor.cloud;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorvenor.wisensor.cloud.main.config.service.ServiceActivity;
import com.lorvenor.wisensor.cloud.main.config.service.WebsiteActivity;
import com.lorvenor.wisensor.cloud.update.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndUpdateTest extends AppTestSupport {
    /**
     * The download address that the update offers are expected to open.
     */
    private static final String APK = "http://www.sensorcloud.example/Public/app/wisensor-cloud-1.0.1.apk";

    private static ServiceActivity openService() {
        return Robolectric.buildActivity(ServiceActivity.class).setup().get();
    }

    @Test
    public void serviceScreenDialsOpensWebsiteAndGoesBack() {
        ServiceActivity activity = openService();
        activity.findViewById(R.id.customerServiceView).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The customer service entry starts ACTION_DIAL with a tel: URI, which opens the dialer
        // instead of placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:000-0000000"), dial.getData());

        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.websiteView).performClick();
        assertEquals(WebsiteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        WebsiteActivity website = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
        // The website screen loads Config.CNKQB_UPDATE_ROOT into its WebView.
        assertEquals(Config.CNKQB_UPDATE_ROOT, shadowOf((WebView) website.findViewById(R.id.webView)).getLastLoadedUrl());

        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.backView).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionOffersItsDownloadInADialog() {
        ServiceActivity activity = openService();
        // Passing true asks for feedback even when no update exists. Here the test data offers a
        // newer version, so a dialog appears.
        UpdateChecker.checkForDialog(activity, true);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog opens the APK with ACTION_VIEW.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(APK), download.getData());
    }

    @Test
    public void upToDateAppSaysSoOnlyWhenAsked() throws Exception {
        // Sets the fake server's version_code to the app's own, so no newer version is offered.
        cloud.data.getAsJsonObject("update").addProperty("version_code", Config.VERSION_CODE);
        ServiceActivity activity = openService();

        UpdateChecker.checkForDialog(activity, false);
        // When no toast should appear there is nothing to wait for, so a fixed pause lets the
        // background check finish before the main looper is drained.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        UpdateChecker.checkForDialog(activity, true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // When the app is up to date and feedback is asked for, a toast appears and no update
        // dialog.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog));
    }

    @Test
    public void newerVersionOffersItsDownloadInANotification() {
        UpdateChecker.checkForNotification(RuntimeEnvironment.getApplication());
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification path posts exactly one notification, whose tap intent opens the APK.
        waitFor(() -> shadowOf(manager).size() == 1);
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        Intent download = shadowOf(tap).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(APK), download.getData());
    }
}
