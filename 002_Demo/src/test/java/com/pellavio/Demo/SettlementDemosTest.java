/*
 * Runs the four settlement demos against the shared test gateway, checking each decrypted reply
 * and the request body the gateway read. It then lays mismatched keys to drive the two failure
 * paths. The keys laid by the last two tests stay in place until run lays the usual pair again, so
 * runAsLaid after them sees the mismatched pair.
 */
package com.pellavio.Demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.sf.json.JSONObject;

import org.junit.Test;

public class SettlementDemosTest {

    // The stand-in decrypted the demo's request, and the demo logged returnCode from the decrypted reply.
    private static JSONObject check(String log, String serviceTp) {
        assertTrue(log, log.contains("sysRespCode:S_0000"));
        assertTrue(log, log.contains("returnCode=0000,returnMsg=accepted by the stand-in gateway"));
        return DemoSupport.requestBody(serviceTp);
    }

    @Test
    public void settlesOne() throws Exception {
        JSONObject body = check(DemoSupport.run(T_1001_008_01::main), "T-1001-008-01");
        JSONObject trans = body.getJSONArray("transContent").getJSONObject(0);
        assertEquals("测试", trans.getString("transAccName"));
        // The demo makes the number, so only its form is checked.
        assertTrue(trans.getString("transNo").matches("TNO\\d+"));
    }

    @Test
    public void queriesOneSettlement() throws Exception {
        JSONObject body = check(DemoSupport.run(T_1001_008_02::main), "T-1001-008-02");
        JSONObject trans = body.getJSONArray("transContent").getJSONObject(0);
        assertEquals("TNO1568776132878", trans.getString("transNo"));
        assertEquals("", trans.getString("transBatchId"));
    }

    @Test
    public void sendsTransNoWithAmountAsOneObject() throws Exception {
        JSONObject body = check(DemoSupport.run(T_1001_008_03::main), "T-1001-008-03");
        // Here transContent is one object, not an array as in the other services.
        assertEquals("0.3", body.getJSONObject("transContent").getString("transMoney"));
    }

    @Test
    public void queriesDeductions() throws Exception {
        JSONObject body = check(DemoSupport.run(T_1001_008_04::main), "T-1001-008-04");
        assertEquals("TNO1568776132878", body.getJSONArray("transContent").getJSONObject(0).getString("transNo"));
    }

    @Test
    public void aReplyTheCertificateCannotDecryptStopsTheDemo() throws Exception {
        // The merchant's certificate cannot read replies encrypted with the gateway's key, so the
        // demo throws.
        DemoSupport.layKeys("merchant.p12", "merchant.cer");
        try {
            DemoSupport.runAsLaid(T_1001_008_02::main);
            fail("no exception");
        } catch (Exception e) {
            assertEquals("Decryption is incorrect!", e.getMessage());
        }
    }

    @Test
    public void aRequestTheGatewayCannotDecryptIsLoggedWithoutItsBody() throws Exception {
        // Requests are now encrypted with the gateway's key, which the test gateway tries to read
        // with the merchant's certificate, so it answers F_0001 with no body and adds nothing to
        // its request list.
        DemoSupport.layKeys("gateway.p12", "gateway.cer");
        String log = DemoSupport.runAsLaid(T_1001_008_04::main);
        assertTrue(log, log.contains("sysRespCode:F_0001"));
        assertFalse(log, log.contains("returnCode="));
    }
}
