/*
 * Sets up the main screen: on a fresh start it puts the campaigns list in the content area, and
 * the options menu later swaps that area for the call journal or the payments list, or starts the
 * profile or settings activity. Every list screen goes through show(), so only one fragment
 * occupies R.id.content at a time.
 */
package info.obrovan.directopinion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.fragment.CampagneFragment;
import info.obrovan.directopinion.fragment.JournalFragment;
import info.obrovan.directopinion.fragment.PaiementFragment;

/**
 * Main screen: shows the campaigns; its menu switches to the call journal or the payments, and
 * opens the profile and the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // that was shown, and adding a new one here would replace the one the user had picked.
        if (savedInstanceState == null) {
            show(new CampagneFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fragment item returns true after show() and nothing is kept, so picking the current
        // item again builds a fresh fragment and reloads it; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.nav_campagne:
                show(new CampagneFragment());
                return true;
            case R.id.nav_journal:
                show(new JournalFragment());
                return true;
            case R.id.nav_paiement:
                show(new PaiementFragment());
                return true;
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void show(Fragment fragment) {
        // replace() removes whatever fragment R.id.content holds. Nothing is added to the back
        // stack, so Back leaves the activity rather than returning to the previous list. commit()
        // runs the change later, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
