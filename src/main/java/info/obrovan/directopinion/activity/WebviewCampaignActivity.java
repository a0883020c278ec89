/*
 * Shows a campaign page in an embedded WebView and opens it with a POST. The POST carries a token
 * built from the session and secret extras, plus the call-history details from the launching
 * Intent. onCreate reads the extras, sets up the toolbar and WebView, computes the token through
 * CommunicationWithServer and posts the form. The Up button opens MainActivity, and every pause
 * writes the string "false" under Constants.SHARED_iscallform.
 */
package info.obrovan.directopinion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class WebviewCampaignActivity extends AppCompatActivity {

    WebView wb ;
    private CommunicationWithServer communicationWithServer;
    SharedPreferences sharedPreferences;
    /**
     * Filled from Intent extras in onCreate; any extra that is absent leaves its field null.
     */
    String link, secret, session, token, etat ;
    String phNumber, dir ,callDayTime ,callDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_campaign);

        sharedPreferences = getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        communicationWithServer =  new CommunicationWithServer(getApplicationContext());


        Intent intent = getIntent();
        if (intent != null) {
            link = intent.getStringExtra("link");
            secret = intent.getStringExtra("secret");
            session = intent.getStringExtra("session");
            phNumber = intent.getStringExtra("historycallnumber");
            dir = intent.getStringExtra("historycallType");
            callDayTime = intent.getStringExtra("historyCalldate");
            callDuration = intent.getStringExtra("historyCallduration");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() has a value here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        wb = (WebView) findViewById(R.id.webView1);
        // JavaScript is switched on before postUrl so that scripts on the posted page run on its
        // first load.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebViewClient(new HelloWebViewClient());

        try {
            // If sha1 throws, the exception is only printed and token keeps its prior value, which
            // is null on a newly created activity.
            token = communicationWithServer.sha1(session,secret);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Signed token and call details, each value encoded, are posted to the campaign page
        String postData =
                "token="+token+
                        "&historycallnumber="+Uri.encode(phNumber)+
                        "&historycallType="+Uri.encode(dir)+
                        "&historyCalldate="+Uri.encode(callDayTime)+
                "&historyCallduration="+Uri.encode(callDuration);

        wb.postUrl(link, postData.getBytes());

    }

    @Override
    public boolean onSupportNavigateUp()
    {
        backToMain();
        return true;
    }

    /**
     * Returning false makes the WebView load each followed link itself rather than passing it to
     * another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the user leaves through Up. The flag is stored as
        // the string "false", so readers must compare strings rather than call getBoolean.
        sharedPreferences.edit().putString(Constants.SHARED_iscallform,"false").apply();
    }



    void backToMain() {
        // This activity is not finished, so it stays on the back stack under MainActivity.
        startActivity(new Intent(WebviewCampaignActivity.this, MainActivity.class));
    }
}
