/*
 * Shows the signed-in user's campaigns in a list, shows the user's next and total earnings on two
 * buttons, and opens a detail screen when a campaign is tapped. onCreateView builds the views. If
 * a network is present, it starts two background tasks; otherwise it shows a short offline notice.
 * The campaign task fetches the list with the stored session id and secret and hands it to the
 * list adapter. The earnings task waits for a server reply: on status OK it shows the next and
 * total amounts kept in shared preferences, otherwise it opens the login screen. The tap handler
 * reads from the same list the adapter was built on, so row positions match list indexes.
 */
package info.obrovan.directopinion.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.activity.DetailCampActivity;
import info.obrovan.directopinion.activity.LoginActivity;
import info.obrovan.directopinion.antities.Campaign;
import info.obrovan.directopinion.antities.ResponseFromServer;
import info.obrovan.directopinion.other.CampaignAdapter;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

public class CampagneFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ListView mListView;
    Button b1, b2;
    private ResponseFromServer responseFromServer;
    /**
     * Written on a background thread by the campaign task and read on the main thread by
     * onPostExecute and the tap handler; stays null until that fetch returns.
     */
    private List<Campaign> CampaignFromServer;
    /**
     * Holds either the offline notice or the loading spinner; onCreateView takes only one of the
     * two branches, so they never overwrite each other within one view creation.
     */
    ProgressDialog dialog;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Both tasks assign a fresh instance here in onPreExecute, so each background call uses
     * whichever instance was stored last when it runs.
     */
    private CommunicationWithServer communicationWithServer;
    TextView t1;
    String tokencamp;
    LinearLayout l;
    /**
     * Keys into the preferences file named by Constants.SHARED_PREF_NAME; the session id is read
     * as an int, the secret, total and next values as strings.
     */
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";
    private String  SHARED_TOTAL = "com.obrovan.directopinion.total";
    private String SHARED_NEXT = "com.obrovan.directopinion.next";
    String total;
    String next;
    SharedPreferences sharedPreferences;

    public CampagneFragment() {
    }

    /**
     * Packs the two strings into the argument bundle so they survive recreation of the fragment;
     * onCreate reads them back under the same keys.
     */
    public static CampagneFragment newInstance(String param1, String param2) {
        CampagneFragment fragment = new CampagneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_campagne, container, false);
        mListView = (ListView) fragmentView.findViewById(R.id.listView);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        // Kept in a field because both tasks and the tap handler read the session and secret from
        // it after onCreateView returns.
        sharedPreferences = getActivity().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        b1 = (Button) fragmentView.findViewById(R.id.ajout);
        b1.setTypeface(tf);
        b2 = (Button) fragmentView.findViewById(R.id.quitter);
        b2.setTypeface(tf);
        t1 = (TextView) fragmentView.findViewById(R.id.textView3);
        t1.setTypeface(tf);
        l = (LinearLayout) fragmentView.findViewById(R.id.line1);
        l.setVisibility(View.GONE);
        // Clears the row divider and its height so list rows sit with no separator line between
        // them.
        mListView.setPadding(40, 100, 40, 40);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // Without a network, neither task is started, the list keeps no adapter and the buttons
        // keep their layout text.
        if (isOnline()) {
            Campaign();
            Earn();

        } else {
            dialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.error)
                    , getActivity().getString(R.string.internet), true);
            Runnable dialogRunnable = new Runnable() {
                @Override
                public void run() {
                    dialog.cancel();
                }
            };
            Handler h = new Handler();
            // Closes the offline notice after 2000 ms; the Handler is created on the main thread,
            // so the cancel also runs there.
            h.postDelayed(dialogRunnable, 2000);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped campaign's fields into extras for the detail screen. The
                // session extra is the stored int as text, "-1" when none is stored. The secret
                // extra is built by string concatenation, so it becomes the text "null" when no
                // secret is stored.
                Intent intent = new Intent(getContext(), DetailCampActivity.class);
                intent.putExtra("idcamp",CampaignFromServer.get(position).getId());
                intent.putExtra("session",""+sharedPreferences.getInt(SHARED_SESSION,-1));
                intent.putExtra("title",CampaignFromServer.get(position).getTitle());
                intent.putExtra("description",CampaignFromServer.get(position).getDescription());
                intent.putExtra("start",CampaignFromServer.get(position).getStart_date());
                intent.putExtra("pay",CampaignFromServer.get(position).getCost());
                intent.putExtra("numbers",CampaignFromServer.get(position).getNumbers());
                intent.putExtra("number",CampaignFromServer.get(position).getNumber());
                intent.putExtra("topic",CampaignFromServer.get(position).getTopic());
                intent.putExtra("link",CampaignFromServer.get(position).getLink());
                intent.putExtra("type",CampaignFromServer.get(position).getType());
                intent.putExtra("formallocation",CampaignFromServer.get(position).getFormallocation());
                // The secret is the stored one that the earnings call signs with, so a tap before
                // that reply arrives has it too.
                intent.putExtra("secret",""+ sharedPreferences.getString(SHARED_SECRET, null));
                intent.putExtra("valide",CampaignFromServer.get(position).getValide());
                intent.putExtra("call_duree",CampaignFromServer.get(position).getCallduration());
                startActivity(intent);
            }
        });

        return fragmentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Lets an interaction in this fragment be communicated to the
     * containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns false when there is no active network at all, since getActiveNetworkInfo then gives
     * null; a network still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void Campaign() {
        // AsyncTask.execute runs tasks one at a time on the default serial executor. As a result,
        // the earnings task started next in onCreateView begins only after this list fetch
        // finishes.
        new CampaignListTask().execute();
    }

    // interroge le serveur pour récupérer la liste des campagnes.
    class CampaignListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.loading)
                    , getActivity().getString(R.string.Please), true);
            // Recording the owner lets onPostExecute check whether that activity is finishing
            // before dismissing.
            dialog.setOwnerActivity(getActivity());

            communicationWithServer = new CommunicationWithServer(getContext());
        }

        @Override
        protected String doInBackground(String... strings) {

            // The session defaults to -1 and the secret to null when nothing is stored; the result
            // may be null, which onPostExecute checks.
            CampaignFromServer = communicationWithServer.Campaigns(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            // A fragment no longer in its activity (left or recreated) drops the result.
            if (!isAdded()) return;
            Activity a = dialog.getOwnerActivity();
            // Dismisses only while the owning activity is alive; a null owner or a finishing
            // activity leaves the dismiss to the window teardown.
            if (a != null && !a.isFinishing()) {
                dialog.dismiss();
            }
            // A null result leaves the list without an adapter, so no rows appear and no tap can
            // reach the list.
            if (CampaignFromServer != null) {
                // la liste des campagnes.
                CampaignAdapter customBaseAdapter = new CampaignAdapter(getActivity(), CampaignFromServer);
                mListView.setAdapter(customBaseAdapter);
            }
        }
    }

    // intèroge le serveur pour recuperer les information de toatal et dernier gains des isitateurs.
    public void Earn() {

        // Started after Campaign() in onCreateView, so under the serial executor it queues behind
        // the campaign fetch.
        new EarningsTask().execute();

    }

    // interroge le serveur.
    class EarningsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            communicationWithServer = new CommunicationWithServer(getContext());
        }

        @Override
        protected String doInBackground(String... strings) {
            responseFromServer = communicationWithServer.Earnings(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));
            // Spins on the worker thread until the response reports isExecuting() as true, or
            // until the task is cancelled; no sleep is done between checks.
            while (!responseFromServer.isExecuting() && !isCancelled()) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded()) return;

            // The amounts shown come from shared preferences under the next and total keys, not
            // from fields of the response object; any status other than OK sends the user to
            // login.
            if (responseFromServer.getResponseStatus().equals("OK")) {
                // Puts the label string on one line and the amount on the next in large bold text;
                // a missing preference shows an empty amount. The font is set again after setText.
                b1.setText(Html.fromHtml(getActivity().getString(R.string.text) + "<br><big><b>" + sharedPreferences.getString(SHARED_NEXT, "") + "</b></big>"));
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
                b1.setTypeface(tf);
                b2.setText(Html.fromHtml(getActivity().getString(R.string.text2) + "<br><big><b>" + sharedPreferences.getString(SHARED_TOTAL, "") + "</b></big>"));
                b2.setTypeface(tf);
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        }
    }
}
