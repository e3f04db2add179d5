/*
 * Two Robolectric checks on how LoginActivity starts: with a stored last user it shows the version
 * and fills the user field, and after loginAs it hands over to MainActivity at once and finishes
 * itself.
 */
package com.lorvenor.wisensor.cloud;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvenor.wisensor.cloud.bean.UserBean;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.login.LoginActivity;
import com.lorvenor.wisensor.cloud.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensLoginScreenWithVersionAndLastUser() throws Exception {
        // Stored before the activity is built, since the user field is filled during setup.
        PreferenceController.getInstance(RuntimeEnvironment.getApplication()).setUserBean(new UserBean("demo"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks the manifest's launcher entry before using that same intent to build the
        // activity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals("V1.0.0.103", ((TextView) activity.findViewById(R.id.versionView)).getText().toString());
        assertEquals("demo", ((EditText) activity.findViewById(R.id.userEditor)).getText().toString());
    }

    @Test
    public void loggedInUserGoesStraightToMainScreen() {
        loginAs("demo", "DEMO-KEY-2");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // getNextStartedActivity reads the start queued during setup; isFinishing shows that
        // finish was called then too.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
