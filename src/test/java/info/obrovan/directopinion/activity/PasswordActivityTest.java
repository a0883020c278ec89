/*
 * Checks the forgotten-password screen with one known email and one unknown email. For each email,
 * reset builds a fresh activity, sends the request and idles so the reply dialog appears. It then
 * checks that the dialog's exit button starts LoginActivity before handing back the reply's text
 * view. The text and its colour tell success from failure: the unknown email gets the red error
 * colour and the known one does not.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Asks a reset for the email and returns the reply's text view, after checking its button leads to log-in. */
    private TextView reset(String email) {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.btnconfirme).performClick();
        // Idling lets the request's result open the reply dialog; without it getLatestDialog could
        // return null or an earlier dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        reply.findViewById(R.id.sortir_button_alert).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return (TextView) reply.findViewById(R.id.text_response_alert);
    }

    @Test
    public void knownEmailGetsTheLinkAnUnknownOneTheErrorInRed() {
        TextView known = reset("bob@example.com");
        assertEquals("A link to choose a new password has been sent to bob@example.com.", known.getText().toString());
        // The known email's text may use any colour except the error red.
        assertNotEquals(Color.parseColor("#d32f2f"), known.getCurrentTextColor());

        TextView unknown = reset("nobody@example.com");
        assertEquals("No member has this email.", unknown.getText().toString());
        assertEquals(Color.parseColor("#d32f2f"), unknown.getCurrentTextColor());
    }
}
