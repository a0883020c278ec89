package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.outils.CommunicationWithServer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebviewCampaignActivityTest.PostRecordingWebView.class)
public class WebviewCampaignActivityTest {

    /** ShadowWebView that records what postUrl sends. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    public void postsTokenAndEncodedCallDetailsToTheLinkAndUpGoesToMain() throws Exception {
        String link = "http://www.survey-app.example/form/2?id=2&user=7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewCampaignActivity.class)
                .putExtra("link", link).putExtra("secret", "0123abcd").putExtra("session", "7")
                .putExtra("historycallnumber", "+33644444444").putExtra("historycallType", "OUTGOING")
                .putExtra("historyCalldate", "2026-12-05 10:30").putExtra("historyCallduration", "180");
        WebviewCampaignActivity activity =
                Robolectric.buildActivity(WebviewCampaignActivity.class, intent).setup().get();

        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.webView1));
        String token = new CommunicationWithServer(activity).sha1("7", "0123abcd");
        assertEquals(link, web.postedUrl);
        assertEquals("token=" + token + "&historycallnumber=%2B33644444444&historycallType=OUTGOING"
                        + "&historyCalldate=2026-12-05%2010%3A30&historyCallduration=180",
                new String(web.postedData, StandardCharsets.UTF_8));

        activity.onSupportNavigateUp();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
