/*
 * Signs a user in through a button that reads the login and password fields and runs an AsyncTask.
 * The task calls CommunicationWithServer.Authentification on a worker thread and spins until the
 * response reports isExecuting. Back on the UI thread, it either stores the logged-in flag and
 * opens MainActivity or shows a retry-or-quit dialog. The activity and task share login, password,
 * communicationWithServer and responseFromServer as fields, so onPreExecute must create the client
 * before doInBackground uses it. Other buttons open web pages or switch to the register and
 * password screens.
 */
package info.obrovan.directopinion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.ResponseFromServer;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

public class LoginActivity extends AppCompatActivity {
    // UI references.

    private EditText loginEditText;
    private EditText passwordEditText;
    /**
     * Offline notice kept as a field so the delayed runnable can cancel it.
     */
    ProgressDialog dialog = null;
    private String login;
    private String password;
    private CommunicationWithServer communicationWithServer;
    private ResponseFromServer responseFromServer;
    private ImageButton facebook, youtube,faq;
    private String SHARED_islogued = "com.obrovan.directopinion.islogued";
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // This is only a warning: without a network the screen still loads and a login can still
        // be tried.
        if (!isOnline()) {

            dialog = ProgressDialog.show(LoginActivity.this, getApplication().getString(R.string.error),
                    getApplication().getString(R.string.internet), true);
            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {
                    dialog.cancel();
                }
            };

            Handler pdCanceller = new Handler();
            // The Handler posts to the main thread's looper, so the notice shown at t=0 is
            // cancelled on the UI thread at about t=2 s.
            pdCanceller.postDelayed(progressRunnable, 2000);
        }

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        loginEditText = (EditText) findViewById(R.id.login);
        loginEditText.setTypeface(tf);

        passwordEditText = (EditText) findViewById(R.id.password);
        passwordEditText.setTypeface(tf);

        Button loginButton = (Button) findViewById(R.id.btnLogin);

        loginButton.setTypeface(tf);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login = loginEditText.getText().toString();
                password = passwordEditText.getText().toString();
                // toString() on the field text gives a string, so empty fields are not stopped
                // here; they reach Connexion as empty strings.
                if ((login != null) && (password != null)) {
                    Connexion();


                }

            }
        });

        facebook = (ImageButton) findViewById(R.id.facebook);
        youtube = (ImageButton )findViewById(R.id.youtube);
        faq=(ImageButton)findViewById(R.id.faq);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login = loginEditText.getText().toString();
                password = passwordEditText.getText().toString();
                if ((login != null) && (password != null)) {
                    Connexion();


                }

            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with a web URI lets the system choose a browser or app to show the
                // page.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(intent);

            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/ExamplePage"));
                startActivity(intent);

            }
        });
        faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.survey-app.example/en/3/faq"));
                        startActivity(intent);

                    }
                });
        Button registerButton = (Button) findViewById(R.id.btnLogin2);
        registerButton.setTypeface(tf);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, InscrireActivity.class);
                startActivity(intent);
                // finish() removes the login screen from the back stack, so pressing back in
                // registration does not return here.
                finish();
            }
        });

        Button forgottenPasswordButton = (Button) findViewById(R.id.btnLinkToRegisterScreen);
        forgottenPasswordButton.setTypeface(tf);
        forgottenPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
                startActivity(intent);
                // Like registration, this screen replaces the login screen instead of stacking on
                // top of it.
                finish();
            }
        });

    }

    /**
     * Returns true when an active network exists and is connected or still connecting; a null
     * active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    // fonction de connexion

    public void Connexion() {

        // Stores the current text in the fields that doInBackground reads on the worker thread.
        login = loginEditText.getText().toString();
        password = passwordEditText.getText().toString();


        // execute() runs onPreExecute on the UI thread, then doInBackground on a worker thread,
        // then onPostExecute on the UI thread.
        new AsyncAuthentificationJson().execute();
    }

    /**
     * Takes no parameters and reports no progress; its result travels through responseFromServer,
     * while the returned string is null.
     */
    class AsyncAuthentificationJson extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The client is created here, before doInBackground calls it.
            communicationWithServer = new CommunicationWithServer(getApplicationContext());
        }

        @Override
        protected String doInBackground(String... strings) {

            // The response object returned here is polled below, and its status is read only in
            // onPostExecute.
            responseFromServer = communicationWithServer.Authentification(login, password);
            // wait until the server response has been received
            while (!responseFromServer.isExecuting()) {
                // Cancelling the task is the only other way out of the loop; otherwise it keeps
                // checking until isExecuting returns true.
                if (isCancelled()) break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only the exact status "OK" counts as success; any other value, including a different
            // letter case, shows the error dialog.
            if (responseFromServer.getResponseStatus().equals("OK")) {
                // The logged-in flag is stored as the string "true" under the shared key.
                sharedPreferences.edit().putString(Constants.SHARED_islogued, "true").apply();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                alert.setTitle(getResources().getString(R.string.error_auth));
                alert.setMessage(getResources().getString(R.string.error_auth_text));
                alert.setPositiveButton(getResources().getString(R.string.reessayer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the password is cleared; the login text stays, and the keyboard is
                        // shown for the retry.
                        passwordEditText.setText("");
                        passwordEditText.requestFocus();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                alert.setNegativeButton(getApplication().getString(R.string.annuler), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Quitting closes the activity and then ends the whole process with status
                        // 0.
                        finish();
                        System.exit(0);
                    }
                });
                alert.show();
            }


        }


    }
}
