/*
 * Wraps each server operation as a blocking form POST and turns the JSON reply into entity lists,
 * ResponseFromServer objects or values in shared preferences. Authentification stores the session
 * and secret; member calls take them as arguments, and postAsMember appends the session and a
 * token computed by sha1 before post sends them. All reply checks go through isOk and list, so a
 * missing reply, a status other than "OK" and a reply without items all end the same way. Some
 * results reach the screens only through preferences written here: the earnings, the message of
 * register and change calls, and the payment detail.
 */
package info.obrovan.directopinion.outils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.antities.Campaign;
import info.obrovan.directopinion.antities.Mode;
import info.obrovan.directopinion.antities.Payment;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.Profile;
import info.obrovan.directopinion.antities.ResponseFromServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the service's server. Each call posts its fields as a form to one path under
 * Constants.SERVER_URL and reads the JSON reply: a status ("OK" on success), a message, and for
 * the lists an array "items". A member call sends the session and its token, sha1(session,
 * secret), never the secret itself. A call that fails gives null for a list and a status other
 * than "OK" for a ResponseFromServer.
 */
public class CommunicationWithServer {

    /**
     * Matched exactly and case-sensitively against the reply's "status".
     */
    private static final String STATUS_OK = "OK";
    private final Context context;
    /**
     * Opened once in the constructor under Constants.SHARED_PREF_NAME, the same file the screens
     * and tests read.
     */
    private final SharedPreferences sharedPreferences;

    public CommunicationWithServer(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * HMAC-SHA1 of s keyed with keyString, in lower-case hex.
     */
    public String sha1(String s, String keyString)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // An unsupported algorithm or bad key is thrown to the caller; postAsMember catches it.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(s.getBytes("UTF-8"))) {
            // %02x on a Byte prints it as unsigned with a leading zero, for example -1 gives "ff"
            // and 10 gives "0a", so the 20-byte digest becomes 40 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public ResponseFromServer Authentification(String login, String password) {
        // Login needs no token; the status is copied even when the login fails.
        JSONObject reply = post("login", "login", login, "password", password);
        ResponseFromServer response = response(reply);
        if (isOk(reply)) {
            // optInt gives 0 when the reply has no session.
            response.setResponseSession(reply.optInt("session"));
            response.setResponeSecret(reply.optString("secret"));
            // apply() writes to disk later, but the values can be read back from these preferences
            // immediately; the detail tests rely on this straight after logging in.
            sharedPreferences.edit().putInt(Constants.SHARED_SESSION, response.getResponseSession())
                    .putString(Constants.SHARED_SECRET, response.getResponeSecret()).apply();
        }
        return response;
    }

    public ResponseFromServer Password(String email) {
        // On failure the message slot gets the reply's message, or the R.string.internet text when
        // there was no reply at all.
        JSONObject reply = post("password", "email", email);
        ResponseFromServer response = response(reply);
        if (isOk(reply)) {
            response.setResponseForgettrue(reply.optString("message"));
        } else {
            response.setResponseForgetfalse(message(reply));
        }
        return response;
    }

    /**
     * Stores the next and total earnings for the screens, and hands back the secret the call was
     * signed with.
     */
    public ResponseFromServer Earnings(int session, String secret) {
        JSONObject reply = postAsMember("earnings", session, secret);
        ResponseFromServer response = response(reply);
        // Earnings are stored only on "OK", so a failed call leaves the previous next and total in
        // place.
        if (isOk(reply)) {
            response.setResponeSecret(secret);
            sharedPreferences.edit().putString(Constants.SHARED_NEXT, reply.optString("next"))
                    .putString(Constants.SHARED_TOTAL, reply.optString("total")).apply();
        }
        return response;
    }

    /**
     * The countries as Produit items: id and, in campaign, the label. Item 0 is the "no country"
     * entry.
     */
    public List<Produit> Listpays() {
        // Sent without session or token, so it works before login.
        return list(post("countries"), item -> {
            Produit country = new Produit();
            country.setId(item.optString("id"));
            country.setCampaign(item.optString("label"));
            return country;
        });
    }

