/*
 * Checks under Robolectric that the LinkUpController singleton is created and that the trust
 * manager's SSL context yields a socket factory. Also checks that the state and status lookups
 * return the constant's own name for a known code and fallback text for codes outside the known
 * ones.
 */
package com.elletro.android.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elletro.android.linkup.http.ElleTroTrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUpControllerTest {

    @Test
    public void getInstanceLoadsTheShippedCertificate() throws Exception {
        assertNotNull(LinkUpController.getInstance());
        assertNotNull(ElleTroTrustManager.getSSLContext().getSocketFactory());
    }

    @Test
    public void namesStatesAndStatuses() {
        assertEquals("STATE_WAITING_FOR_IP", LinkUpController.getStateString(LinkUpController.STATE_WAITING_FOR_IP));
        assertEquals("Unknown state", LinkUpController.getStateString(8));
        assertEquals("STATUS_FINISHED_WITHOUT_CONNECTION",
                LinkUpController.getStatusString(LinkUpController.STATUS_FINISHED_WITHOUT_CONNECTION));
        assertEquals("UNKNOWN_STATUS", LinkUpController.getStatusString(9));
    }
}
