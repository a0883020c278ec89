package info.obrovan.directopinion.outils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.antities.ResponseFromServer;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client's own rules that every screen rests on: the token, and the failures each screen's
 * error path reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationWithServerTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final CommunicationWithServer client = new CommunicationWithServer(RuntimeEnvironment.getApplication());

    @Test
    public void sha1IsTheHexHmacSha1OfTheTextKeyedWithTheSecret() throws Exception {
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                client.sha1("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void noSessionOrAForgedTokenIsRefused() {
        assertNotEquals("OK", client.Earnings(-1, null).getResponseStatus());
        assertNull(client.Campaigns(-1, null));
        assertNull(client.ModifLangue("en", -1, null));
        assertNotNull(StandInRule.preferences().getString(Constants.SHARED_repinscrit, null));

        standIn.logIn("alice@example.com", "alice123");
        int session = StandInRule.preferences().getInt(Constants.SHARED_SESSION, -1);
        assertNull(client.Calls(session, "not the secret"));
        assertNull(client.Calls(session + 1, StandInRule.preferences().getString(Constants.SHARED_SECRET, null)));
    }

    @Test
    public void aServerOutOfReachGivesFailuresThatTheScreensShow() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        ResponseFromServer login = client.Authentification("alice@example.com", "alice123");
        assertNotNull(login.getResponseStatus());
        assertNotEquals("OK", login.getResponseStatus());
        assertEquals(-1, StandInRule.preferences().getInt(Constants.SHARED_SESSION, -1));
        assertNotNull(client.Password("alice@example.com").getResponseForgetfalse());
        assertNull(client.Listpays());
        assertNull(client.Inscrit("A", "B", "c@d.ef", "secret1", 1, "fr", "11", "c@d.ef"));
        assertNotNull(StandInRule.preferences().getString(Constants.SHARED_repinscrit, null));
    }
}
