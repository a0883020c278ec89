/*
 * Checks the log-in screen. Its links open web pages or other screens, a right password opens the
 * main screen and leaves the session in preferences, and a wrong one shows an alert whose retry
 * empties the password field. logIn builds the activity, types the credentials, clicks the log-in
 * button and idles the main looper. That way the server's answer is handled before the test looks
 * at intents or dialogs.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.outils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private LoginActivity logIn(String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login)).setText("alice@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // Without this idle the request's result would not yet have reached the activity, so no
        // intent or dialog would exist.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void linksOpenTheirPagesAndScreens() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each of these views must start an ACTION_VIEW intent whose scheme starts with "http", so
        // both http and https links pass.
        int[] pages = {R.id.facebook, R.id.youtube, R.id.faq};
        for (int page : pages) {
            activity.findViewById(page).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().getScheme().startsWith("http"));
        }
        // As asserted, btnLogin2 leads to InscrireActivity and btnLinkToRegisterScreen leads to
        // PasswordActivity.
        activity.findViewById(R.id.btnLogin2).performClick();
        assertEquals(InscrireActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        assertEquals(PasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPasswordOpensMainAndStoresTheSession() {
        LoginActivity activity = logIn("alice123");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The log-in flag is stored as the string "true", not as a boolean, so it is read with
        // getString.
        assertEquals("true", StandInRule.preferences().getString(Constants.SHARED_islogued, null));
        // -1 is the default returned when no session id was saved, so any stored id passes.
        assertNotEquals(-1, StandInRule.preferences().getInt(Constants.SHARED_SESSION, -1));
    }

    @Test
    public void wrongPasswordShowsTheErrorWhoseRetryClearsThePassword() {
        LoginActivity activity = logIn("wrong");
        // A failed log-in starts no activity, so the intent queue is empty and returns null.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler clear the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());
    }
}
