/*
 * Runs a registration screen that collects name, surname, email, password with confirmation,
 * country, language and a mode, checks each field as it is typed, and sends the registration once
 * a mode-specific extra detail is entered. Text watchers and the terms checkbox set boolean flags,
 * and the register button checks them all at once. The country and mode spinners are filled by two
 * AsyncTasks started in onCreate only when a network is active, and their listeners map the chosen
 * position back into the loaded lists. The register button opens one of three dialogs chosen by
 * the mode type, and its OK button runs RegisterTask. RegisterTask clears two reply keys in shared
 * preferences, calls the server, then reads whichever key was set to pick the text and style that
 * showAlert shows. Choosing a language at position 1 or 2 switches the locale and restarts the
 * activity, which drops all entered values.
 */
package info.obrovan.directopinion.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.Mode;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.ResponseFromServer;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InscrireActivity extends AppCompatActivity {
    ResponseFromServer responseFromServer;
    /**
     * etat holds the type code of the chosen mode and decides which extra-detail dialog opens,
     * idmode is the mode id sent with the registration, info_2 is the text typed in that dialog,
     * and message is the reply text shown by showAlert.
     */
    String nametext, surnametext, emailtext, passwordtext, confpasswordtext, contrytext, languetext, etat, idmode, info_2,message;
    EditText name, prenom, email, password, confpassword, text_inscrit;
    CheckBox satView;
    Button inscrireButton;
    Context context;
    ProgressDialog dialog;
    /**
     * Shared by several paths: CountryListTask fills it with the country list, RegisterTask
     * replaces it with the value returned by Inscrit, and the country spinner listener reads it by
     * position.
     */
    private List<Produit> productsFromServer;
    private List<Mode> modeFromServer;

    int contryID;
    SharedPreferences sharedPreferences;
    String spinnerlangue;
    ListView mListView;
    ArrayList<String> pays;
    ArrayList<String> mode;
    Spinner spinCountry, spinMode;
    /**
     * Each flag starts false and only a text watcher or the checkbox handler sets it, so the
     * register check passes only after the user has edited every field. msg_error tells showAlert
     * which style to use for the reply.
     */
    boolean nomvalide = false,prenomvalide= false,emailvalide= false,passwordvalide= false,confpasswordvalide= false,textinscritvalide= false,msg_error = false;

    /**
     * client used for the web service calls
     */
    private CommunicationWithServer communicationWithServer;

    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";
    private String SHARED_repinscrit = "com.obrovan.directopinion.repinscrit";
    private String SHARED_repinscrit1 = "com.obrovan.directopinion.repinscrit1";
    private ImageView imgname,imgprenom,imgmail,imgpass,imgconf,imgcustum;

    boolean etatcheck = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscrire);
        // Loaded once from the app assets and applied to the input fields, labels and register
        // button below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");



        context = this;
        // The up arrow is handled by onSupportNavigateUp, which goes to the login screen rather
        // than back through the stack.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.inscriptionlabele));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The same preferences file is where RegisterTask clears and then reads the two
        // registration reply keys, and where showAlert clears them again.
        sharedPreferences = getApplication().getSharedPreferences(Constants.SHARED_PREF_NAME ,
                MODE_PRIVATE);


        /**
         * Findviews for register
         */


        name = (EditText) findViewById(R.id.Name);
        name.setTypeface(tf);
        prenom = (EditText) findViewById(R.id.Prenom);
        prenom.setTypeface(tf);
        email = (EditText) findViewById(R.id.email);
        email.setTypeface(tf);
        password= (EditText) findViewById(R.id.password);
        password.setTypeface(tf);
        confpassword = (EditText) findViewById(R.id.confirpassword);
        confpassword.setTypeface(tf);
        inscrireButton = (Button) findViewById(R.id.btninscrire);
        inscrireButton.setTypeface(tf);
        final String EMAIL_PATTERN ="^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$";




          /*
         * check the field name
         */

        nametext = name.getText().toString();
        // Both onTextChanged and afterTextChanged apply the same rule, so nomvalide ends true
        // after any edit that leaves at least one character, and false once the field is cleared.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (name.length() == 0) {
                    name.setError(getString(R.string.testnom));
                    nomvalide = false;
                } else {
                    name.setError(null);
                    nomvalide = true;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (name.length() == 0) {
                    name.setError(getString(R.string.testnom));
                    nomvalide = false;
                } else {
                    name.setError(null);
                    nomvalide = true;
                }
            }
        });

          /*
         * check the field Surname
         */

        surnametext = prenom.getText().toString();
        // beforeTextChanged drops the flag to false at the start of each edit, and the two later
        // callbacks set it again from the new length.
        prenom.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prenomvalide = false;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (prenom.length() == 0) {
                    prenom.setError(getString(R.string.testprenom));
                    prenomvalide = false;
                } else {
                    prenom.setError(null);
                    prenomvalide = true;
                }
            }

            public void afterTextChanged(Editable s) {
                if (prenom.length() == 0) {
                    prenom.setError(getString(R.string.testprenom));
                    prenomvalide = false;
                } else {
                    prenom.setError(null);
                    prenomvalide = true;
                }
            }
        });
          /*
         * check the field Email
         */

        emailtext = email.getText().toString();
        // The email is checked against EMAIL_PATTERN on each change. Only onTextChanged does work
        // here, and it sets both the error text and emailvalide.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!email.getText().toString().matches(EMAIL_PATTERN)) {
                    email.setError(getString(R.string.testmail));
                    emailvalide = false;
                } else {
                    email.setError(null);
                    emailvalide = true;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }

        });
           /*
         * check the field mot de passe
         */
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (password.length() == 0) {
                    password.setError(getString(R.string.testpassword));
                    passwordvalide = false;
                }

                // Six characters is the minimum: "abc12" (5) keeps the error and a false flag, and
                // "abc123" (6) sets the flag. An empty field gets the same error and flag from
                // both checks.
                if (password.length() >= 6) {
                    passwordvalide = true;
                } else {
                    password.setError(getString(R.string.testpassword));
                    passwordvalide = false;
                }
                // Retyping the password recomputes the match with the confirmation field, so
                // confpasswordvalide can turn false even though that field was not touched. The
                // error icon on the confirmation field is not updated by this line.
                confpasswordvalide = confpassword.getText().toString().equals(password.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (password.length() >= 6) {
                    passwordvalide = true;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        /*
         * check the field Confirm Password
         */
        confpasswordtext = confpassword.getText().toString();
        confpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison runs on edits to this field, and again on each edit of the
                // password.
                if (confpassword.getText().toString().equals(password.getText().toString())) {
                    confpassword.setError(null);
                    confpasswordvalide = true;

                } else {
                    confpassword.setError(getString(R.string.testconf));
                    confpasswordvalide = false;

                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (confpassword.length() == 0) {
                    confpassword.setError(getString(R.string.testconf));
                }
                // Sets the flag only when the two texts match. A mismatch makes it false in
                // onTextChanged, which runs first for the same edit.
                if ((confpassword.getText().toString().equals(password.getText().toString()))
                        && (confpassword.length() == password.length())) {
                    confpassword.setError(null);
                    confpasswordvalide = true;
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });



        /*
         * country label
         */

        TextView textpays=(TextView)findViewById(R.id.textpays);
        textpays.setTypeface(tf);

    	/*
    	 * langue label
    	 */
        TextView textlangue=(TextView)findViewById(R.id.textlanque);
        textlangue.setTypeface(tf);

        TextView textpayement=(TextView)findViewById(R.id.textpayement);







        // The checkbox state reaches the register check through itemClicked, which sets etatcheck
        // from the view it receives.
        satView = (CheckBox)findViewById(R.id.checkBox);

        spinCountry = (Spinner) findViewById(R.id.Pays);
        spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Index i of pays holds the label of productsFromServer item i, because pays gets
                // a blank at 0 and then items 1 onward, so the position is the matching product's
                // index.
                Produit sc = productsFromServer.get(position);

                // This id is parsed even for position 0, and then the branch below overrides it.
                // Integer.parseInt throws NumberFormatException if the id text is not a whole
                // number.
                contrytext = sc.getId().toString();
                contryID = Integer.parseInt(contrytext);
                // Position 0 is the blank entry, so it forces contryID to 0, which the register
                // check treats as no country chosen.
                if (position == 0) {
                    contryID = 0;

                } else {
                    Produit  s = productsFromServer.get(position);

                    contrytext = s.getId().toString();
                    contryID = Integer.parseInt(contrytext);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the country goes back to 0, so the register check fails
                // until a country is picked again.
                contryID = 0;
            }
        });


