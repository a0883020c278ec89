/*
 * Shows one campaign from Intent extras and sets up its single button according to the "topic"
 * extra. For "call" the button dials a random number from a JSON list. For "callform" it stores
 * the form link, duration and flag in shared preferences, registers a call-state listener and
 * dials, so onRestart can open the form when the user comes back. Any other topic opens the
 * campaign link in WebviewCampaignActivity. telancien keeps the last number picked across taps so
 * the next tap can avoid it when other numbers exist.
 */
package info.obrovan.directopinion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.other.MyPhoneStateListener;
import info.obrovan.directopinion.outils.Constants;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailCampActivity extends AppCompatActivity {

    private TextView title, start, payment, titre, des;
    private Button call;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Key that onRestart reads to get the form link for the web screen.
     */
    private String SHARED_LINK = "com.obrovan.directopinion.url";
    private String SHARED_Call_duration = "com.obrovan.directopinion.duration";
    /**
     * Form link built as link + "?id=" + idcamp + "&user=" + session; for example, link L, idcamp
     * 12 and session s give L?id=12&user=s.
     */
    public String url;
    public String call_duree;
    SharedPreferences sharedPreferences;
    /**
     * The value "0" hides the call button and shows the private-campaign message instead.
     */
    String number;
    /**
     * Text of a JSON array of phone-number strings, parsed again on every tap.
     */
    String numero;
    public String idcamp;
    public String link;
    /**
     * telancien is the number picked on the previous tap, and tel is the number picked on the
     * current tap.
     */
    String telancien, tel;
    /**
     * Chooses the branch in onCreate; "call" and "callform" dial, anything else opens the link.
     */
    public String topic;
    public String type;
    public String formaalocation;
    public String session;
    public String secret;
    public String valide;
    Context context;

    WebView description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deta);
        android.support.v7.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // allow back button
        getSupportActionBar().setTitle("");

        sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        call = (Button) findViewById(R.id.callcamp);
        titre = (TextView) findViewById(R.id.titrecamp);
        titre.setTypeface(tf);
        // The second call keeps the same font family and applies the bold style to it.
        titre.setTypeface(tf, Typeface.BOLD);
        description = (WebView) findViewById(R.id.description);
        des = (TextView) findViewById(R.id.des);
        des.setTypeface(tf);
        des.setTypeface(tf, Typeface.BOLD);

        start = (TextView) findViewById(R.id.startdate);
        payment = (TextView) findViewById(R.id.pay);
        start.setTypeface(tf);
        payment.setTypeface(tf);

        Intent intent = getIntent();
        if (intent != null) {
            String t = intent.getStringExtra("title");
            String d = intent.getStringExtra("description");
            String s = intent.getStringExtra("start");
            String p = intent.getStringExtra("pay");
            session = intent.getStringExtra("session");
            idcamp = intent.getStringExtra("idcamp");
            topic = intent.getStringExtra("topic");
            link = intent.getStringExtra("link");
            type = intent.getStringExtra("type");
            formaalocation = intent.getStringExtra("formallocation");
            numero = intent.getStringExtra("numbers");
            number = intent.getStringExtra("number");
            secret = intent.getStringExtra("secret");
            valide = intent.getStringExtra("valide");
            call_duree = intent.getStringExtra("call_duree");

            titre.setText(t);
            // The description extra is rendered as HTML in the WebView, not as plain text.
            description.loadData(d, "text/html", "utf-8");
            start.setText(s);
            payment.setText(p);

        }
        // topic, number, type and formaalocation are called with equals, so the branches that read
        // them need those extras present; valide is compared as "0".equals(valide), so a missing
        // valide still counts as valid.
        if (topic.equals("call")) {
            // Writing "false" here means a later return from the dialer opens nothing in onRestart
            // for a plain call campaign.
            sharedPreferences.edit().putString(Constants.SHARED_iscallform, "false").apply();
            // The listener below is still attached, but the button is invisible, so it cannot be
            // tapped.
            if (number.equals("0")) {
                call.setVisibility(View.INVISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
                relativeLayout.setVisibility(View.VISIBLE);
                TextView textView1 = (TextView) findViewById(R.id.testerror);
                textView1.setGravity(Gravity.CENTER);
                textView1.setText(getApplication().getString(R.string.textprivate));
            }

            // Each tap parses numero again, so a removal made during one tap affects only that
            // tap's copy of the list; only telancien carries over to the next tap.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    JSONArray arrayn = null;
                    try {
                        arrayn = new JSONArray(numero);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // avoid dialing the previously called number again when others are available
                    if (telancien != null)
                        if (arrayn.length() > 1) {
                            for (int i = 0; i < arrayn.length(); i++) {
                                try {
                                    if (telancien.equals(arrayn.getString(i))) {
                                        arrayn.remove(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    // nextInt(n) returns an index from 0 to n-1, so every remaining number has an
                    // equal chance.
                    Random randomGenerator = new Random();
                    try {
                        if (arrayn.length() > 0)
                            tel = (String) arrayn.get(randomGenerator.nextInt((arrayn.length())));
                        else {
                            // An empty list ends the tap without dialing or touching telancien.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The pick is recorded before it is checked, so a number rejected below is
                    // also avoided on the next tap.
                    telancien = tel;
                    // Only numbers longer than 7 characters are dialed: "12345678" passes, while
                    // "1234567", "0" and "" do not.
                    if (!tel.isEmpty() && !tel.equals("0") && tel.length() > 7) {

                        // ACTION_CALL places the call directly without showing the dialer first,
                        // so it needs the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + tel));

                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // When permission is missing, this tap only asks for it with request
                            // code 105; the call is placed on a later tap once the permission is
                            // granted.
                            ActivityCompat.requestPermissions(DetailCampActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 105);
                        } else {


                            startActivity(callIntent);
                        }


                    }
                }
            });
        } else if (topic.equals("callform")) {
            // "true", stored once a call is placed, makes onRestart open the web form when the
            // user returns from the dialer; until then a return opens nothing.
            sharedPreferences.edit().putString(Constants.SHARED_iscallform, "false").apply();
            if (number.equals("0")) {
                call.setVisibility(View.INVISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
                relativeLayout.setVisibility(View.VISIBLE);
                TextView textView1 = (TextView) findViewById(R.id.testerror);
                textView1.setGravity(Gravity.CENTER);
                textView1.setText(getApplication().getString(R.string.textprivate));
            }
            // The button is hidden for type "2" with formaalocation "0", or whenever valide is
            // "0"; for example, type "1" with valide absent leaves the button active.
            if ((type.equals("2") && formaalocation.equals("0")) || "0".equals(valide)) {
                call.setVisibility(View.INVISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
                relativeLayout.setVisibility(View.VISIBLE);
                TextView textView1 = (TextView) findViewById(R.id.testerror);
                textView1.setGravity(Gravity.CENTER);
                textView1.setText(getApplication().getString(R.string.textprivate));
            } else {
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        JSONArray arrayn = null;
                        try {
                            arrayn = new JSONArray(numero);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // avoid dialing the previously called number again when others are available
                        if (telancien != null)
                            if (arrayn.length() > 1) {
                                for (int i = 0; i < arrayn.length(); i++) {
                                    try {
                                        if (telancien.equals(arrayn.getString(i))) {
                                            arrayn.remove(i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            }
                        Random randomGenerator = new Random();
                        try {
                            if (arrayn.length() > 0)
                                tel = (String) arrayn.get(randomGenerator.nextInt((arrayn.length())));
                            else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        telancien = tel;
                        if (!tel.isEmpty() && !tel.equals("0") && tel.length() > 7) {

                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + tel));

                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(DetailCampActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 105);
                            } else {


                                // The link, duration and flag are stored before dialing, because
                                // onRestart reads them as soon as the user comes back from the
                                // call.
                                url = link + "?id=" + idcamp + "&user=" + session;
                                sharedPreferences.edit().putString(Constants.SHARED_LINK, url).apply();
                                sharedPreferences.edit().putString(Constants.SHARED_Call_duration, call_duree).apply();
                                // A stored "true" is what makes onRestart open the form instead of
                                // doing nothing.
                                sharedPreferences.edit().putString(Constants.SHARED_iscallform, "true").apply();
                                // A new listener is registered for call-state changes on each tap
                                // that places a call.
                                MyPhoneStateListener myPhoneStateListener = new MyPhoneStateListener();
                                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                                startActivity(callIntent);
                            }


                        }
                    }
                });
            }
        } else {
            // The link branch also writes "false", so onRestart stays inactive for this campaign
            // as well.
            sharedPreferences.edit().putString(Constants.SHARED_iscallform, "false").apply();
            if ((type.equals("2") && formaalocation.equals("0")) || "0".equals(valide)) {
                call.setVisibility(View.INVISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
                relativeLayout.setVisibility(View.VISIBLE);
                TextView textView1 = (TextView) findViewById(R.id.testerror);
                textView1.setGravity(Gravity.CENTER);
                textView1.setText(getApplication().getString(R.string.textprivate));
            } else {
                sharedPreferences.edit().putString(Constants.SHARED_iscallform, "false").apply();
                // The button label changes from call to link text, because here the tap opens a
                // page instead of dialing.
                call.setText(getApplication().getString(R.string.link));
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DetailCampActivity.this, WebviewCampaignActivity.class);
                        // The query carries the campaign id and user session, and the secret and
                        // session travel as their own extras.
                        intent.putExtra("link", link + "?id=" + idcamp + "&user=" + session);
                        intent.putExtra("secret", secret);
                        intent.putExtra("session",session);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * For request 105 this only reads the first grant result; no call is started from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 105:
                if (grantResults.length > 0) {
                    int callPermission = grantResults[0];
                }
                break;
        }
    }
    /**
     * The toolbar's up arrow behaves like the back button and returns true to mark the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs when this screen comes back into view, for example after the dialer. Every onCreate
     * branch writes the flag, so the read has a value; it is "true" only after a callform call
     * stored its link, and the web form's onPause sets it back. The history extras are sent as
     * empty strings.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The read has no fallback beyond null, so it relies on onCreate having written the flag
        // first.
        String is_call_from_form = sharedPreferences.getString(Constants.SHARED_iscallform, null);
        if (is_call_from_form.equals("true")) {
            Intent webview = new Intent(context, WebviewCampaignActivity.class);
            // The link is read under this class's SHARED_LINK key.
            webview.putExtra("link", sharedPreferences.getString(SHARED_LINK, null));
            webview.putExtra("secret",secret);
            webview.putExtra("session",session);
            webview.putExtra("historycallnumber", "");
            webview.putExtra("historycallType", "");
            webview.putExtra("historyCalldate", "");
            webview.putExtra("historyCallduration", "");
            // The screen is started in a new task with the activity context.
            webview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webview);
        }

    }
}
