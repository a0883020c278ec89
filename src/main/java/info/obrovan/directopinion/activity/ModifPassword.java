/*
 * Lets a signed-in user set a new password typed twice. Text watchers on both fields keep two
 * validity flags and show inline errors: the first field needs at least six characters, the second
 * must equal the first. The confirm button copies both texts into fields and starts
 * PasswordChangeTask only when both flags hold and the texts match. The task clears two
 * shared-preference reply keys, sends the new password with the stored session id and secret, and
 * then shows a result dialog built from whichever key was filled. Closing that dialog returns to
 * MainActivity.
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
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

public class ModifPassword extends AppCompatActivity {
    EditText password,confpassword;
    Button modifButton;
    Context context;
    /**
     * Progress dialog shown by PasswordChangeTask while the request runs; showAlert uses its own
     * local dialog instead.
     */
    ProgressDialog dialog;
    CommunicationWithServer communicationWithServer;
    private List<Produit> productsFromServer;
    SharedPreferences sharedPreferences;
    /**
     * Preference keys for the stored secret and session id, both sent with the password change
     * request.
     */
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";


    /**
     * Validity flags kept up to date by the two text watchers and checked together when the
     * confirm button is pressed.
     */
    boolean passwordvalide;
    boolean confpasswordvalide;

/**
 * Snapshots of both fields taken at click time; doInBackground sends passwordtext, so it must be
 * set before the task starts.
 */
String passwordtext;
String confpasswordtext;
    String alertMessage;
    boolean msg_error;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.profilelabele));
      context=this;
        Typeface font_type = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf"); //font of design
  sharedPreferences = this.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        password= (EditText)findViewById(R.id.password);
        password.setTypeface(font_type);
        confpassword= (EditText)findViewById(R.id.confirpassword);
        confpassword.setTypeface(font_type);
        modifButton=(Button)findViewById(R.id.btnconfirme);
        modifButton.setTypeface(font_type);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lengths 0 to 5 all end in the else branch, so the error is shown and the flag is
                // false; for example five characters fail and six pass.
                if(password.length()==0) {
                    password.setError(ModifPassword.this.getString(R.string.testpassword));
                    passwordvalide=false;
                }if (password.length()>=6){
                    password.setError(null);
                    passwordvalide=true;
                }else{
                    password.setError(ModifPassword.this.getString(R.string.testpassword));
                    passwordvalide=false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after onTextChanged for the same edit and only ever sets the flag to true,
                // at six characters or more.
                if(password.length()==0) {
                    password.setError(ModifPassword.this.getString(R.string.testpassword));
                }if (password.length()>=6){
                    password.setError(null);
                    passwordvalide=true;
                }
            }
        });
        confpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Shows the mismatch error while the user types; the flag's final value for the
                // edit is settled in afterTextChanged.
                if(!(confpassword.getText().toString().equals(password.getText().toString()))) {
                    confpassword.setError(ModifPassword.this.getString(R.string.testconf));
                }else{
                    confpassword.setError(null);
                    confpasswordvalide=true;
                }
                confpasswordvalide=false;

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged runs after onTextChanged for each edit, so this decides the
                // flag: it ends true only when both texts are equal, which includes both being
                // empty.
                if(confpassword.length()==0) {
                    confpassword.setError(ModifPassword.this.getString(R.string.testconf));
                    confpasswordvalide=false;
                }
                if(confpassword.getText().toString().equals(password.getText().toString()) && confpassword.length()==password.length()){
                    confpassword.setError(null);
                    confpasswordvalide=true;
                }}
        });

        modifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only edits to the confirm field rerun its check, so a later change to the first
                // field can leave confpasswordvalide outdated; the explicit equals comparison
                // covers that. If any check fails, the click does nothing and shows no message.
                passwordtext=password.getText().toString();
                confpasswordtext=confpassword.getText().toString();

                if(passwordvalide && confpasswordvalide && passwordtext.equals(confpasswordtext)){modif();}

            }
        });

    }
    public void modif() {
        new PasswordChangeTask().execute();
    }
    /**
     * Builds the result dialog from alertMessage; msg_error swaps in the ic_false icon and
     * recolors the button and text, otherwise the layout's default look stays.
     */
    public void showAlert(){//show alert des reponse de serveur wsh
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.response_dialog);
        TextView text = (TextView)dialog.findViewById(R.id.text_response_alert);
        text.setText(alertMessage);
        Button sortir = (Button)dialog.findViewById(R.id.sortir_button_alert);
        ImageView imgresponse = (ImageView)dialog.findViewById(R.id.icon_response_alert);
        if(msg_error){
            imgresponse.setImageResource(R.drawable.ic_false);
            sortir.setBackgroundColor(Color.parseColor("#d32f2f"));
            text.setTextColor(Color.parseColor("#d32f2f"));
        }
        dialog.show();
        sortir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the result dialog always opens MainActivity and closes this screen, then
                // clears both reply keys so no old message carries over.
                dialog.dismiss();
                Intent intent = new Intent(ModifPassword.this, MainActivity.class);
                startActivity(intent);
                finish();
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit,null).apply();
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit1,null).apply();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation starts SettingsActivity explicitly and finishes this screen rather than
        // returning through the back stack.
        Intent intent = new Intent(ModifPassword.this, SettingsActivity.class);
        startActivity(intent);
        finish();
        return true;
    }
    class PasswordChangeTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears both reply keys first so that after the request a non-null key can only come
            // from this call.
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit1,null).apply();
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit,null).apply();
            dialog = ProgressDialog.show(context, ModifPassword.this.getString(R.string.loading),
                    ModifPassword.this.getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplicationContext());



        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the main thread with a session of -1 or a null secret when none is stored;
            // the outcome is read from the reply keys in onPostExecute, not from the returned
            // list.
            productsFromServer = communicationWithServer.ModifPassword(passwordtext, sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET,null));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            //show responses
            if(sharedPreferences.getString(Constants.SHARED_repinscrit,null)!=null){
                alertMessage=sharedPreferences.getString(Constants.SHARED_repinscrit,null);
                msg_error =true;
            }if(sharedPreferences.getString(Constants.SHARED_repinscrit1,null)!=null){
                alertMessage=sharedPreferences.getString(Constants.SHARED_repinscrit1,null);
                msg_error =false;
            }
            showAlert();


        }
    }
}