    public List<Mode> Listmode() {
        // Mode takes id, label and type in that order.
        return list(post("modes"),
                item -> new Mode(item.optString("idmode"), item.optString("labelmode"), item.optString("typemode")));
    }

    public List<Produit> Inscrit(String name, String surname, String email, String password, int country,
                                 String language, String idmode, String info) {
        // country goes as its decimal text; post sends any null value as an empty one.
        return stored(post("register", "name", name, "surname", surname, "email", email, "password", password,
                "country", "" + country, "language", language, "idmode", idmode, "info", info));
    }

    public List<Produit> ModifPassword(String password, int session, String secret) {
        // These change calls report only through stored(): the returned list is empty on success
        // and null on failure.
        return stored(postAsMember("modifpassword", session, secret, "password", password));
    }

    public List<Produit> ModifLangue(String language, int session, String secret) {
        return stored(postAsMember("modiflangue", session, secret, "language", language));
    }

    public List<Produit> ModifModePayement(String type, String info, int session, String secret) {
        return stored(postAsMember("modifmode", session, secret, "type", type, "info", info));
    }

    public List<Produit> Modif(String password, String language, String type, String info, int session,
                               String secret) {
        return stored(postAsMember("modif", session, secret, "password", password, "language", language,
                "type", type, "info", info));
    }

    /**
     * The member's call journal.
     */
    public List<Produit> Calls(int session, String secret) {
        // The journal rows reuse Produit, filling campaign, start_date, valid and earning;
        // ProduitAdapter shows those four.
        return list(postAsMember("calls", session, secret), item -> {
            Produit call = new Produit();
            call.setId(item.optString("id"));
            call.setCampaign(item.optString("campaign"));
            call.setStart_date(item.optString("start_date"));
            call.setValid(item.optString("valid"));
            call.setEarning(item.optString("earning"));
            return call;
        });
    }

    public List<Profile> info(int session, String secret) {
        return list(postAsMember("info", session, secret), item -> {
            Profile profile = new Profile();
            profile.setLanguage(item.optString("language"));
            profile.setPayment_mode(item.optString("payment_mode"));
            profile.setPayment_info(item.optString("payment_info"));
            return profile;
        });
    }

    public List<Campaign> Campaigns(int session, String secret) {
        return list(postAsMember("campaigns", session, secret), item -> {
            Campaign campaign = new Campaign();
            campaign.setId(item.optString("id"));
            campaign.setTitle(item.optString("title"));
            campaign.setDescription(item.optString("description"));
            campaign.setStart_date(item.optString("start_date"));
            campaign.setCost(item.optString("cost"));
            campaign.setNumbers(item.optString("numbers"));
            campaign.setNumber(item.optString("number"));
            campaign.setTopic(item.optString("topic"));
            campaign.setLink(item.optString("link"));
            campaign.setType(item.optString("type"));
            campaign.setFormallocation(item.optString("formallocation"));
            campaign.setValide(item.optString("valide"));
            campaign.setCallduration(item.optString("callduration"));
            return campaign;
        });
    }

    public List<Payment> Payments(int session, String secret) {
        return payments(postAsMember("payments", session, secret));
    }

    /**
     * The one payment of that id; its date, value, method and payment date are stored for the
     * detail dialog.
     */
    public List<Payment> PaymentsDetail(int session, String secret, String id) {
        List<Payment> payments = payments(postAsMember("payment", session, secret, "id", id));
        // Nothing is stored for a null or empty list; only the first payment is stored even if
        // several come back.
        if (payments != null && !payments.isEmpty()) {
            Payment payment = payments.get(0);
            sharedPreferences.edit().putString(Constants.SHARED_START_DATE, payment.getStart_date())
                    .putString(Constants.SHARED_Value, payment.getValue())
                    .putString(Constants.SHARED_Methode, payment.getMethode())
                    .putString(Constants.SHARED_PDate, payment.getPdate()).apply();
        }
        return payments;
    }

