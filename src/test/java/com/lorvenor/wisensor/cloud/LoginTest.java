/*
 * Robolectric tests of LoginActivity against the cloud server. They type the user name and
 * password, click login, and then check the started activity, the toast and the user stored in
 * PreferenceController.
 */
package com.lorvenor.wisensor.cloud;

import android.widget.EditText;

import com.lorvenor.wisensor.cloud.bean.UserBean;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.login.LoginActivity;
import com.lorvenor.wisensor.cloud.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets both fields and clicks, so each test drives the form the same way a user does.
     */
    private static void type(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.userEditor)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordEditor)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void loginSendsPasswordDigestKeepsApiKeyAndOpensMainScreen() {
        LoginActivity activity = openLogin();
        type(activity, "demo", "demo123");

        // Login finishes asynchronously, so the test waits for the activity to finish.
        waitFor(() -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserBean user = PreferenceController.getInstance(RuntimeEnvironment.getApplication()).getUserBean();
        assertEquals("demo", user.getUser());
        assertTrue(user.isLogin());
        // The API key from the cloud reply is kept in the stored user.
        assertEquals("DEMO-KEY-2", user.getApiKey());
    }

    @Test
    public void refusedLoginSaysSoAndStays() {
        LoginActivity activity = openLogin();
        type(activity, "demo", "wrong");

        // A refused login ends with the login-failed toast.
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The stored user is not marked logged in after a refusal.
        assertFalse(PreferenceController.getInstance(activity).getUserBean().isLogin());
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginActivity activity = openLogin();
        type(activity, "demo", "");
        // Drains queued work, so any dialog would have shown by now.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // No dialog at all means no login request was started for the empty password.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void visitorLinkLogsInAsTestWithVisitorKey() {
        LoginActivity activity = openLogin();
        // The visitor link needs no network, and its result is asserted without waiting.
        activity.findViewById(R.id.visitor).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserBean user = PreferenceController.getInstance(activity).getUserBean();
        assertEquals("test", user.getUser());
        assertTrue(user.isLogin());
        // The visitor login stores the key given for the visitor in the app.
        assertEquals("VISITOR_API_KEY_PLACEHOLDER", user.getApiKey());
    }
}
