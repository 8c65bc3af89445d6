/*
 * Starts a JDK HTTP server on a free local port that records the method and decoded body and
 * answers in Chinese, then checks RequestForm against it.
 */
package com.pellavio.util;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class HttpUtilTest {

	@Test
	public void requestFormPostsTheFieldsAndReturnsTheBody() throws Exception {
		StringBuilder received = new StringBuilder();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.append(exchange.getRequestMethod()).append(' ')
					.append(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			byte[] answer = "回复".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			// Insertion order keeps the expected body text fixed.
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("memberId", "商户 1");
			form.put("content", "a+b=c&d");
			String reply = HttpUtil.RequestForm("http://127.0.0.1:" + server.getAddress().getPort() + "/x", form);
			assertEquals("回复", reply);
			// The whole body is decoded at once, so the encoded + = & in content reappear
			// literally and the space in memberId comes back as a space.
			assertEquals("POST memberId=商户 1&content=a+b=c&d", received.toString());
		} finally {
			server.stop(0);
		}
	}
}
