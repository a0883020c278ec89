/*
 * Shows the user's call log in a list and the user's next and total earnings on two buttons,
 * reusing the campaign screen's layout with a different title. If a network is present,
 * onCreateView starts two background tasks; otherwise it shows a short offline notice. One task
 * fetches the call entries with the stored session id and secret and hands them to the list
 * adapter. The other waits for the earnings reply: on status OK it shows the stored next and total
 * amounts, otherwise it opens the login screen. Unlike the campaign screen, list rows have no tap
 * handler.
 */
package info.obrovan.directopinion.fragment;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.activity.LoginActivity;
import info.obrovan.directopinion.antities.Produit;
import info.obrovan.directopinion.antities.ResponseFromServer;
import info.obrovan.directopinion.other.ProduitAdapter;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link JournalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JournalFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ListView mListView;
    Button b1, b2;
    int i;
    TextView text;
    private List<Produit> productsFromServer;
    private ResponseFromServer responseFromServer;
    ProgressDialog pDialog;
    ProgressDialog dialog;
    /**
     * Keys into the preferences file named by Constants.SHARED_PREF_NAME; the session id is read
     * as an int, the secret, total and next values as strings.
     */
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";
    private String  SHARED_TOTAL = "com.obrovan.directopinion.total";
    private String SHARED_NEXT = "com.obrovan.directopinion.next";
    String total,rep,next;
    SharedPreferences sharedPreferences;
    LinearLayout l;
    private String mParam1;
    private String mParam2;
    private JournalFragment.OnFragmentInteractionListener mListener;
    private CommunicationWithServer communicationWithServer;
    String s;

    public JournalFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the argument bundle so they survive recreation of the fragment;
     * onCreate reads them back under the same keys.
     */
    public static JournalFragment newInstance(String param1, String param2) {
        JournalFragment fragment = new JournalFragment();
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

        // Inflates the campaign layout, so the view ids below are the ones that layout defines;
        // only the title text is changed to the journal label.
        View fragmentView = inflater.inflate(R.layout.fragment_campagne, container, false);
        mListView = (ListView) fragmentView.findViewById(R.id.listView);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        text = (TextView) fragmentView.findViewById(R.id.textView3);
        text.setText(getActivity().getString(R.string.nav_journal));
        b1 = (Button) fragmentView.findViewById(R.id.ajout);
        b2 = (Button) fragmentView.findViewById(R.id.quitter);
        // Kept in a field because both background tasks read the session and secret from it after
        // onCreateView returns.
        sharedPreferences = getActivity().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        l=(LinearLayout) fragmentView.findViewById(R.id.line1);
        l.setVisibility(View.GONE);
        mListView.setPadding(10,120,10,10);
        // Without a network, neither task starts, the list stays empty and the buttons keep their
        // layout text.
        if(isOnline())
        {
            Calls();
            Earn();

        }
        else
        {
            dialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.error)
                    , getActivity().getString(R.string.internet), true);
            Runnable dialogRunnable = new Runnable() {
                @Override
                public void run() {
                    dialog.cancel();}};
            Handler h = new Handler();
            // Closes the offline notice after 2000 ms on the main thread, where the Handler was
            // created.
            h.postDelayed(dialogRunnable,2000);
        }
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
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // récupère le journal des appels depuis le serveur.
    public void Calls() {
        // Runs on the default serial executor, so the earnings task started next begins only after
        // this fetch finishes.
        new CallListTask().execute();
    }

    class CallListTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same dialog field is reused for the offline notice, but onCreateView takes only
            // one of the two branches.
            dialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.loading)
                    , getActivity().getString(R.string.Please), true);
            // Both tasks store a new instance in this shared field, so each background call uses
            // whichever instance was set last when it runs.
            communicationWithServer = new CommunicationWithServer(getContext());
        }

        @Override
        protected String doInBackground(String... strings) {
            // Uses session -1 and a null secret when nothing is stored; a null result is handled
            // in onPostExecute.
            productsFromServer = communicationWithServer.Calls(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A fragment no longer in its activity (left or recreated) drops the result.
            if (!isAdded()) return;
            // Dismisses the loading spinner directly, with no check on the owning activity.
            dialog.dismiss();
            // A null result leaves the list without an adapter, so it shows no rows.
            if (productsFromServer != null) {
                ProduitAdapter customBaseAdapter = new ProduitAdapter(getActivity(), productsFromServer);
                mListView.setAdapter(customBaseAdapter);
            }
        }
    }
    public void Earn() {
        new EarningsTask().execute();
    }
    // récupère les gains et affiche le prochain et le total.
    class EarningsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            communicationWithServer = new CommunicationWithServer(getContext());
        }

        @Override
        protected String doInBackground(String... strings) {
            responseFromServer = communicationWithServer.Earnings(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));
            // Spins on the worker thread until the response reports isExecuting() as true or the
            // task is cancelled; no sleep is done between checks.
            while (!responseFromServer.isExecuting() && !isCancelled()) {
            }
            return null;
        }

        @Override

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded()) return;
            // Shows amounts read from shared preferences under the next and total keys, each under
            // its label in large bold text; any status other than OK opens the login screen. The
            // buttons get the custom font only here.
            if (responseFromServer.getResponseStatus().equals("OK")) {
                b1.setText(Html.fromHtml(getActivity().getString(R.string.text) + "<br><big><b>" + sharedPreferences.getString(SHARED_NEXT,"") + "</b></big>"));
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
                b1.setTypeface(tf);
                b2.setText(Html.fromHtml(getActivity().getString(R.string.text2) + "<br><big><b>" +sharedPreferences.getString(SHARED_TOTAL,"")+ "</b></big>"));
                b2.setTypeface(tf);
            }
            else
            {
                Intent intent =new Intent(getContext(),LoginActivity.class);
                startActivity(intent);
            }
        }
    }


}
