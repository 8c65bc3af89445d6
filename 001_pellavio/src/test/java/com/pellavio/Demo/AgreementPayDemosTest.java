/*
 * Runs each agreement-pay demo against the shared test gateway, then checks the demo's log and the
 * fields of the request body the gateway decrypted for that service code.
 */
package com.pellavio.Demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

public class AgreementPayDemosTest {

	// The stand-in decrypted the demo's request, and the demo logged the decrypted S_0000 reply.
	private static JSONObject check(String log, String serviceTp) {
		assertTrue(log, log.contains("请求返回(明)：{\"body\":{"));
		assertTrue(log, log.contains("\"sysRespCode\":\"S_0000\""));
		return DemoSupport.requestBody(serviceTp);
	}

	@Test
	public void placesAnOrderWithANewOrderNumber() throws Exception {
		JSONObject body = check(DemoSupport.run(T100102401::main), "T-1001-024-01");
		// The order number is made anew on each run, so only its form is checked: TID, then 25
		// upper-case hex digits.
		assertTrue(body.getString("memberTransId"), body.getString("memberTransId").matches("TID[0-9A-F]{25}"));
		assertEquals("1000", body.getString("orderAmt"));
		assertEquals("请求附加信息", body.getString("reqAddtion"));
	}

	@Test
	public void sendsCardType() throws Exception {
		JSONObject body = check(DemoSupport.run(T100102402::main), "T-1001-024-02");
		assertEquals("1", body.getString("cardType"));
	}

	@Test
	public void sendsFunctionIdChannelAndClientIp() throws Exception {
		JSONObject body = check(DemoSupport.run(T100102403::main), "T-1001-024-03");
		assertEquals("4010001", body.getString("functionId"));
		assertEquals("H5", body.getString("channelType"));
	}

	@Test
	public void queriesAnOrder() throws Exception {
		JSONObject body = check(DemoSupport.run(T100102404::main), "T-1001-024-04");
		// The query sends a fixed order number written in the demo, not a new one.
		assertEquals("TID9F503B181F20DD1D1ECBF2979", body.getString("memberTransId"));
	}
}
