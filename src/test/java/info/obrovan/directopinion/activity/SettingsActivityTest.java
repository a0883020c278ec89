/*
 * Checks that each row of the settings list starts its own screen and finishes the settings
 * activity. A new SettingsActivity is built for every row because the click finishes it. Rows 0, 1
 * and 2 lead, in order, to the password, language and payout-mode screens.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import info.obrovan.directopinion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachRowOpensItsScreen() {
        Class<?>[] screens = {ModifPassword.class, ModifLangueActivity.class, ModifPayementMode.class};
        for (int row = 0; row < screens.length; row++) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            ListView list = controller.get().findViewById(R.id.Mylist);
            // The shadow's performItemClick calls the list's item-click listener for the row
            // without needing a layout pass.
            shadowOf(list).performItemClick(row);
            assertEquals(screens[row].getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            // isFinishing shows that the settings activity called finish after starting the next
            // screen.
            assertTrue(controller.get().isFinishing());
        }
    }
}
