/*
 * Subclasses the platform CallScreeningService so the system can pass it the details of each call
 * it screens.
 */
package info.obrovan.directopinion.activity;

import android.telecom.Call;
import android.telecom.CallScreeningService;

public class CallScreeningServiceImpl extends CallScreeningService {

    @Override
    public void onScreenCall(Call.Details details) {

    }
}
