/*
 * Round-trips a long Chinese JSON through Base64 and the RSA helpers, and checks that the wrong
 * certificate gives an empty string.
 */
package com.pellavio.rsa;

import static org.junit.Assert.assertEquals;

import com.pellavio.util.SecurityUtil;

import org.junit.Test;

public class RsaCodingUtilTest {

	private static final String KEYS = System.getProperty("stubs.keys") + "/";

	@Test
	public void longChineseJsonRoundTripsAndTheWrongCertificateGivesEmpty() throws Exception {
		StringBuilder json = new StringBuilder("{\"header\":{\"serviceTp\":\"T-1001-008-01\"},\"body\":{");
		// Twenty fields of Chinese text, at three UTF-8 bytes a character, make the Base64 far
		// longer than 245 bytes, so several blocks are encrypted.
		for (int i = 0; i < 20; i++) json.append("\"transAccName").append(i).append("\":\"测试农业银行\",");
		String text = json.append("\"end\":\"\"}}").toString();

		String cipher = RsaCodingUtil.encryptByPriPfxFile(SecurityUtil.Base64Encode(text), KEYS + "merchant.p12", "YOUR_PFX_PASSWORD");
		// longer than one 2048-bit block
		assertEquals(true, cipher.length() > 2 * 256);
		assertEquals(text, SecurityUtil.Base64Decode(RsaCodingUtil.decryptByPubCerFile(cipher, KEYS + "merchant.cer")));
		assertEquals("", RsaCodingUtil.decryptByPubCerFile(cipher, KEYS + "gateway.cer"));
	}
}