/*
 Langue List
 */

        Spinner spinLangue = (Spinner) findViewById(R.id.Langue);
        // The order of R.array.langue_array matters, because the selection listener below acts on
        // both the position and the label text.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.langue_array));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLangue.setAdapter(adapter);
/*
  Mode List
*/
        spinMode = (Spinner) findViewById(R.id.Pay);
        // The mode labels were added in the same order as modeFromServer, so the position indexes
        // that list directly.
        spinMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Mode t = modeFromServer.get(position);
                // Type codes "1", "2" and "3" each open a different extra-detail dialog on
                // register. "0" counts as no choice.
                etat = t.getTypemode().toString();
                idmode = t.getIdmode().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*
         * language choice: picks the language code and, for positions 1 and 2,
         * switches the app locale and restarts the activity
         */
        spinLangue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                final String selectedItem = arg0.getItemAtPosition(position).toString();
                Log.e("Name",""+selectedItem);
                /**
                 * english language are in three languages
                 */
                if (position==0 && (selectedItem.equals("Anglais") || selectedItem.equals("Inglese") || selectedItem.equals("English"))) {
                    languetext = "en";
                }

                /**
                 * french language are in three languages
                 */
                if (position==0 && (selectedItem.equals("Français") || selectedItem.equals("Francese") || selectedItem.equals("French"))) {
                    languetext = "fr";
                }
                if (position==0 && (selectedItem.equals("Italien") || selectedItem.equals("Italiano") || selectedItem.equals("Italian"))) {
                    languetext = "it";
                }

                // At position 1 the code is recorded, the default locale and the base context
                // configuration are switched, and the activity finishes and restarts with its own
                // intent so the layout reloads in the new language. The new instance starts with
                // empty fields and fresh flags.
                if (position==1 && (selectedItem.equals("Anglais") || selectedItem.equals("Inglese") || selectedItem.equals("English"))) {
                    languetext = "en";
                    Locale locale = new Locale(languetext);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;

                getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                    // Reusing getIntent keeps any extras the screen was opened with across the
                    // restart.
                    Intent refresh = getIntent();
                    finish();

                    startActivity(refresh);
                }
                if (position==1 && (selectedItem.equals("Français") || selectedItem.equals("Francese") || selectedItem.equals("French"))) {
                    languetext = "fr";
                    Locale locale = new Locale(languetext);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    finish();

                    startActivity(refresh);
                }
                if (position==1 && (selectedItem.equals("Italien") || selectedItem.equals("Italiano") || selectedItem.equals("Italian"))) {
                    languetext = "it";
                    Locale locale = new Locale(languetext);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    finish();

                    startActivity(refresh);
                }

                // Position 2 follows the same record, switch and restart steps as position 1 for
                // each of the three languages.
                if (position==2 && (selectedItem.equals("Anglais") || selectedItem.equals("Inglese") || selectedItem.equals("English"))) {
                    languetext = "en";
                    Locale locale = new Locale("");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    finish();

                    startActivity(refresh);
                }
                if (position==2&& (selectedItem.equals("Français") || selectedItem.equals("Francese") || selectedItem.equals("French"))) {
                    languetext = "fr";
                    Locale locale = new Locale(languetext);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    finish();

                    startActivity(refresh);
                }
                if (position==2&& (selectedItem.equals("Italien") || selectedItem.equals("Italiano") || selectedItem.equals("Italian"))) {
                    languetext = "it";
                    Locale locale = new Locale(languetext);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;

                    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                    Intent refresh = getIntent();
                    finish();

                    startActivity(refresh);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        /*
         * register button: checks the fields, then asks for the payment details
         */
        inscrireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Field texts are reread at click time. The values read in onCreate are replaced
                // here, and RegisterTask sends these fields.
                nametext = name.getText().toString();
                surnametext = prenom.getText().toString();
                emailtext = email.getText().toString();
                passwordtext = password.getText().toString();
                confpasswordtext = confpassword.getText().toString();


                // Each flag is set only by a text watcher or by the checkbox, so a field that was
                // never edited stays invalid whatever it holds. Mode type "0" and country 0 both
                // count as no choice, and so does no mode at all when the mode list didn't load.
                if(nomvalide && prenomvalide && emailvalide && passwordvalide && confpasswordvalide && etatcheck && contryID != 0 && etat != null && !etat.equals("0")) {
                    // Mode type "1" asks for an email address in a dialog, using the same
                    // EMAIL_PATTERN as the main email field.
                    if(etat.equals("1")){
                       final Dialog dialog = new Dialog(InscrireActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custominscrire_paypal);
                        // text_inscrit is a field so that RegisterTask can read the typed detail.
                        // Each dialog points it at its own input, and textinscritvalide is shared
                        // by all three dialogs' watchers.
                        text_inscrit = (EditText) dialog.findViewById(R.id.mail_paypal);
                        Button btn_ok = (Button) dialog.findViewById(R.id.valider_button);
                        text_inscrit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!text_inscrit.getText().toString().matches(EMAIL_PATTERN)) {
                                    text_inscrit.setError(getString(R.string.testmail));
                                     textinscritvalide = false;
                                } else {
                                    text_inscrit.setError(null);
                                    textinscritvalide = true;
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });


                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // inscrit starts RegisterTask, and AsyncTask.execute runs
                                // onPreExecute right away on this thread, so the dialog text is
                                // read into info_2 before dismiss closes the dialog.
                                if (textinscritvalide){
                                    inscrit();

                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                    // Mode type "2" asks for a name. Any non-empty text is accepted.
                    if(etat.equals("2")){
                        final Dialog dialog = new Dialog(InscrireActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custominscrire_union);
                        text_inscrit= (EditText) dialog.findViewById(R.id.name_union);
                        Button btn_ok = (Button) dialog.findViewById(R.id.valider_button);
                        text_inscrit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (text_inscrit.length()==0) {
                                    text_inscrit.setError(getString(R.string.testnom));
                                    textinscritvalide = false;
                                } else {
                                    text_inscrit.setError(null);
                                    textinscritvalide = true;
                                }

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });



                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (textinscritvalide){
                                    inscrit();
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                    // Mode type "3" asks for a number. Only emptiness is checked, with the testnum
                    // error text.
                    if(etat.equals("3")){

                       final Dialog dialog = new Dialog(InscrireActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custominscrire_top);

                        text_inscrit= (EditText) dialog.findViewById(R.id.tel_top);
                        Button btn_ok = (Button) dialog.findViewById(R.id.valider_button);

                        text_inscrit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (text_inscrit.length() == 0) {
                                    text_inscrit.setError(getString(R.string.testnum));
                                    textinscritvalide = false;
                                } else {
                                    text_inscrit.setError(null);
                                    textinscritvalide = true;
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (textinscritvalide){
                                    inscrit();
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }

                } else{

                    // Reached when any flag is false, no country is chosen, or no mode (or mode
                    // type "0") is selected. For example, a form where the terms box was never
                    // ticked ends here even if every text field is valid.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(InscrireActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

                    // Setting Dialog Title
                    alertDialog.setTitle(getResources().getString(R.string.error_regis));

                    // Setting Dialog Message
                    alertDialog.setMessage(getResources().getString(R.string.error_regis_text));

                    // The retry button has an empty handler, so the dialog simply closes and the
                    // form keeps its values.
                    alertDialog.setPositiveButton(getResources().getString(R.string.reessayer), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // on pressing cancel button
                    alertDialog.setNegativeButton(getResources().getString(R.string.annuler), new DialogInterface.OnClickListener() {
                        // Cancelling leaves the form for the login screen and finishes this
                        // activity, discarding what was typed.
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(InscrireActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });
                    // Showing Alert Message
                    alertDialog.show();

                }

            }
        });
        /**
         * check the internet Connection
         */
        if (isOnline()){

            Pays();
            Mode();

        }else {
            // The dialog field is shared with the tasks' progress dialogs. Here it shows the
            // no-internet message instead of a loading message.
            dialog = ProgressDialog.show(context, getApplication().getString(R.string.error),
                    getApplication().getString(R.string.internet), true);

            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {
                    dialog.cancel();
                }
            };
            Handler pdCanceller = new Handler();
            // The message is cancelled after 2000 ms. The lists are not requested again in this
            // activity instance.
            pdCanceller.postDelayed(progressRunnable, 2000);
        }

    }

    /**
     * Receives the checkbox as its view and mirrors its checked state into etatcheck, which the
     * register button requires to be true.
     */
    public void itemClicked(View v) {
        if(((CheckBox)v).isChecked()){
            etatcheck = true;
        }
        else {
            etatcheck = false;
        }
    }

