// Stand-in for the payment gateway, which cannot be reached here: not the real service.
package com.pellavio.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.sf.json.JSONObject;

/**
 * Serves POST /union-gw/api/{serviceTp}/transReq.do over HTTPS: decrypts the form's content
 * with the merchant's certificate and answers JSON encrypted with the gateway's key.
 * Keys come from a folder holding merchant.cer and gateway.p12 (password YOUR_PFX_PASSWORD).
 */
public class Gateway {

	static final String PASSWORD = "YOUR_PFX_PASSWORD";
	private static final String PREFIX = "/union-gw/api/";

	/** The requests it decrypted, for tests to read. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final PublicKey merchantKey;
	private final PrivateKey gatewayKey;
	private final KeyStore store = KeyStore.getInstance("PKCS12");

	public Gateway(File keys) throws Exception {
		try (InputStream in = new FileInputStream(new File(keys, "merchant.cer"))) {
			merchantKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
		try (InputStream in = new FileInputStream(new File(keys, "gateway.p12"))) {
			store.load(in, PASSWORD.toCharArray());
		}
		gatewayKey = (PrivateKey) store.getKey("gateway", PASSWORD.toCharArray());
	}

	/** Serves HTTPS on the port, with the gateway's key pair as its certificate. */
	public Gateway start(int port) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(PREFIX, this::handle);
		server.start();
		return this;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/transReq.do")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String serviceTp = path.substring(PREFIX.length(), path.length() - "/transReq.do".length());
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JSONObject header = new JSONObject();
		header.put("memberId", form.getOrDefault("memberId", ""));
		header.put("terminalId", form.getOrDefault("terminalId", ""));
		header.put("serviceTp", serviceTp);
		JSONObject reply = new JSONObject();
		JSONObject request = null;
		try {
			String plain = new String(crypt(Cipher.DECRYPT_MODE, merchantKey, HexFormat.of().parseHex(form.getOrDefault("content", ""))), StandardCharsets.UTF_8);
			request = JSONObject.fromObject(new String(Base64.getDecoder().decode(plain), StandardCharsets.UTF_8));
			requests.add(request);
		} catch (GeneralSecurityException | RuntimeException e) {
			header.put("sysRespCode", "F_0001");
			header.put("sysRespDesc", "content cannot be decrypted with the merchant's certificate");
		}
		if (request != null) {
			JSONObject sent = request.optJSONObject("header");
			if (sent == null || !header.getString("memberId").equals(sent.optString("memberId")) || !header.getString("terminalId").equals(sent.optString("terminalId"))
					|| !serviceTp.equals(sent.optString("serviceTp")) || !serviceTp.equals(form.get("serviceTp"))) {
				header.put("sysRespCode", "F_0002");
				header.put("sysRespDesc", "header does not match the form fields and the service code in the path");
			} else {
				header.put("sysRespCode", "S_0000");
				header.put("sysRespDesc", "accepted");
				JSONObject body = new JSONObject();
				JSONObject transHeader = new JSONObject();
				transHeader.put("returnCode", "0000");
				transHeader.put("returnMsg", "accepted by the stand-in gateway");
				body.put("transHeader", transHeader);
				JSONObject sentBody = request.optJSONObject("body");
				if (sentBody != null) body.putAll(sentBody);
				reply.put("body", body);
			}
		}
		reply.put("header", header);
		byte[] answer = encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** JSON -> Base64 -> RSA with the gateway's private key, as hex. */
	String encrypt(String json) {
		try {
			byte[] base64 = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(crypt(Cipher.ENCRYPT_MODE, gatewayKey, base64));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] crypt(int mode, Key key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			out.writeBytes(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Plays the asynchronous notification: POSTs data_content (the JSON, encrypted) to url and returns the reply. */
	public String notify(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("data_content=" + URLEncoder.encode(encrypt(json), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (status >= 400) throw new IOException("HTTP " + status + " from " + url + ": " + answer);
		return answer;
	}

	/**
	 * serve KEYS_DIR [PORT]: runs the stand-in (port 443 by default) until stopped.
	 * notify KEYS_DIR URL JSON: posts the notification and prints the reply.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && "serve".equals(args[0])) {
			new Gateway(new File(args[1])).start(args.length > 2 ? Integer.parseInt(args[2]) : 443);
			System.out.println("stand-in gateway on https://vgw.pellavio.com" + PREFIX + "{serviceTp}/transReq.do");
		} else if (args.length == 4 && "notify".equals(args[0])) {
			System.out.println(new Gateway(new File(args[1])).notify(args[2], args[3]));
		} else {
			System.err.println("usage: Gateway serve KEYS_DIR [PORT] | Gateway notify KEYS_DIR URL JSON");
			System.exit(2);
		}
	}
}
