/*
 * Turns text into hex RSA cipher text with the first private key in a PKCS12 file, and back with
 * the public key of an X.509 certificate. Both directions go through crypt, which cuts the bytes
 * into pieces one RSA operation can take. Each call reads its key file again, so nothing is kept
 * between calls.
 */
package com.pellavio.rsa;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.util.Enumeration;
import java.util.HexFormat;

import javax.crypto.Cipher;

public class RsaCodingUtil {

	// RSA (PKCS#1 v1.5) with the first private key of the PKCS12 file, block by block; hex out.
	public static String encryptByPriPfxFile(String src, String pfxPath, String pfxPassword) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(pfxPath)) {
			store.load(in, pfxPassword.toCharArray());
		}
		PrivateKey key = null;
		// Stops at the first alias that holds a key, in the order the keystore lists them;
		// certificate-only entries are skipped.
		for (Enumeration<String> aliases = store.aliases(); key == null && aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			if (store.isKeyEntry(alias)) key = (PrivateKey) store.getKey(alias, pfxPassword.toCharArray());
		}
		if (key == null) throw new GeneralSecurityException("no private key in " + pfxPath);
		return HexFormat.of().formatHex(crypt(Cipher.ENCRYPT_MODE, key, src.getBytes(StandardCharsets.UTF_8)));
	}

	// Reverses encryptByPriPfxFile with the certificate's public key; "" when that key cannot decrypt the text.
	public static String decryptByPubCerFile(String src, String cerPath) throws Exception {
		PublicKey key;
		try (InputStream in = new FileInputStream(cerPath)) {
			key = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
		try {
			return new String(crypt(Cipher.DECRYPT_MODE, key, HexFormat.of().parseHex(src)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return "";
		}
	}

	private static byte[] crypt(int mode, Key key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		// Modulus length in bytes, rounded up: a 2048-bit key gives 256.
		int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		// PKCS#1 v1.5 padding takes at least 11 bytes, so with a 2048-bit key each chunk encrypts
		// at most 245 bytes into 256, and decryption must read whole 256-byte blocks; e.g. 600
		// bytes encrypt as 245+245+110 into 768.
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			out.writeBytes(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return out.toByteArray();
	}
}
