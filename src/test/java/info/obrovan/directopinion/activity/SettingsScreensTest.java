/*
 * Drives the password, language, payout-mode and profile screens through a shared activity field.
 * open logs in through the StandInRule, builds the given screen and idles so its spinners and
 * prefilled values arrive. Clicks go through click, which returns only a dialog opened by that
 * click, so null means the screen sent nothing. After each change a separate
 * CommunicationWithServer checks what the server stored. It does so by logging in with the new or
 * old password, or by reading the profile's language, mode and detail with the session and secret
 * from preferences.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.antities.Profile;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The member's changes of password, language, payout mode and profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set by open or by a test before any helper reads a view from it.
     */
    private Activity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CommunicationWithServer client() {
        return new CommunicationWithServer(RuntimeEnvironment.getApplication());
    }

    private void open(Class<? extends Activity> screen, String login, String password) {
        standIn.logIn(login, password);
        activity = Robolectric.buildActivity(screen).setup().get();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Spinner spinner(int id) {
        return (Spinner) activity.findViewById(id);
    }

    private void select(int id, int position) {
        spinner(id).setSelection(position);
        idle();
    }

    /** Clicks the button and returns the dialog it opened, or null if none. */
    private Dialog click(int id) {
        // If the click opens no dialog, getLatestDialog returns the same dialog as before;
        // comparing the two tells a new dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        idle();
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : after;
    }

    /** The mode's dialog, prefilled with the stored detail: types the new detail and sends it; the reply's text. */
    private String sendDetail(Dialog details, int field, String prefilled, String detail) {
        EditText text = (EditText) details.findViewById(field);
        // The dialog must arrive prefilled with the stored detail before the new one replaces it.
        assertEquals(prefilled, text.getText().toString());
        text.setText(detail);
        return send(details);
    }

    /** OK on the mode's dialog; the reply's text. */
    private static String send(Dialog details) {
        details.findViewById(R.id.valider_button).performClick();
        idle();
        // After idle has delivered the server's answer, the reply is the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_response_alert)).getText().toString();
    }

    private static List<String> storedProfile() {
        // Uses the session and secret left in preferences by the rule's log-in; get(0) takes the
        // first profile of the list that info returns.
        Profile profile = client().info(StandInRule.preferences().getInt(Constants.SHARED_SESSION, -1),
                StandInRule.preferences().getString(Constants.SHARED_SECRET, null)).get(0);
        // The order matches the expected lists: language, mode number as text, payout detail.
        return Arrays.asList(profile.getLanguage(), profile.getPayment_mode(), profile.getPayment_info());
    }

    @Test
    public void passwordChangeIsSentThenOnlyTheNewPasswordLogsIn() {
        open(ModifPassword.class, "alice@example.com", "alice123");
        type(R.id.password, "alice789");
        type(R.id.confirpassword, "alice789");
        Dialog reply = click(R.id.btnconfirme);
        assertEquals("Password changed.",
                ((TextView) reply.findViewById(R.id.text_response_alert)).getText().toString());
        reply.findViewById(R.id.sortir_button_alert).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("OK", client().Authentification("alice@example.com", "alice789").getResponseStatus());
        // The old password must now fail, showing that the change replaced it.
        assertEquals("ERROR", client().Authentification("alice@example.com", "alice123").getResponseStatus());
    }

    /** A password shortened under 6 characters, or changed after its confirmation: the button opens nothing. */
    private void assertShortOrUnconfirmedPasswordNotSent(int button) {
        type(R.id.password, "alice7");
        // The password is typed long and then shortened to five characters, with a matching
        // confirmation, so only its length breaks the rule.
        type(R.id.password, "alice");
        type(R.id.confirpassword, "alice");
        // The message names which case failed; a null dialog means the click sent nothing.
        assertEquals("5 characters", null, click(button));
        type(R.id.password, "alice789");
        type(R.id.confirpassword, "alice789");
        // Both fields first match at eight characters, then the password alone changes, so only
        // the mismatch breaks the rule.
        type(R.id.password, "alice780");
        assertEquals("a password changed after its confirmation", null, click(button));
    }

    @Test
    public void passwordShortenedOrChangedAfterItsConfirmationIsNotSent() {
        open(ModifPassword.class, "alice@example.com", "alice123");
        assertShortOrUnconfirmedPasswordNotSent(R.id.btnconfirme);
    }

    @Test
    public void languageIsPreselectedChangedAndKept() {
        open(ModifLangueActivity.class, "bob@example.com", "bobby456");
        // Position 1 is this member's stored language, preselected once the profile has loaded.
        assertEquals(1, spinner(R.id.Langue).getSelectedItemPosition());
        select(R.id.Langue, 0);
        Dialog reply = click(R.id.btnconfirme);
        assertEquals("Language changed.",
                ((TextView) reply.findViewById(R.id.text_response_alert)).getText().toString());
        // Position 0 of the language spinner is stored as "fr".
        assertEquals("fr", storedProfile().get(0));
    }

    @Test
    public void payoutModeIsPreselectedItsDetailPrefilledThenChangedAndKept() {
        open(ModifPayementMode.class, "alice@example.com", "alice123");
        // Four entries, the prompt and three modes, with mode 1 preselected from the stored
        // profile.
        assertEquals(4, spinner(R.id.Pay).getCount());
        assertEquals(1, spinner(R.id.Pay).getSelectedItemPosition());
        select(R.id.Pay, 2);
        // The dialog for mode 2 is prefilled with the stored detail, the one that belonged to mode
        // 1.
        assertEquals("Payout mode changed.", sendDetail(click(R.id.btnconfirme), R.id.name_union,
                "alice.pay@example.com", "Alice Martin"));
        assertEquals(Arrays.asList("fr", "2", "Alice Martin"), storedProfile());
    }

    @Test
    public void okOnTheUntouchedPrefilledDetailSendsIt() {
        open(ModifPayementMode.class, "alice@example.com", "alice123");
        // With no selection and no typing, the preselected mode and its prefilled detail are sent,
        // so the stored profile is unchanged.
        assertEquals("Payout mode changed.", send(click(R.id.btnconfirme)));
        assertEquals(Arrays.asList("fr", "1", "alice.pay@example.com"), storedProfile());
    }

    @Test
    public void confirmWithNoPayoutModesLoadedOpensNothing() {
        standIn.logIn("alice@example.com", "alice123");
        // No server listens there: the mode list and the profile don't load.
        Constants.SERVER_URL = "http://127.0.0.1:1/";
        activity = Robolectric.buildActivity(ModifPayementMode.class).setup().get();
        idle();
        // With neither the modes nor the profile loaded, the confirm button opens no dialog at
        // all.
        assertNull(click(R.id.btnconfirme));
    }

    @Test
    public void profileIsPreselectedChangedAndKept() {
        open(ProfileActivity.class, "bob@example.com", "bobby456");
        assertEquals(1, spinner(R.id.Langue).getSelectedItemPosition());
        // Mode position 3 is the phone top-up, whose dialog holds the tel_top field checked below.
        assertEquals(3, spinner(R.id.Pay).getSelectedItemPosition());
        type(R.id.password, "bobnew99");
        type(R.id.confirpassword, "bobnew99");
        // Language position 2 is stored as "it", as the final check shows.
        select(R.id.Langue, 2);
        assertEquals("Profile saved.", sendDetail(click(R.id.btninscrire), R.id.tel_top,
                "0698765432", "0611223344"));
        assertEquals(Arrays.asList("it", "3", "0611223344"), storedProfile());
        assertEquals("OK", client().Authentification("bob@example.com", "bobnew99").getResponseStatus());
    }

    @Test
    public void profileSendsTheUntouchedPrefilledDetail() {
        open(ProfileActivity.class, "bob@example.com", "bobby456");
        type(R.id.password, "bobnew99");
        type(R.id.confirpassword, "bobnew99");
        assertEquals("Profile saved.", send(click(R.id.btninscrire)));
        // The language stays "en" because the spinner was left on its preselected position 1.
        assertEquals(Arrays.asList("en", "3", "0698765432"), storedProfile());
    }

    @Test
    public void profilePasswordShortenedOrChangedAfterItsConfirmationIsNotSent() {
        open(ProfileActivity.class, "bob@example.com", "bobby456");
        // The profile screen keeps the same password rules as ModifPassword, so the same helper
        // checks its register button.
        assertShortOrUnconfirmedPasswordNotSent(R.id.btninscrire);
    }
}
