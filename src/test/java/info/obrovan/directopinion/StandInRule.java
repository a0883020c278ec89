package info.obrovan.directopinion;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ServerStandIn;

/**
 * Starts the server stand-in of stubs/ on a free loopback port with its data file, points the app's
 * setting at it, and runs the screens' AsyncTasks inline (their results still wait for idle()).
 */
public class StandInRule extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        server = ServerStandIn.start(Paths.get("stubs/data.tsv"), 0);
        Constants.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Logs in through the app's client, which stores the session and secret as after LoginActivity. */
    public void logIn(String login, String password) {
        new CommunicationWithServer(RuntimeEnvironment.getApplication()).Authentification(login, password);
    }

    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }
}
