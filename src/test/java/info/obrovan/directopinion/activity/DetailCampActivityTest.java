/*
 * Drives DetailCampActivity under Robolectric with campaigns fetched through the app's own client
 * after logging in against the server from StandInRule. campaign() builds the same extras the list
 * screen sends, and each test checks what the activity starts: the permission request, ACTION_CALL
 * intents to campaign numbers, or WebviewCampaignActivity with link, secret and session. Started
 * intents are consumed in order by getNextStartedActivity, so each assertion depends on the ones
 * before it.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.antities.Campaign;
import info.obrovan.directopinion.other.MyPhoneStateListener;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailCampActivityTest {
    /**
     * A JUnit rule, so the server is started and SERVER_URL set before each test and the server
     * stopped after it.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by campaign() and read back by tests to check the session extra and the form link's user
     * value.
     */
    private String session;

    /** Alice logged in, campaign id fetched through the app's client, with CampagneFragment's extras. */
    private Intent campaign(String id) {
        standIn.logIn("alice@example.com", "alice123");
        SharedPreferences prefs = StandInRule.preferences();
        // -1 only if login stored nothing; the session is then sent as "-1".
        int s = prefs.getInt(Constants.SHARED_SESSION, -1);
        session = "" + s;
        CommunicationWithServer client = new CommunicationWithServer(app);
        // Earnings returns the secret only on "OK", so this also checks that the signed call
        // succeeds before campaigns are listed.
        String secret = client.Earnings(s, prefs.getString(Constants.SHARED_SECRET, null)).getResponeSecret();
        for (Campaign c : client.Campaigns(s, secret)) {
            if (c.getId().equals(id)) {
                // The extra keys must match what DetailCampActivity reads; the call duration goes
                // as "call_duree".
                return new Intent(app, DetailCampActivity.class).putExtra("idcamp", c.getId())
                        .putExtra("session", session).putExtra("title", c.getTitle())
                        .putExtra("description", c.getDescription()).putExtra("start", c.getStart_date())
                        .putExtra("pay", c.getCost()).putExtra("numbers", c.getNumbers())
                        .putExtra("number", c.getNumber()).putExtra("topic", c.getTopic())
                        .putExtra("link", c.getLink()).putExtra("type", c.getType())
                        .putExtra("formallocation", c.getFormallocation()).putExtra("secret", secret)
                        .putExtra("valide", c.getValide()).putExtra("call_duree", c.getCallduration());
            }
        }
        throw new AssertionError("no campaign " + id);
    }

    /**
     * Consumes the next started intent, checks it is an ACTION_CALL on a tel: URI, and returns the
     * dialled number.
     */
    private static String dialled(DetailCampActivity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void callAsksThePermissionThenDialsACampaignNumberNeverTheLastOneTwice() {
        // setup() runs the activity through create, start, resume and visible.
        ActivityController<DetailCampActivity> controller =
                Robolectric.buildActivity(DetailCampActivity.class, campaign("1")).setup();
        DetailCampActivity activity = controller.get();
        View button = activity.findViewById(R.id.callcamp);

        // The permission is not granted yet, so the click must request CALL_PHONE and dial
        // nothing.
        button.performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows the request as one started intent; no call besides it.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        String last = null;
        // Twenty clicks: each number must be one of the three in campaign 1 and differ from the
        // one before, so repeating a number even once fails the test.
        for (int i = 0; i < 20; i++) {
            button.performClick();
            String number = dialled(activity);
            assertTrue(number, Arrays.asList("0611111111", "0622222222", "0633333333").contains(number));
            assertNotEquals(last, number);
            last = number;
        }
        // Back from the dialer, a "call" campaign opens no form.
        controller.pause().stop().restart();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privateOrBlockedCampaignShowsThePrivateTextInsteadOfTheButton() {
        // Campaigns 4 and 5 are blocked by the server data; campaign 2 is dialable and becomes
        // blocked only by overriding valide with "0".
        Intent[] blocked = {campaign("4"), campaign("5"), campaign("2").putExtra("valide", "0")};
        for (Intent intent : blocked) {
            DetailCampActivity activity = Robolectric.buildActivity(DetailCampActivity.class, intent).setup().get();
            // INVISIBLE, not GONE: the button keeps its place in the layout.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.callcamp).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());
            assertEquals(app.getString(R.string.textprivate),
                    ((TextView) activity.findViewById(R.id.testerror)).getText().toString());
        }
    }

    @Test
    public void callformDialsStoresLinkAndDurationThenOpensTheFormOnReturn() {
        // Granted before setup so the click dials at once, with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<DetailCampActivity> controller =
                Robolectric.buildActivity(DetailCampActivity.class, campaign("2")).setup();
        DetailCampActivity activity = controller.get();
        // Left and back without a call: no form.
        controller.pause().stop().restart().resume();
        // No form opens on return because no call has been placed yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.callcamp).performClick();
        String number = dialled(activity);
        assertTrue(number, number.equals("0644444444") || number.equals("0655555555"));
        // The stored link is the campaign link with the session added as user.
        String link = "http://www.survey-app.example/form/2?id=2&user=" + session;
        SharedPreferences prefs = StandInRule.preferences();
        assertEquals(link, prefs.getString(Constants.SHARED_LINK, null));
        // The campaign's callduration is stored as text, here "180".
        assertEquals("180", prefs.getString(Constants.SHARED_Call_duration, null));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The activity must register MyPhoneStateListener before dialling.
        assertTrue(shadowOf(telephony).getListener() instanceof MyPhoneStateListener);

        // Returning after the call must open the form with the stored link and the same secret and
        // session.
        controller.pause().stop().restart();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewCampaignActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(link, form.getStringExtra("link"));
        assertEquals(activity.getIntent().getStringExtra("secret"), form.getStringExtra("secret"));
        assertEquals(session, form.getStringExtra("session"));
    }

    @Test
    public void formCampaignButtonOpensTheFormWithLinkSecretAndSession() {
        Intent intent = campaign("3");
        DetailCampActivity activity = Robolectric.buildActivity(DetailCampActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.callcamp);
        // A form-only campaign relabels the call button with R.string.link.
        assertEquals(app.getString(R.string.link), button.getText().toString());

        // No permission is granted in this test; the click opens the form directly, with no call
        // or permission request.
        button.performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewCampaignActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("http://www.survey-app.example/form/3?id=3&user=" + session, form.getStringExtra("link"));
        assertEquals(intent.getStringExtra("secret"), form.getStringExtra("secret"));
        assertEquals(session, form.getStringExtra("session"));
    }
}