    /**
     * Shared by the list and the detail call so both read the same five keys.
     */
    private static List<Payment> payments(JSONObject reply) {
        return list(reply, item -> {
            Payment payment = new Payment();
            payment.setId(item.optString("id"));
            payment.setStart_date(item.optString("start_date"));
            payment.setValue(item.optString("value"));
            payment.setMethode(item.optString("methode"));
            payment.setPdate(item.optString("pdate"));
            return payment;
        });
    }

    /**
     * For the register and change calls: the reply's message goes to SHARED_repinscrit1 on
     * success, to SHARED_repinscrit otherwise, where the screens read it.
     */
    private List<Produit> stored(JSONObject reply) {
        boolean ok = isOk(reply);
        // Each outcome has its own key, so a failure leaves the last success message in place and
        // the reverse. On a null reply the failure text is the R.string.internet string.
        sharedPreferences.edit().putString(ok ? Constants.SHARED_repinscrit1 : Constants.SHARED_repinscrit,
                ok ? reply.optString("message") : message(reply)).apply();
        // Callers tell the outcome by null or not; the list never carries data.
        return ok ? new ArrayList<Produit>() : null;
    }

    private ResponseFromServer response(JSONObject reply) {
        ResponseFromServer response = new ResponseFromServer();
        // With no reply the status becomes the localized R.string.error text, which callers see as
        // a failure.
        response.setResponseStatus(reply == null ? context.getString(R.string.error) : reply.optString("status"));
        return response;
    }

    private String message(JSONObject reply) {
        return reply == null ? context.getString(R.string.internet) : reply.optString("message");
    }

    private static boolean isOk(JSONObject reply) {
        return reply != null && STATUS_OK.equals(reply.optString("status"));
    }

    /**
     * The reply's items, each made by the function, or null unless the reply is "OK" with items.
     */
    private static <T> List<T> list(JSONObject reply, Function<JSONObject, T> function) {
        // An "OK" reply with an empty array gives an empty list, not null; only a failed call or a
        // missing "items" key gives null.
        JSONArray items = isOk(reply) ? reply.optJSONArray("items") : null;
        if (items == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Items keep the server's order.
            list.add(function.apply(items.optJSONObject(i)));
        }
        return list;
    }

    /**
     * A member call: the fields, then the session and its token. With no secret stored the token
     * is empty, and the server refuses the call.
     */
    private JSONObject postAsMember(String path, int session, String secret, String... fields) {
        // Stays empty when there is no secret or the HMAC fails; the call is still sent.
        String token = "";
        try {
            if (secret != null) {
                // The message is the session as decimal text and the key is the secret; for
                // session 42 the token is the HMAC of "42".
                token = sha1("" + session, secret);
            }
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            Log.e("CommunicationWithServer", "token", e);
        }
        // copyOf pads with four nulls that are then filled. For example, ("password","x") becomes
        // ("password","x","session","42","token",hex), so the session and token always come last.
        String[] all = Arrays.copyOf(fields, fields.length + 4);
        all[fields.length] = "session";
        all[fields.length + 1] = "" + session;
        all[fields.length + 2] = "token";
        all[fields.length + 3] = token;
        return post(path, all);
    }

    /**
     * Posts the fields, given as name, value, name, value..., and returns the JSON reply, or null
     * when the server can't be reached or answers no JSON.
     */
    private JSONObject post(String path, String... fields) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Fields must come in name and value pairs. ("login","a b","password","c") gives
            // "login=a+b&password=c". Only values are encoded, and names are sent as given.
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            // The path is appended directly, so SERVER_URL must end with "/"; the test rule sets
            // it that way.
            connection = (HttpURLConnection) new URL(Constants.SERVER_URL + path).openConnection();
            // A connect or read taking over 10 seconds throws SocketTimeoutException, an
            // IOException, so the call returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP 400 or above the error body is read, so a JSON error reply still gets
            // parsed and its status and message reach the caller.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null stream leaves the text empty, and new JSONObject then throws, giving null.
            // The loop ends at end of stream (-1).
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            // A body that is not a JSON object throws JSONException, which is logged and gives
            // null, the same as an unreachable server.
            return new JSONObject(text.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("CommunicationWithServer", path, e);
            return null;
        } finally {
            // Runs on every path, success or exception, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
