/*
 * Shows the splash layout for three seconds on a background thread, then starts LoginActivity and
 * finishes; when the stored logged-in flag reads "true" it also starts MainActivity right after.
 */
package info.obrovan.directopinion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.outils.Constants;

public class SplashActivity extends Activity {


    SharedPreferences sharedPreferences;
    /**
     * Key of the logged-in flag in the app's SharedPreferences; only the string "true" counts, and
     * a missing key reads as null.
     */
    private String SHARED_islogued = "com.obrovan.directopinion.islogued";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        Thread splashThread = new Thread() {
            @Override
            public void run() {

                try {
                    sleep(3000);
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent);
                    finish();

                        // The null check comes first because calling equals on a missing value
                        // would throw.
                        if (sharedPreferences.getString(SHARED_islogued, null) != null && sharedPreferences.getString(SHARED_islogued, null).equals("true")) {
                            Intent main = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(main);
                            finish();
                        }

                } catch (InterruptedException e) {

                    // An interruption during the wait skips both launches, leaving the splash
                    // screen shown.
                    e.printStackTrace();
                }
            }

        };

        splashThread.start();
    }


}
