/*
 * Parses sample device replies into ResultJSON and StatusJSON. A status reply keeps its fields
 * inside a nested status object. A number there is read back as text, a missing key as null, and a
 * reply without that object throws.
 */
package com.elletro.android.linkup.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceReplyTest {

    @Test
    public void readsResultAndStatusReplies() throws Exception {
        ResultJSON result = new ResultJSON("{\"result\":\"OK\",\"mac\":\"5C:CF:7F:01:02:03\"}");
        assertEquals("OK", result.getResult());
        assertEquals("5C:CF:7F:01:02:03", result.getMac());

        StatusJSON status = new StatusJSON("{\"status\":{\"connection_status\":\"GOT_IP\",\"connection_ip\":\"10.0.0.7\","
                + "\"successful_transfer_count\":12}}");
        assertEquals("GOT_IP", status.getConnection_status());
        assertEquals("10.0.0.7", status.getConnection_ip());
        // 12 is a JSON number in the reply, but it is read back as the string 12.
        assertEquals("12", status.getSuccessful_transfer_count());
        assertNull(status.getLast_error_msg());
    }

    @Test(expected = Exception.class)
    public void rejectsAStatusReplyWithoutItsStatusObject() throws Exception {
        new StatusJSON("{\"connection_status\":\"GOT_IP\"}");
    }
}
