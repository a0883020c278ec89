/*
 * Exercises MainActivity and the campaign, journal and payment fragments it swaps into
 * R.id.content, switching between them through the menu. Most tests log in through the StandInRule
 * before building the activity, so the fragments' requests carry a session. The one test that
 * skips this expects the log-in screen. Several tests replace the AsyncTask executor with a list
 * that holds tasks and then run them by hand, to order server answers against taps or against the
 * activity's destruction.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.antities.Campaign;
import info.obrovan.directopinion.antities.Payment;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.fragment.CampagneFragment;
import info.obrovan.directopinion.fragment.JournalFragment;
import info.obrovan.directopinion.fragment.PaiementFragment;
import info.obrovan.directopinion.outils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main screen and its three fragments, logged in as a member of the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Builds and resumes the activity, then idles so the requests started on creation have
     * answered before the test reads the screen.
     */
    private MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment now in the content container; after a menu switch it is the new one only
        // once the looper has run the transaction, which open ensures.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static ListView list(MainActivity activity) {
        // Each fragment's layout uses the id listView, so one lookup serves all three; getView is
        // null when the fragment has no view.
        return shown(activity).getView().findViewById(R.id.listView);
    }

    private static void open(MainActivity activity, int menuItem) {
        // clickMenuItem hands the item to the activity's menu handling; the idle commits the
        // fragment transaction or starts the activity that the item triggers.
        shadowOf(activity).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuReachesEveryScreen() {
        standIn.logIn("alice@example.com", "alice123");
        MainActivity activity = main();
        assertTrue(shown(activity) instanceof CampagneFragment);
        open(activity, R.id.nav_journal);
        assertTrue(shown(activity) instanceof JournalFragment);
        open(activity, R.id.nav_paiement);
        assertTrue(shown(activity) instanceof PaiementFragment);
        open(activity, R.id.nav_campagne);
        assertTrue(shown(activity) instanceof CampagneFragment);
        open(activity, R.id.nav_profile);
        // Profile and settings open activities instead of fragments, so these checks read the
        // started intent rather than the container.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        open(activity, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void campaignsShowWithEarningsAndATapOpensTheDetail() {
        standIn.logIn("alice@example.com", "alice123");
        MainActivity activity = main();
        ListView list = list(activity);
        // Five campaigns are listed for this member; position 1 is the one tapped below.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Banking: call and form", ((Campaign) list.getAdapter().getItem(1)).getTitle());
        // Only the endings of the two buttons' labels are checked, so the amounts must close the
        // text whatever words come before them.
        assertTrue(((Button) activity.findViewById(R.id.ajout)).getText().toString().endsWith("4.00"));
        assertTrue(((Button) activity.findViewById(R.id.quitter)).getText().toString().endsWith("9.50"));

        // With a null view, performItemClick still calls the list's item-click listener for
        // position 1 and id 1.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailCampActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("idcamp"));
        assertEquals("callform", detail.getStringExtra("topic"));
        // The numbers arrive as one JSON array string, not as a string array extra.
        assertEquals("[\"0644444444\",\"0655555555\"]", detail.getStringExtra("numbers"));
        // Every extra is a string, the session id included, so the expected value is built by
        // concatenating the stored int onto "".
        assertEquals("" + StandInRule.preferences().getInt(Constants.SHARED_SESSION, -1), detail.getStringExtra("session"));
        assertEquals(StandInRule.preferences().getString(Constants.SHARED_SECRET, null), detail.getStringExtra("secret"));
    }

    @Test
    public void aTapBeforeTheEarningsArriveOpensTheDetailWithTheSecret() {
        standIn.logIn("alice@example.com", "alice123");
        List<Runnable> calls = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        MainActivity activity = main();
        // Only the first held task runs, so the tap comes while the later requests are still held;
        // the detail intent must still carry the secret from preferences.
        calls.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        list(activity).performItemClick(null, 1, 1);
        assertEquals(StandInRule.preferences().getString(Constants.SHARED_SECRET, null),
                shadowOf(activity).getNextStartedActivity().getStringExtra("secret"));
    }

    @Test
    public void withoutSessionTheCampaignsScreenGoesToLogin() {
        // No log-in on the rule: without a session the campaigns fragment starts LoginActivity and
        // leaves its list without an adapter.
        MainActivity activity = main();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(list(activity).getAdapter());
    }

    /** Alice's main screen switched by its menu to the journal or the payments. */
    private ListView openedAsAlice(int menuItem) {
        standIn.logIn("alice@example.com", "alice123");
        MainActivity activity = main();
        open(activity, menuItem);
        // The quitter amount is checked after the switch, so it must still be shown once another
        // fragment has replaced the campaigns.
        assertTrue(((Button) activity.findViewById(R.id.quitter)).getText().toString().endsWith("9.50"));
        return list(activity);
    }

    @Test
    public void journalListsTheMembersCalls() {
        ListView list = openedAsAlice(R.id.nav_journal);
        assertEquals(5, list.getAdapter().getCount());
        // getValid holds the call's status as text, here "pending".
        Produit call = (Produit) list.getAdapter().getItem(3);
        assertEquals("Holidays by web form", call.getCampaign());
        assertEquals("pending", call.getValid());
    }

    @Test
    public void eachTappedPaymentShowsItsOwnDetail() {
        ListView list = openedAsAlice(R.id.nav_paiement);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026-11-10", ((Payment) list.getAdapter().getItem(1)).getStart_date());

        // The expected texts of the four dialog fields for each payment, in list order; the second
        // field holds only the amount, with no label.
        String[][] details = {
                {"Date: 2026-10-10", "3.00", "Method: By email", "Paid on: 2026-10-15"},
                {"Date: 2026-11-10", "2.50", "Method: By email", "Paid on: 2026-11-14"}};
        int[] texts = {R.id.text, R.id.text2, R.id.text3, R.id.text4};
        // The detail calls wait here until the test lets them run, as a slow server would.
        List<Runnable> detailCalls = new ArrayList<>();
        // The override comes after the list has loaded, so only the detail requests started by the
        // taps are held.
        ShadowPausedAsyncTask.overrideExecutor(detailCalls::add);
        for (int payment = 0; payment < details.length; payment++) {
            list.performItemClick(null, payment, payment);
            shadowOf(Looper.getMainLooper()).idle();
            // Each tap holds exactly one request: the first idle runs the click, remove(0) runs
            // that request, and the second idle shows its answer as the dialog.
            detailCalls.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            for (int i = 0; i < texts.length; i++) {
                assertEquals(details[payment][i], ((TextView) dialog.findViewById(texts[i])).getText().toString());
            }
            // OK closes this payment's dialog before the next payment is tapped.
            dialog.findViewById(R.id.dialogButtonOK).performClick();
        }
    }

    @Test
    public void resultsArrivingAfterTheScreenIsGoneAreDropped() {
        standIn.logIn("alice@example.com", "alice123");
        List<Runnable> calls = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        // The test passes if nothing throws. Each pass builds a screen, switches its fragment,
        // destroys it, and only then runs the held tasks.
        for (int menuItem : new int[] {R.id.nav_journal, R.id.nav_paiement}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            open(controller.get(), menuItem);
            controller.pause().stop().destroy();
            // The campaigns' calls, then this screen's, answer the destroyed screen.
            calls.forEach(Runnable::run);
            // Clearing keeps the tasks from running a second time in the next pass.
            calls.clear();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // InlineExecutorService runs each task at once, so this screen loads its payments normally
        // before the detail tap.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open(controller.get(), R.id.nav_paiement);
        // From here tasks are held again, so the payment detail request answers only after the
        // screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        list(controller.get()).performItemClick(null, 0, 0);
        controller.pause().stop().destroy();
        calls.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
