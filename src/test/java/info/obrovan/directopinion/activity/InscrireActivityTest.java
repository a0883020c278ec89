/*
 * Drives the registration screen under Robolectric the way a user would. Each test builds
 * InscrireActivity, types into fields through the shared activity field, picks spinner entries and
 * clicks buttons. It then reads the dialogs that Robolectric records and the intents the activity
 * started. Background requests run as AsyncTasks whose results reach the screen only when the main
 * looper is idled, so every step that can trigger one calls idle(). The success test checks the
 * new account on the server through its own CommunicationWithServer, and the refusal tests expect
 * the error alert.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.antities.Profile;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InscrireActivityTest {
    /**
     * JUnit needs rule fields to be public; the rule's preferences() is where the tests read the
     * session the app saved.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set by fill or directly by a test; type, select and items read it, so calling them before
     * the activity is built throws a NullPointerException.
     */
    private InscrireActivity activity;

    /**
     * In paused looper mode nothing queued on the main looper runs until this is called, including
     * AsyncTask onPostExecute callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // The spinner's selection listener is dispatched through the looper, so idling lets the
        // activity see the choice before the next step.
        idle();
    }

    /**
     * Compares entries by each adapter item's toString. For example, a country adapter of five
     * entries gives a five-element list with its blank first entry kept.
     */
    private List<String> items(int id) {
        Adapter adapter = ((Spinner) activity.findViewById(id)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** Opens the screen and fills it as a user does: fields typed, terms ticked, France and a mode chosen. */
    private void fill(String email, int mode) {
        // setup() takes the activity through create, start and resume; the idle after it lets the
        // loading tasks fill the spinners, so position 1 exists when it is selected.
        activity = Robolectric.buildActivity(InscrireActivity.class).setup().get();
        idle();
        fill(email);
        select(R.id.Pay, mode);
    }

    /**
     * Fills the form of an activity that is already built. It is used alone by the test that
     * builds the activity itself. Country position 1 is the first real country, because position 0
     * is blank.
     */
    private void fill(String email) {
        type(R.id.Name, "Durand");
        type(R.id.Prenom, "Carol");
        type(R.id.email, email);
        type(R.id.password, "carol789");
        type(R.id.confirpassword, "carol789");
        // One click ticks the terms box; a second click in the same test would untick it.
        activity.findViewById(R.id.checkBox).performClick();
        select(R.id.Pays, 1);
    }

    private Dialog register() {
        activity.findViewById(R.id.btninscrire).performClick();
        // getLatestDialog returns the most recent dialog of the whole test, so callers must check
        // that it is the one this click opened, as assertRefused does.
        return ShadowDialog.getLatestDialog();
    }

    /** The register button gives the "form incomplete" alert, not a mode's dialog; its retry closes it. */
    private void assertRefused(String rule) {
        Dialog dialog = register();
        // Type, showing state and title together identify the refusal alert; the rule string names
        // which broken rule a failure came from.
        assertTrue(rule, dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(rule, activity.getString(R.string.error_regis), ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the retry lets its handler finish before the next field is changed and
        // register() is called again.
        idle();
    }

    @Test
    public void registersWithTheEmailModeAndTheNewMemberLogsIn() {
        // Mode position 1 is "By email", whose dialog holds the mail_paypal field.
        fill("carol@example.com", 1);
        // Both spinners must have been filled from the server: the country list starts with an
        // empty entry and the mode list starts with a prompt at position 0.
        assertEquals(Arrays.asList("", "France", "Italy", "United Kingdom", "Belgium"), items(R.id.Pays));
        assertEquals(Arrays.asList("Choose a payout mode", "By email", "By money transfer (name)", "By phone top-up"),
                items(R.id.Pay));

        Dialog details = register();
        ((EditText) details.findViewById(R.id.mail_paypal)).setText("carol.pay@example.com");
        // OK on the mode dialog sends the registration; idle delivers the server's answer as the
        // reply dialog.
        details.findViewById(R.id.valider_button).performClick();
        idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Registration done: you can log in now.",
                ((TextView) reply.findViewById(R.id.text_response_alert)).getText().toString());
        // The reply's exit button starts LoginActivity; getNextStartedActivity removes that intent
        // from the shadow's queue.
        reply.findViewById(R.id.sortir_button_alert).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A client outside the activity checks what the server stored. Authentification with the
        // typed password must succeed, and the session and secret that the next lines read from
        // preferences let info fetch the profile.
        CommunicationWithServer client = new CommunicationWithServer(RuntimeEnvironment.getApplication());
        assertEquals("OK", client.Authentification("carol@example.com", "carol789").getResponseStatus());
        Profile profile = client.info(StandInRule.preferences().getInt(Constants.SHARED_SESSION, -1),
                StandInRule.preferences().getString(Constants.SHARED_SECRET, null)).get(0);
        // The profile holds language "fr", mode "1", which matches spinner position 1, and the
        // address typed in the dialog as payout detail.
        assertEquals(Arrays.asList("fr", "1", "carol.pay@example.com"),
                Arrays.asList(profile.getLanguage(), profile.getPayment_mode(), profile.getPayment_info()));
    }

    @Test
    public void aFormBreakingARuleGetsTheErrorAlert() {
        // One activity serves every step: after each refusal's retry closes the alert, one field
        // is fixed and another is broken, so each assertion isolates a single rule.
        fill("Carol@example.com", 1);
        assertRefused("an upper-case email");
        type(R.id.email, "carol@example.com");
        // Position 0 is the prompt entry, not a real mode.
        select(R.id.Pay, 0);
        assertRefused("the payout mode of type 0");
        select(R.id.Pay, 1);
        // The confirmation keeps the earlier value, so the password and its confirmation now
        // differ.
        type(R.id.password, "carol780");
        assertRefused("a password changed after its confirmation");
    }

    @Test
    public void withNoPayoutModesLoadedRegisterGivesTheErrorAlert() {
        List<Runnable> lists = new ArrayList<>();
        // Holds each AsyncTask runnable instead of running it, so the test decides when each
        // request runs and against which server address.
        ShadowPausedAsyncTask.overrideExecutor(lists::add);
        activity = Robolectric.buildActivity(InscrireActivity.class).setup().get();
        // The first held task runs against the working server address.
        lists.get(0).run();
        // No server listens there: the payout modes' request fails.
        Constants.SERVER_URL = "http://127.0.0.1:1/";
        // This second task runs after the address change, so it fails; idle then delivers its
        // failed result before the form is filled.
        lists.get(1).run();
        idle();
        // The overload without a mode skips building the activity and choosing a mode, since no
        // modes were loaded to choose from.
        fill("carol@example.com");
        assertRefused("no payout mode loaded");
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        activity = Robolectric.buildActivity(InscrireActivity.class).setup().get();
        // No idle is needed: the link clicks start VIEW intents at once, and they are read back in
        // click order.
        activity.findViewById(R.id.linkaccept).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.linkprivacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://www.survey-app.example/en/5/terms-and-conditions", terms.getDataString());
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.survey-app.example/en/4/privacy-policy", privacy.getDataString());
    }
}
