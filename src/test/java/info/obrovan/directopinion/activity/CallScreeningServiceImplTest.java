/*
 * Checks the manifest entry of the call screening service: a query for
 * CallScreeningService.SERVICE_INTERFACE, limited to this app's package, must find exactly
 * CallScreeningServiceImpl, protected by BIND_SCREENING_SERVICE.
 */
package info.obrovan.directopinion.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telecom.CallScreeningService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallScreeningServiceImplTest {

    @Test
    public void theSystemFindsTheScreeningServiceBehindItsPermission() {
        // setPackage limits the query to this app's services, so the count of one does not depend
        // on other installed packages.
        Intent screening = new Intent(CallScreeningService.SERVICE_INTERFACE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(screening, 0);
        assertEquals(1, services.size());
        assertEquals(CallScreeningServiceImpl.class.getName(), services.get(0).serviceInfo.name);
        // Without this permission on the service, any app could bind to it and not only the
        // system.
        assertEquals(android.Manifest.permission.BIND_SCREENING_SERVICE, services.get(0).serviceInfo.permission);
    }
}
