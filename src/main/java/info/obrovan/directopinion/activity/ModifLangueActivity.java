/*
 * Lets a signed-in user pick French, English or Italian from a spinner and sends that choice to
 * the server. On start, if a network is active, ProfileInfoTask fetches the profile and moves the
 * spinner to its stored language. Without a network, an error notice is shown instead and closes
 * itself after two seconds. Pressing the confirm button runs LanguageChangeTask, which clears two
 * shared-preference reply keys, calls the server with the selected code plus the stored session id
 * and secret, then reads whichever reply key was filled to build the result dialog. Closing that
 * dialog returns to MainActivity.
 */
package info.obrovan.directopinion.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.Profile;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

public class ModifLangueActivity extends AppCompatActivity {
    Spinner spinLangue;
    Button modifButton;
    private List<Produit> productsFromServer;
    Context context;
     /**
      * Holds whichever dialog is currently showing: the offline notice or the loading dialog of
      * either task; each task's onPostExecute dismisses the one its onPreExecute stored here.
      */
     Dialog dialog;
    CommunicationWithServer communicationWithServer;
     private List<Profile> listprofile;
     /**
      * Language code sent to the server; it stays null until the spinner reports a selection, and
      * only positions 0, 1 and 2 change it.
      */
     String languetext;

    /**
     * Preference keys for the stored session id and secret, passed along with every server call
     * made from this screen.
     */
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";

    /**
     * Filled by LanguageChangeTask.onPostExecute from the reply keys and read by showAlert;
     * msg_error selects the error styling.
     */
    String alertMessage;
    boolean msg_error;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_langue);
        context=this;
        Typeface font_type = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf"); //font of design
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.profilelabele));
        // The same preference file holds the session, the secret and the server reply keys read
        // after each request.
        sharedPreferences = this.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        spinLangue=(Spinner)findViewById(R.id.Langue);
        ArrayAdapter spinner_Adapter1 = new ArrayAdapter(ModifLangueActivity.this, android.R.layout.simple_spinner_item,
                ModifLangueActivity.this.getResources().getStringArray(R.array.langue_array));
        spinner_Adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLangue.setAdapter(spinner_Adapter1);

        modifButton=(Button)findViewById(R.id.btnconfirme);

        modifButton.setTypeface(font_type);
        spinLangue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
               // Maps a spinner position to a language code in the order of langue_array: 0 gives
               // fr, 1 gives en, 2 gives it; any other position leaves the previous code in place.
               if(i==0){
                languetext="fr";
                }if(i==1){
                languetext="en";
                }if(i==2){
                languetext="it";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The profile is fetched only with a connection; offline, the user sees a notice instead
        // and the spinner stays at its first entry.
        if(isOnline()) {
            getInfo();

        }else {

            dialog = ProgressDialog.show(context,getApplication().getString(R.string.error) ,
                   getApplication().getString(R.string.internet), true);
            // Closes the offline notice automatically: the Handler posts to the main thread, so
            // cancel runs about 2000 ms after the notice appears.
            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {
                    dialog.cancel();

                }
            };

            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 2000);

        }
        modifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modif();
            }
        });


    }

//connectivity


    public boolean isOnline() {
        // A network that is still connecting counts as online; when there is no active network,
        // getActiveNetworkInfo gives null and the method returns false.
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public void getInfo() {
        new ProfileInfoTask().execute();
    }

    public void modif() {
        new LanguageChangeTask().execute();
    }

    /**
     * Builds the result dialog from alertMessage; when msg_error is set it swaps in the ic_false
     * icon and recolors the button and the text, otherwise the layout's default look is kept.
     */
    public void showAlert(){//show alert des reponse de serveur wsh
        // A local dialog, separate from the dialog field, so dismissing it leaves the task's
        // progress dialog reference untouched.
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
                // clears both reply keys so the next request does not start with an old message.
                dialog.dismiss();
                Intent intent = new Intent(ModifLangueActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit,null).apply();
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit1,null).apply();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation starts SettingsActivity explicitly and finishes this screen instead of
        // relying on the back stack.
        Intent intent = new Intent(ModifLangueActivity.this, SettingsActivity.class);
        startActivity(intent);
        finish();
        return true;
    }
    class LanguageChangeTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears both reply keys before the request so that afterwards a non-null key can only
            // have been written during this call.
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit1,null).apply();
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit,null).apply();
            dialog = ProgressDialog.show(context, ModifLangueActivity.this.getString(R.string.loading),
                    ModifLangueActivity.this.getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplicationContext());



        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the main thread; a missing session gives -1 and a missing secret gives
            // null. onPostExecute reads the outcome from the two reply keys, not from the returned
            // list.
            productsFromServer = communicationWithServer.ModifLangue(languetext, sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET,null));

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
    class ProfileInfoTask extends AsyncTask< String,String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, ModifLangueActivity.this.getString(R.string.loading),
                    ModifLangueActivity.this.getString(R.string.Please), true);

            communicationWithServer = new CommunicationWithServer(context);

        }

        @Override
        protected String doInBackground(String... strings) {
            listprofile = communicationWithServer.info(sharedPreferences.getInt(SHARED_SESSION,-1) , sharedPreferences.getString(SHARED_SECRET,null));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            // A null list leaves the spinner where it is. Only the first profile is consulted, and
            // its code must be exactly fr, en or it to move the spinner to position 0, 1 or 2.
            if(listprofile!=null  ){
                if(listprofile.get(0).getLanguage().equals("fr") ){
                    spinLangue.setSelection(0);
                }
                if(listprofile.get(0).getLanguage().equals("en")){
                    spinLangue.setSelection(1);
                }
                if(listprofile.get(0).getLanguage().equals("it")){
                    spinLangue.setSelection(2);
                }
            }
        }
    }
}
