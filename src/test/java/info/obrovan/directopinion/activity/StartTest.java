package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import info.obrovan.directopinion.StandInRule;
import info.obrovan.directopinion.outils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The launcher: SplashActivity opens LoginActivity after its 3 s, and MainActivity too when the
 * stored flag says the member is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The screens the splash starts, in order: waits for the first, then a little longer. */
    private static List<String> startedBySplash(ShadowApplication application) throws InterruptedException {
        for (int wait = 0; wait < 100 && application.peekNextStartedActivity() == null; wait++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = application.getNextStartedActivity()) != null; ) {
            started.add(0, intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void splashOpensLoginThenMainWhenLoggedIn() throws InterruptedException {
        ShadowApplication application = shadowOf((Application) RuntimeEnvironment.getApplication());
        long start = System.nanoTime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(Arrays.asList(LoginActivity.class.getName()), startedBySplash(application));
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);

        StandInRule.preferences().edit().putString(Constants.SHARED_islogued, "true").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(Arrays.asList(LoginActivity.class.getName(), MainActivity.class.getName()),
                startedBySplash(application));
    }
}
