/*
 * Lets a signed-in user change how they are paid. A spinner lists the payment modes fetched from
 * the server, and the profile's current mode and payment details preselect it. When a network is
 * available, onCreate starts ModeListTask to fill the spinner and ProfileInfoTask to read the
 * profile. Picking an item stores its typemode in etat, and the confirm button opens an input
 * dialog chosen by etat. A valid entry runs ModeChangeTask, which clears two preference keys,
 * sends the change with the stored session id and secret, then reads those keys to choose the
 * message that showAlert displays.
 */
package info.obrovan.directopinion.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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
import android.widget.Spinner;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.Mode;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.Profile;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ModifPayementMode extends AppCompatActivity {
    private List<Profile> listprofile;
    private List<Produit> productsFromServer;
    SharedPreferences sharedPreferences;
    /**
     * Preference keys for the session id and secret that each task reads. They are looked up in
     * the file named by Constants.SHARED_PREF_NAME, and the defaults are -1 and null when absent.
     */
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";
    CommunicationWithServer communicationWithServer;
    /**
     * Shared progress dialog. The offline notice and each task's loading dialog are assigned here,
     * and a task's onPostExecute dismisses whatever it holds at that moment.
     */
    ProgressDialog dialog;
    Context context;
    Spinner spinpayement;
    /**
     * Typemode of the selected mode. It stays null until a selection fires, and it decides which
     * dialog the confirm button opens.
     */
    String etat;
    String alertMessage;
    /**
     * True makes showAlert use the red error styling. Only ModeChangeTask sets it.
     */
    Boolean msg_error;
    /**
     * Points at the input of the most recently opened dialog. ModeChangeTask reads its text when
     * it starts.
     */
    EditText text_inscrit;
    /**
     * Validity of the current dialog's input. Its watcher recomputes it on every change, and the
     * dialog's button checks it before modif runs.
     */
    boolean textinscritvalide;
    String inputInfo;
    /**
     * Payment details from the profile, used to prefill each input dialog. It is null until
     * ProfileInfoTask gets a profile.
     */
    String payment_info;
    ArrayList<String> mode;
    private List<Mode> modeFromServer;
    String idmode;

    Button modifButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_payement_mode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profilelabele));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");



        context=this;
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
      spinpayement = (Spinner) findViewById(R.id.Pay);



        // The labels in mode sit at the same positions as the entries of modeFromServer, so the
        // selected position gives the matching server entry.
        spinpayement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Both values go through toString(), so a mode whose typemode or idmode is
                    // null throws here rather than storing null.
                    etat  = modeFromServer.get(position).getTypemode().toString() ;
                    idmode=modeFromServer.get(position).getIdmode().toString();


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            }
        );



        modifButton=(Button) findViewById(R.id.btnconfirme);
        modifButton.setTypeface(tf);


        // Both tasks start together and may finish in either order.
        if (isOnline()) {
            Mode();
            getInfo();

        } else {

            // Offline, a progress-style notice appears and is cancelled 2000 ms later. No task
            // runs, so the spinner stays empty, etat stays null and the confirm button opens
            // nothing.
            dialog = ProgressDialog.show(context, getApplication().getString(R.string.error),getApplication().getString(R.string.internet), true);
            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {
                    dialog.cancel();
                }
            };

            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 2000);


        }





        modifButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // etat is the selected mode's typemode. "1" asks for an email address, "2" and "3"
                // ask for any non-empty text, and "0" shows an error offering a return to
                // MainActivity. Any other value, or none when no mode was selected, opens nothing.
                if ("1".equals(etat)) {
                    final Dialog dialog = new Dialog(ModifPayementMode.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custominscrire_paypal);

                    text_inscrit = (EditText) dialog.findViewById(R.id.mail_paypal);
                    text_inscrit.setBackgroundResource(R.drawable.empty_edittext);
                    Button button = (Button) dialog.findViewById(R.id.valider_button);

                    text_inscrit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (!text_inscrit.getText().toString().matches("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$")) {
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
                    // The prefill comes after the watcher is added, so it sets textinscritvalide
                    // as an edit would.
                    text_inscrit.setText(payment_info);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An invalid entry leaves the dialog open, and the only feedback is
                            // the state the watcher set on the field.
                            if (textinscritvalide) {
                                modif();
                                dialog.dismiss();

                            }
                        }
                    });
                    dialog.show();

                }
                if ("2".equals(etat)) {
                    final Dialog dialog = new Dialog(ModifPayementMode.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custominscrire_union);

                    // No starting background is set here. The prefill below runs the watcher,
                    // which picks one.
                    text_inscrit = (EditText) dialog.findViewById(R.id.name_union);
                    Button button = (Button) dialog.findViewById(R.id.valider_button);

                    text_inscrit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Only emptiness is checked, so any single character, even a space,
                            // counts as valid.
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
                    button.setOnClickListener(new View.OnClickListener() {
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
                if ("3".equals(etat)) {
                    final Dialog dialog = new Dialog(ModifPayementMode.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custominscrire_top);

                    text_inscrit = (EditText) dialog.findViewById(R.id.tel_top);
                    text_inscrit.setBackgroundResource(R.drawable.empty_edittext);
                    Button button = (Button) dialog.findViewById(R.id.valider_button);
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
                    button.setOnClickListener(new View.OnClickListener() {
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

                if ("0".equals(etat)) {
                    // The positive button's listener is empty, so it only closes the alert and
                    // leaves the user on this screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ModifPayementMode.this, android.R.style.Theme_DeviceDefault_Light_Dialog);

                    builder.setTitle(getResources().getString(R.string.error_regis));
                    builder.setMessage(getResources().getString(R.string.error_regis_text));

                    builder.setPositiveButton(getResources().getString(R.string.reessayer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.annuler), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ModifPayementMode.this, MainActivity.class);

                            startActivity(intent);
                            finish();


                        }
                    });
                    builder.show();
                }
            }
        });
    }
    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public void getInfo() {
        new ProfileInfoTask().execute();
    }

    /**
     * Runs the change in the background. The caller dismisses its input dialog right after, while
     * the task shows its own progress dialog.
     */
    public void modif() {


        new ModeChangeTask().execute();
    }
    public void showAlert() {


        final Dialog dialog = new Dialog(ModifPayementMode.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.response_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text_response_alert);
        text.setText(alertMessage);
        Button button = (Button) dialog.findViewById(R.id.sortir_button_alert);

        ImageView img = (ImageView) dialog.findViewById(R.id.icon_response_alert);

        // When msg_error is false, the layout's own icon and colours stay.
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
                Intent intent = new Intent(ModifPayementMode.this, MainActivity.class);
                startActivity(intent);
                finish();


                // Both reply keys are emptied after leaving, so this reply does not stay stored.
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit, null).apply();
                sharedPreferences.edit().putString(Constants.SHARED_repinscrit1, null).apply();


            }
        });
    }
    public void Mode() {

        new ModeListTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leads to SettingsActivity and finishes this screen instead of returning to the
        // previous one.
        Intent s = new Intent(this, SettingsActivity.class);
        startActivity(s);
        finish();
        return true;

    }

    class ModeListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            communicationWithServer = new CommunicationWithServer(getApplication());

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread. The list is only read afterwards, in onPostExecute on the
            // main thread.
            modeFromServer = communicationWithServer.Listmode();



            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // On a null list the spinner gets no adapter, so no selection ever sets etat.
            if (modeFromServer != null) {

                mode = new ArrayList<String>();
                for (int i = 0; i < modeFromServer.size(); i++) {
                    mode.add(modeFromServer.get(i).getLabelmode());

                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mode);

               spinpayement.setAdapter(dataAdapter);

            }
        }
    }

    class ModeChangeTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both reply keys are cleared before sending, so a reply left from an earlier attempt
            // cannot be shown for this one.
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit1, null).apply();
            sharedPreferences.edit().putString(Constants.SHARED_repinscrit, null).apply();
            // The text is read here on the main thread, because doInBackground must not touch
            // views.
            inputInfo=text_inscrit.getText().toString();

            dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(getApplicationContext());

        }

        @Override
        protected String doInBackground(String... params) {

            // Sends the selected typemode (etat), not idmode, together with the typed value, the
            // session id (-1 if absent) and the secret (null if absent).
            productsFromServer = communicationWithServer.ModifModePayement( etat,inputInfo,
                    sharedPreferences.getInt(SHARED_SESSION, -1),
                    sharedPreferences.getString(SHARED_SECRET, null));
              return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            // The error key is checked first and the success key second, so when both hold text
            // the success one wins with msg_error false. For example, error "x" and success "y"
            // show "y" in normal colours.
            if (sharedPreferences.getString(Constants.SHARED_repinscrit, null) != null) {
                alertMessage = sharedPreferences.getString(Constants.SHARED_repinscrit, null);

                msg_error = true;

            }
            if (sharedPreferences.getString(Constants.SHARED_repinscrit1 , null) != null) {
                alertMessage = sharedPreferences.getString(Constants.SHARED_repinscrit1 , null);

                msg_error =false;

            }

            showAlert();

        }
    }
    class ProfileInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.Please), true);
            communicationWithServer = new CommunicationWithServer(context);

        }

        @Override
        protected String doInBackground(String... params) {

          listprofile = communicationWithServer.info(sharedPreferences.getInt(SHARED_SESSION, -1),
                    sharedPreferences.getString(SHARED_SECRET, null));


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();
            if ( listprofile != null) {
                // Only the first profile is used. payment_mode is parsed as an integer and taken
                // directly as the spinner position, so "2" selects the third label. A non-numeric
                // value throws NumberFormatException.
                payment_info = listprofile.get(0).getPayment_info().toString();
                spinpayement.setSelection(Integer.parseInt( listprofile.get(0).getPayment_mode().toString()));

            }

        }
    }


}
