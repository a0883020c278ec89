package info.obrovan.directopinion.other;

import android.telephony.PhoneStateListener;
import android.util.Log;

/**
 * Registered by DetailCampActivity before it dials a "callform" campaign; it logs the call state
 * changes.
 */
public class MyPhoneStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        Log.d("MyPhoneStateListener", "call state " + state);
    }
}
