/*
 * Asks for an email address and requests a password reset for it. The field's watcher keeps
 * emailvalide in step with a lowercase email pattern. The confirm button copies the text to
 * emailtext and starts PasswordResetTask only when emailvalide is true. The task sends emailtext
 * through CommunicationWithServer, and its onPostExecute picks the message and colours from the
 * returned ResponseFromServer before showAlert shows them. Closing that alert, like the Up button,
 * leads to LoginActivity.
 */
package info.obrovan.directopinion.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.ResponseFromServer;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

public class PasswordActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    private CommunicationWithServer communicationWithServer;

    Context context;
    /**
     * It starts false, so the button does nothing until the watcher has seen a matching address.
     */
    boolean emailvalide = false;
    ProgressDialog dialog;
    String emailtext;
    boolean msg_error = false;
    String alertMessage;


    private List<Produit> productsFromServer;
    private ResponseFromServer responseFromServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_resetpassword);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        sharedPreferences = getApplication().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);

        final EditText email = (EditText) findViewById(R.id.email);
        email.setTypeface(tf);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!email.getText().toString().matches("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$")) {
                    email.setError(getString(R.string.testmail));
                    emailvalide = false;
                } else {
                    email.setError(null);
                    emailvalide = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button but = (Button) findViewById(R.id.btnconfirme);
        but.setTypeface(tf);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copied on the main thread, because doInBackground reads emailtext rather than
                // the view.
                emailtext = email.getText().toString();
                if (emailvalide) {

                    password();

                }
            }
        });


    }

    public void password() {
        new PasswordResetTask().execute();
    }

    public void showAlert() {


        final Dialog dialog = new Dialog(PasswordActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.response_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text_response_alert);
        text.setText(alertMessage);
        Button button = (Button) dialog.findViewById(R.id.sortir_button_alert);

        ImageView img = (ImageView) dialog.findViewById(R.id.icon_response_alert);

        // Without an error, the layout's own icon and colours stay.
        if (msg_error) {
            img.setImageResource(R.drawable.ic_false);
            button.setBackgroundColor(Color.parseColor("#d32f2f"));
            text.setTextColor(Color.parseColor("#d32f2f"));
        }
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing the alert always leads to LoginActivity and finishes this screen,
                // whether the reset succeeded or failed.
                Intent intent = new Intent(PasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent s = new Intent(this, LoginActivity.class);
        startActivity(s);
        finish();
        return true;

    }
    class PasswordResetTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // These keys are cleared before each request, though the outcome here is read from
            // responseFromServer.
            sharedPreferences.edit().putString(Constants.SHARED_rep_password1, null).apply();
            sharedPreferences.edit().putString(Constants.SHARED_rep_password, null).apply();
            dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplicationContext());


        }

        @Override
        protected String doInBackground(String... params) {

            // The reply is stored in a field and only read in onPostExecute, on the main thread.
            responseFromServer = communicationWithServer.Password(emailtext);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            // The failure text is checked last, so when both texts are present the error message
            // and red styling win. When neither is present, the earlier msg_error and alertMessage
            // are shown again.
            if (responseFromServer.getResponseForgettrue() != null) {
                msg_error = false;
                alertMessage = responseFromServer.getResponseForgettrue();

            }
            if (responseFromServer.getResponseForgetfalse() != null) {
                msg_error = true;
                alertMessage = responseFromServer.getResponseForgetfalse();

            }

            showAlert();
        }
    }
}
