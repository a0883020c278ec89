/*
 * Lets a signed-in user change their password, language and payment mode and send the change to a
 * server. onCreate wires validation watchers on the two password fields and fills the language and
 * payment spinners. When a network is up, ProfileInfoTask then loads the current profile and
 * selects the matching spinner entries and payment detail. Once both password flags are set,
 * pressing the button opens a dialog for the chosen payment mode's detail. Confirming it runs
 * ProfileChangeTask, whose reply is read back from SharedPreferences and shown by showAlert before
 * returning to MainActivity. The watchers, spinner listeners and tasks talk through shared fields
 * such as etat, languetext, payment_info and the validity flags.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.Profile;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    Button modifButton;
    EditText text_inscrit;
    EditText password, confpassword;
    Context context;
    /**
     * Holds whichever ProgressDialog is current: the offline notice in onCreate or the loading
     * dialog of either task, each of which dismisses the one it showed.
     */
    ProgressDialog dialog;
    private CommunicationWithServer communicationWithServer;
    private List<Produit> productsFromServer;
    private List<Profile> listprofile;
    Spinner spinpayement, spinLangue;
    /**
     * etat is the payment mode code "1", "2" or "3" set by the payment spinner and sent by
     * ProfileChangeTask; payment_info is the detail loaded from the server and used to prefill the
     * dialogs; info_2 is the detail the user confirmed.
     */
    String etat, payment_info, languetext, passwordtext, confpasswordtext, alertMessage, info_2;
    /**
     * textinscritvalide is the validity of the detail field in whichever payment dialog was opened
     * last; it and the password flags start false, and the password flags gate the button.
     */
    boolean textinscritvalide, passwordvalide = false, confpasswordvalide = false,msg_error=false;
    SharedPreferences sharedPreferences;
    /**
     * Keys into the app's SharedPreferences for the session id and secret that both server calls
     * in this class send.
     */
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";

    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profilelabele));
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        password = (EditText) findViewById(R.id.password);
        password.setTypeface(font);
        confpassword = (EditText) findViewById(R.id.confirpassword);
        confpassword.setTypeface(font);
        modifButton = (Button) findViewById(R.id.btninscrire);
        modifButton.setTypeface(font);

        // Keeps passwordvalide in step with the field: for example 5 characters leave the error
        // shown and the flag false, while 6 clear the error and set the flag true.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (password.length() == 0) {

                    password.setError(getString(R.string.testpassword));
                    passwordvalide = false;
                }
                // Six or more characters clears the error and marks the password valid; fewer
                // marks it invalid again.
                if (password.length() >= 6) {

                    password.setError(null);
                    passwordvalide = true;
                } else {
                    password.setError(getString(R.string.testpassword));
                    passwordvalide = false;

                }
                // Recomputed on each password edit, so changing the password after the
                // confirmation was typed drops the match until the two strings agree again.
                confpasswordvalide = confpassword.getText().toString().equals(password.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (password.length() == 0) {
                    password.setError(getString(R.string.testpassword));

                }
                if (password.length() >= 6) {
                    password.setError(null);
                    passwordvalide = true;


                }
            }
        });
        // Checks the confirmation against the current password text on every edit of the
        // confirmation field.
        confpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (confpassword.getText().toString().equals(password.getText().toString())) {

                    confpassword.setError(null);
                    confpasswordvalide = true;
                } else {
                    confpassword.setError(getString(R.string.testconf));


                }
                // onTextChanged always leaves confpasswordvalide false; afterTextChanged, which
                // runs next for the same edit, sets it true when the two fields hold the same
                // text.
                confpasswordvalide = false;

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty confirmation shows the error, and the flag is set true again below only
                // if the password is empty too, since then both strings are equal.
                if (confpassword.length() == 0) {
                    confpassword.setError(getString(R.string.testconf));
                    confpasswordvalide = false;
                }

                if (confpassword.getText().toString().equals(password.getText().toString()) && confpassword.length() == password.length()) {
                    confpassword.setError(null);

                    confpasswordvalide = true;

                }
            }
        });
        spinLangue = (Spinner) findViewById(R.id.Langue);
        ArrayAdapter<String> myAdapter0 = new ArrayAdapter<String>(ProfileActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.langue_array));
        myAdapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLangue.setAdapter(myAdapter0);

        spinpayement = (Spinner) findViewById(R.id.Pay);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(ProfileActivity.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.payement_array));
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinpayement.setAdapter(myAdapter);

        // Position 0 assigns nothing, so etat keeps its previous value (null until another entry
        // is chosen). Positions 1 to 3 map to the same digit, which ProfileInfoTask relies on when
        // it selects the spinner by the stored mode.
        spinpayement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    etat = "1";
                }
                if (position == 2) {
                    etat = "2";
                }
                if (position == 3) {
                    etat = "3";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinLangue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // These codes must follow the order of langue_array. onPostExecute of
                // ProfileInfoTask maps them back to the same positions.
                if (position == 0) {
                    languetext = "fr";
                }
                if (position == 1) {
                    languetext = "en";
                }
                if (position == 2) {
                    languetext = "it";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reads both password texts into fields for ProfileChangeTask, then opens one of three
        // dialogs by etat, each only when both password flags are set; otherwise the click does
        // nothing.
        modifButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                passwordtext = password.getText().toString();
                confpasswordtext = confpassword.getText().toString();
                // Mode "1" asks for an e-mail address, checked against a lowercase-only pattern.
                if (passwordvalide && confpasswordvalide && etat == "1") {
                    final Dialog dialog = new Dialog(ProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custominscrire_paypal);

                    text_inscrit = (EditText) dialog.findViewById(R.id.mail_paypal);
                    text_inscrit.setBackgroundResource(R.drawable.empty_edittext);
                    Button dialogButton = (Button) dialog.findViewById(R.id.valider_button);

                    text_inscrit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String EMAIL_REGEX = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$";
                            if (!text_inscrit.getText().toString().matches(EMAIL_REGEX)) {

                                text_inscrit.setError(getString(R.string.testmail));
                                textinscritvalide = false;
                            } else {
                                text_inscrit.setError(null);
                                text_inscrit.setBackgroundResource(R.drawable.not_empty_edittext);

                                textinscritvalide = true;

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // Prefilled with the value loaded from the server, or null if loading has not
                    // finished. The watcher is attached first, so the prefill sets
                    // textinscritvalide.
                    text_inscrit.setText(payment_info);
                    dialogButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // textinscritvalide is shared by all three dialogs; each dialog's
                            // prefill and edits set it.
                            if (textinscritvalide) {

                                // modif starts ProfileChangeTask, whose onPreExecute reads
                                // text_inscrit synchronously on this thread, so the entered detail
                                // is captured before the dialog is dismissed on the next line.
                                modif();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }

                // Mode "2" takes a name; any non-empty text is accepted, and the field keeps the
                // layout's own background until the first edit.
                if (passwordvalide && confpasswordvalide && etat == "2") {

                    final Dialog dialog = new Dialog(ProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custominscrire_union);

                    text_inscrit = (EditText) dialog.findViewById(R.id.name_union);

                    Button dialogButton = (Button) dialog.findViewById(R.id.valider_button);
                    text_inscrit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (text_inscrit.length() == 0) {
                                text_inscrit.setBackgroundResource(R.drawable.empty_edittext);

                                textinscritvalide = false;
                            } else {
                                text_inscrit.setBackgroundResource(R.drawable.not_empty_edittext);


                                textinscritvalide = true;

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    text_inscrit.setText(payment_info);
                    dialogButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (textinscritvalide) {

                                modif();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();

                }

                // Mode "3" takes a phone number; like mode "2" it only checks that the field is
                // not empty.
                if (passwordvalide && confpasswordvalide && etat == "3") {

                    final Dialog dialog = new Dialog(ProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custominscrire_top);

                    text_inscrit = (EditText) dialog.findViewById(R.id.tel_top);
                    text_inscrit.setBackgroundResource(R.drawable.empty_edittext);
                    Button dialogButton = (Button) dialog.findViewById(R.id.valider_button);

                    text_inscrit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (text_inscrit.length() == 0) {
                                text_inscrit.setBackgroundResource(R.drawable.empty_edittext);

                                textinscritvalide = false;
                            } else {
                                text_inscrit.setBackgroundResource(R.drawable.not_empty_edittext);


                                textinscritvalide = true;

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    text_inscrit.setText(payment_info);
                    dialogButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (textinscritvalide) {

                                modif();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();

                }


            }
        });


        // Without a network the profile is not loaded, so payment_info stays null and the spinners
        // keep their first entries; the notice closes itself after 2000 ms through a Handler on
        // the main thread.
        if (isOnline()) {
            getInfo();
        } else {

            dialog = ProgressDialog.show(context, getApplication().getString(R.string.error),
                    getApplication().getString(R.string.internet), true);

            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {

                    dialog.cancel();

                }
            };

            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 2000);


        }
    }

    /**
     * True only when there is an active network that is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Starts ProfileInfoTask; onCreate calls it only when isOnline is true.
     */
    public void getInfo() {

        new ProfileInfoTask().execute();

    }

    /**
     * Starts ProfileChangeTask; each payment dialog calls it once its detail field is valid.
     */
    public void modif() {

        new ProfileChangeTask().execute();

    }

    /**
     * Shows the server's reply held in alertMessage, styled red when msg_error is set. Closing it
     * returns to MainActivity and clears both reply keys.
     */
    public void showAlert() {

        // Without msg_error the icon, button and text keep the layout's styling; msg_error is a
        // field that ProfileChangeTask sets before each call.
        final Dialog dialog = new Dialog(ProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.response_dialog);

        final TextView text = (TextView) dialog.findViewById(R.id.text_response_alert);
        text.setText(alertMessage);
        final Button dialogButton = (Button) dialog.findViewById(R.id.sortir_button_alert);
        final ImageView img = (ImageView) dialog.findViewById(R.id.icon_response_alert);
        if(msg_error){
            img.setImageResource(R.drawable.ic_false);
            dialogButton.setBackgroundColor(Color.parseColor("#d32f2f"));
            text.setTextColor(Color.parseColor("#d32f2f"));
        }

        dialog.show();
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // Both reply keys are cleared on close, in addition to the clear at the start of
                // ProfileChangeTask.
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit, null).apply();
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit1, null).apply();
            }
        });


    }


    /**
     * Up navigation always starts a new MainActivity and finishes this screen, returning true to
     * mark the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        finish();
        return true;
    }

    /**
     * Loads the stored profile: the loading dialog and server helper are made on the main thread,
     * the call runs in the background, and the result passes through the listprofile field rather
     * than the task's return value.
     */
    class ProfileInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(context, getString(R.string.loading),
                    getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the stored session id, -1 when none is stored, and the secret, null when none
            // is stored.
            listprofile = communicationWithServer.info(sharedPreferences.getInt(SHARED_SESSION, -1),
                    sharedPreferences.getString(SHARED_SECRET, null));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();
            // Only the first profile is used. Its payment mode string is parsed as the payment
            // spinner position, so "2" selects position 2, whose listener then sets etat to "2".
            // The language code selects the matching language position, and any other code leaves
            // that spinner unchanged.
            if (listprofile != null) {

                payment_info = listprofile.get(0).getPayment_info().toString();
                spinpayement.setSelection(Integer.parseInt((listprofile.get(0).getPayment_mode().toString())));
                if (listprofile.get(0).getLanguage().equals("fr")) {
                    spinLangue.setSelection(0);
                }
                if (listprofile.get(0).getLanguage().equals("en")) {
                    spinLangue.setSelection(1);
                }
                if (listprofile.get(0).getLanguage().equals("it")) {
                    spinLangue.setSelection(2);
                }

            }
        }
    }

    /**
     * Sends the changes: onPreExecute clears both reply keys and captures the dialog's detail text
     * on the main thread, doInBackground calls Modif with the password, language, mode, detail and
     * session credentials, and onPostExecute turns whichever reply key is now set into the alert.
     */
    class ProfileChangeTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sharedPreferences.edit().putString(Constants.SHARED_repinscrit1, null).apply();
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit, null).apply();
            info_2 = text_inscrit.getText().toString();
            dialog = ProgressDialog.show(context, getString(R.string.loading),
                    getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {

            productsFromServer = communicationWithServer.Modif(passwordtext, languetext, etat, info_2, sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();
            // SHARED_repinscrit marks an error reply and SHARED_repinscrit1 a normal one; the
            // second check runs last, so if both are set the normal reply and styling win. If
            // neither is set, alertMessage and msg_error keep their earlier values.
            if (sharedPreferences.getString(Constants.SHARED_repinscrit, null) != null) {
                alertMessage = sharedPreferences.getString(Constants.SHARED_repinscrit, null);
                msg_error = true;
            }
            if (sharedPreferences.getString(Constants.SHARED_repinscrit1, null) != null) {
                alertMessage = sharedPreferences.getString(Constants.SHARED_repinscrit1, null);
                msg_error = false;
            }
            showAlert();

        }
    }
}
