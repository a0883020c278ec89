/*
 * Shows the payments and earnings totals for the session stored in shared preferences, plus a
 * detail dialog for a tapped payment. onCreateView styles the views and, when a network is
 * available, starts the list task and the earnings task; otherwise it shows a brief error dialog
 * and loads nothing. Preferences carry data between steps: the session id and secret feed every
 * server call, a list click stores the chosen payment id for the detail task, and the detail
 * dialog and earnings buttons read their displayed values from preferences. The result handlers
 * that touch views return early once the fragment is no longer added.
 */
package info.obrovan.directopinion.fragment;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import info.obrovan.directopinion.R;
import info.obrovan.directopinion.activity.LoginActivity;
import info.obrovan.directopinion.antities.Payment;
import info.obrovan.directopinion.antities.ResponseFromServer;
import info.obrovan.directopinion.other.PaymentAdapter;
import info.obrovan.directopinion.outils.CommunicationWithServer;
import info.obrovan.directopinion.outils.Constants;

import java.util.List;

public class PaiementFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    SharedPreferences sharedPreferences;
    /**
     * Keys into the preferences file opened in onCreateView; the detail dialog reads its four
     * values under SHARED_START_DATE, SHARED_Methode, SHARED_Value and SHARED_PDate.
     */
    private String SHARED_SESSION = "com.obrovan.directopinion.sesion";
    private String SHARED_SECRET = "com.obrovan.directopinion.secret";
    private String SHARED_TOTAL = "com.obrovan.directopinion.total";
    private String SHARED_NEXT = "com.obrovan.directopinion.next";
    private String SHARED_Methode = "com.obrovan.directopinion.methode";
    private String SHARED_START_DATE = "com.obrovan.directopinion.startdate";
    private String SHARED_Value = "com.obrovan.directopinion.value";
    private static String SHARED_PDate = "com.obrovan.directopinion.pdate";
    private String SHARED_POSLIST = "com.obrovan.directopinion.poslist";
    private OnFragmentInteractionListener mListener;
    private ResponseFromServer responseFromServer;
    private CommunicationWithServer communicationWithServer;
    TextView text;
    Button b1, b2,b3,b4;
    Dialog dialog;
    private List<Payment> PaymentFromServer;
    private List<Payment> PaymentDetailFromServer;
    ListView mListView;
    /**
     * Shared by the offline notice and the list task's loading dialog, so it refers to whichever
     * of the two was shown last.
     */
    ProgressDialog dialog1;
    String id_list;
    public int p ;
    public PaiementFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static PaiementFragment newInstance(String param1, String param2) {
        PaiementFragment fragment = new PaiementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created through the empty constructor has no arguments, and both params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campagne, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Regular.ttf");
        // Must be assigned before any task starts, because every task reads the session and secret
        // from this object.
        sharedPreferences = getActivity().getSharedPreferences(Constants.SHARED_PREF_NAME,Context.MODE_PRIVATE);
        text = (TextView) view.findViewById(R.id.textView3);
        text.setText(getActivity().getString(R.string.nav_paiement));
        text.setTypeface(tf);
        b1 = (Button) view.findViewById(R.id.ajout);
        b1.setTypeface(null, Typeface.BOLD);
        b1.setTypeface(tf);
        b2 = (Button)view.findViewById(R.id.quitter);
        b2.setTypeface(null,Typeface.BOLD);
        b2.setTypeface(tf);
        b3 = (Button) view.findViewById(R.id.ajout1);
        b3.setTypeface(tf);
        b4 = (Button)view.findViewById(R.id.quitter1);
        b4.setTypeface(tf);
        // The last setTypeface call wins, so b4 ends up in the bundled font with bold style.
        b4.setTypeface(tf,Typeface.BOLD);
        // If the key is absent the default null is passed, and the button shows no text.
        b4.setText(sharedPreferences.getString(SHARED_NEXT,null));
        mListView.setPadding(40,240,40,40);
        // Without a connection, no task runs and no click listener is set, so the list stays
        // empty.
        if (isOnline()) {

            Payment();
            Earn();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new dialog per click; it is shown only after the detail task finishes, so
                    // a click whose result arrives after the fragment is removed never shows it.
                    final  Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom);

                    TextView texts = (TextView) dialog.findViewById(R.id.text);
                    TextView texts1 = (TextView) dialog.findViewById(R.id.text2);
                    TextView texts2 = (TextView) dialog.findViewById(R.id.text3);
                    TextView texts3 = (TextView) dialog.findViewById(R.id.text4);

                    ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The chosen payment's id goes into shared preferences before the detail task
                    // starts, because the detail task reads the id from preferences rather than
                    // taking it as a parameter.
                    sharedPreferences.edit().putString(Constants.SHARED_POSLIST, PaymentFromServer.get(position).getId()).apply();
                    // The values are read once the detail task has stored this payment's detail.
                    new PaymentDetailTask() {
                        @Override
                        protected void onPostExecute(final String result) {
                            super.onPostExecute(result);
                            if (!isAdded()) return;
                            String date = sharedPreferences.getString(SHARED_START_DATE, null);
                            String methode= sharedPreferences.getString(SHARED_Methode,null);
                            String value= sharedPreferences.getString(SHARED_Value,null);
                            String date1= sharedPreferences.getString(SHARED_PDate,null);
                            // String concatenation turns a missing preference into the text null
                            // after the prefix, while texts1 gets an empty text for a missing
                            // value.
                            texts.setText(getActivity().getString(R.string.p1)+date);
                            texts1.setText(value);
                            texts2.setText(getActivity().getString(R.string.p2)+methode);
                            texts3.setText(getActivity().getString(R.string.p3)+date1);

                            dialog.show();
                        }
                    }.execute();
                }
            });



        } else {

            // Title from R.string.error, message from R.string.internet; the true argument makes
            // the progress indeterminate.
            dialog1 = ProgressDialog.show(getActivity(), getActivity().getString(R.string.error), getActivity().getString(R.string.internet), true);
            Runnable progressRunnable = new Runnable() {

                @Override
                public void run() {
                    dialog1.cancel();
                }
            };
            // The Handler is created on the main thread, so the cancel runs there 2000 ms later
            // even if the user does nothing.
            Handler pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 2000);
        }
        return view;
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
        // Drops the listener reference so the fragment holds nothing from the activity after
        // detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }
    public void Payment() {

        new PaymentListTask().execute();
    }
    class PaymentListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, so the loading dialog appears immediately
            // and onPostExecute dismisses it.
            dialog1 = ProgressDialog.show(getActivity(), getActivity().getString(R.string.loading), getActivity().getString(R.string.Please), true);
            // Each task's onPreExecute replaces this shared client; since onPreExecute runs when
            // execute() is called, a background call uses whichever instance was assigned last.
            communicationWithServer = new CommunicationWithServer(getContext());

        }

        @Override
        protected String doInBackground(String... arg0) {
            // A missing session is sent as -1 and a missing secret as null.
            PaymentFromServer = communicationWithServer.Payments(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));

            return null;

        }

        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);
            // A fragment no longer in its activity (left or recreated) drops the result.
            if (!isAdded()) return;

            dialog1.dismiss();
            // A null list leaves the ListView without an adapter, so nothing is listed and clicks
            // cannot occur.
            if(PaymentFromServer!=null){
                PaymentAdapter payment = new PaymentAdapter(getActivity(), PaymentFromServer);
                mListView.setAdapter(payment);
            }
        }
    }
    /**
     * Fetches the details of the payment whose id was last stored by a list click; the client
     * stores its values for the detail dialog.
     */
    class PaymentDetailTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            communicationWithServer = new CommunicationWithServer(getContext());

        }

        @Override
        protected String doInBackground(String... arg0) {
            // The id comes from preferences, so it is the one stored by the most recent click at
            // the time this runs.
            PaymentDetailFromServer = communicationWithServer.PaymentsDetail(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null),sharedPreferences.getString(SHARED_POSLIST,null));

            return null;

        }

        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);

        }
    }
    public void Earn() {

        new EarningsTask().execute();
    }
    class EarningsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            communicationWithServer = new CommunicationWithServer(getContext());

        }

        @Override
        protected String doInBackground(String... arg0) {
            // The result is kept in the field so onPostExecute can read its status on the main
            // thread.
            responseFromServer= communicationWithServer.Earnings(sharedPreferences.getInt(SHARED_SESSION, -1), sharedPreferences.getString(SHARED_SECRET, null));
            // Busy-wait until the response reports it is executing or the task is cancelled
            while (!responseFromServer.isExecuting() && !isCancelled()) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);
            if (!isAdded()) return;



            // Only the exact status "OK" updates the buttons; any other status leaves them
            // unchanged and opens the login screen.
            if(responseFromServer.getResponseStatus().equals("OK")){


                // The label and the preference value are joined as HTML, with the value on a
                // second line in large bold text; a missing value shows an empty bold line.
                b1.setText(Html.fromHtml(getActivity().getString(R.string.text)+"<br>"
                        + "<big><b>"+sharedPreferences.getString(SHARED_NEXT,"")+"</b></big>"));
                // setText replaces the button content, so the bundled font is set again here for
                // b1 and b2.
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/OpenSans-Regular.ttf");
                b1.setTypeface(tf);
                b2.setText(Html.fromHtml(getActivity().getString(R.string.text2)+"<br>"
                        + "<big><b>"+sharedPreferences.getString(SHARED_TOTAL,"")+"</b></big>"));
                b2.setTypeface(tf);
            }else {
                // Starts the login activity on top of the current one; this fragment does not
                // finish or close anything itself.
                Intent intent = new Intent(getContext(),LoginActivity.class);
                startActivity(intent);
            }

        }
    }
}