/**
 * Opens a fixed web page through an ACTION_VIEW intent, so the system picks an app to show it.
 */
public void linkaccept(View v){
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("http://www.survey-app.example/en/5/terms-and-conditions"));
    startActivity(intent);
}

    public void linkprivacy(View v){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.survey-app.example/en/4/privacy-policy"));
        startActivity(intent);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline; a
     * connecting network counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Starts CountryListTask, whose result fills the country spinner. Mode does the same for the
     * mode spinner through ModeListTask.
     */
    public void Pays(){
        new CountryListTask().execute();
    }
    public void Mode(){
        new ModeListTask().execute();
    }

    /**
     * Sends the registration; the outcome is shown by showAlert.
     */
    public void inscrit(){
        new RegisterTask().execute();

    }

    /**
     * Uses message and msg_error as RegisterTask left them. On error the icon, button text and
     * colours switch to the error style; otherwise the OK text and default look stay.
     */
    public void showAlert() {
       final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.response_dialog);
        final TextView text_response_alert = (TextView) dialog.findViewById(R.id.text_response_alert);
        final ImageView icon_response_alert = (ImageView) dialog.findViewById(R.id.icon_response_alert);
        text_response_alert.setText(message);
        Button btn_ok = (Button) dialog.findViewById(R.id.sortir_button_alert);
        btn_ok.setText(getString(R.string.dialog_ok));
        if(msg_error){
            icon_response_alert.setImageResource(R.drawable.ic_false);
            btn_ok.setText(getString(R.string.dialog_cancel));
            // Color.parseColor takes the "#RRGGBB" form, and the same colour is applied to both
            // the button and the reply text.
            btn_ok.setBackgroundColor(Color.parseColor("#d32f2f"));
            text_response_alert.setTextColor(Color.parseColor("#d32f2f"));
        }

        dialog.show();
        // Whatever the reply, the button leaves for the login screen, finishes this activity and
        // clears both stored replies.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(InscrireActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();

                    sharedPreferences.edit().putString(Constants.SHARED_repinscrit, null).apply();
                    sharedPreferences.edit().putString(Constants.SHARED_repinscrit1, null).apply();


            }
        });


    }


    /**
     * Always goes to the login screen and finishes, then returns true to report the up navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return true;
    }

    /**
     * Runs the registration call off the UI thread. The two reply keys are cleared before the
     * call, so after it the key that was set tells success from error.
     */
    class RegisterTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing both keys first means a reply left from an earlier attempt is not shown
            // again for this one.
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit1, null).apply();
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit, null).apply();
            // Read here, on the UI thread, while the detail dialog is still open.
            info_2 = text_inscrit.getText().toString();
            dialog = ProgressDialog.show(context, getString(R.string.loading),getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplicationContext());
        }

        @Override
        protected String doInBackground(String... args) {
            // The return value of Inscrit is stored in productsFromServer, the same list the
            // country spinner listener reads by position. The reply itself is read from shared
            // preferences in onPostExecute.
            productsFromServer = communicationWithServer.Inscrit(nametext,surnametext,emailtext,passwordtext,contryID,languetext,idmode,info_2);
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // The error key is checked first and the success key second, so if both are set the
            // success text wins and msg_error ends false. If neither is set, message and msg_error
            // keep their earlier values, with message null on the first attempt.
            if (sharedPreferences.getString(Constants.SHARED_repinscrit, null) != null) {
                message = sharedPreferences.getString(Constants.SHARED_repinscrit, null);
                msg_error = true;

            }
            if (sharedPreferences.getString(Constants.SHARED_repinscrit1, null) != null) {
                message = sharedPreferences.getString(Constants.SHARED_repinscrit1, null);
                msg_error = false;

            }
            showAlert();

        }

    }


    /**
     * Loads the modes without a progress dialog. A null result leaves the mode spinner without an
     * adapter, so etat stays null and registration is refused.
     */
    class ModeListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            communicationWithServer = new CommunicationWithServer(getApplication());
        }

        @Override
        protected String doInBackground(String... args) {
            modeFromServer = communicationWithServer.Listmode();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Labels are added in list order, which keeps spinner position i matched to
            // modeFromServer item i, as the mode listener expects.
            if (modeFromServer != null) {
                mode = new ArrayList<>();
                for (int i = 0; i < modeFromServer.size(); i++) {
                    mode.add(modeFromServer.get(i).getLabelmode());
                }
                ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mode);
                spinMode.setAdapter(adapter);
            }


        }

    }

    /**
     * Loads the countries behind a progress dialog held in the shared dialog field. A null result
     * only dismisses it and leaves the spinner empty, so contryID stays 0.
     */
    class CountryListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplication());
        }

        @Override
        protected String doInBackground(String... args) {
            productsFromServer = communicationWithServer.Listpays();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (productsFromServer != null) {


                // The blank label goes first and the loop starts at 1, so pays has the same size
                // as productsFromServer. With 4 items, pays becomes a blank followed by the labels
                // of items 1, 2 and 3.
                pays = new ArrayList<>();
                pays.add(0,"");
                for (int i = 1; i < productsFromServer.size(); i++) {
                    pays.add(productsFromServer.get(i).getCampaign());

                }

                ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, pays);


                spinCountry.setAdapter(adapter);
            }
        }

    }


}
