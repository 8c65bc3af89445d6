/*
 * Starts the app in embedded Jetty once for the class, plays the gateway's notification against
 * ReturnUrl.action, and stops Jetty after all tests. Both tests share the one server: the first
 * expects OK and the decrypted text in the log, the second HTTP 500 for each unreadable form.
 */
package com.pellavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Properties;

import com.pellavio.Demo.DemoSupport;
import com.pellavio.rsa.RsaCodingUtil;
import com.pellavio.stubs.Gateway;
import com.pellavio.util.HttpUtil;
import com.pellavio.util.SecurityUtil;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The web app from its web.xml, on a web root under target/work that holds the gateway's certificate.
public class WebControllerTest {

	private static Server server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		Properties constants = new Properties();
		constants.load(WebControllerTest.class.getResourceAsStream("/constants.properties"));
		// Relative to the working directory, under webapp/CER with the name constants.properties
		// gives, so it sits beneath the resource base set below.
		Path cer = new File("webapp/CER", constants.getProperty("cer.name")).toPath();
		Files.createDirectories(cer.getParent());
		Files.copy(new File(DemoSupport.KEYS, "gateway.cer").toPath(), cer, StandardCopyOption.REPLACE_EXISTING);

		WebAppContext app = new WebAppContext();
		app.setContextPath("/MBNotifyWeb");
		app.setResourceBase(new File("webapp").getAbsolutePath());
		// The descriptor is found two levels above the working directory, in the source tree.
		app.setDescriptor(new File("../../src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
		// Classes come from the test's class path first, so the app runs the same classes the test
		// compiled against.
		app.setParentLoaderPriority(true);
		// Port 0 lets the system choose a free port, which is read back to build url.
		server = new Server(0);
		server.setHandler(app);
		server.start();
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/MBNotifyWeb/ReturnUrl.action";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void decryptsAndLogsTheNotificationAndAnswersOk() throws Exception {
		// An array carries the answer out of the lambda, since Main returns nothing.
		String[] answer = new String[1];
		// printed also captures the app's log, since the server runs in this JVM and Log writes to
		// System.out.
		String log = DemoSupport.printed(args -> answer[0] = new Gateway(DemoSupport.KEYS).notify(url, "{\"resultMsg\":\"支付成功\"}"));
		assertEquals("OK", answer[0]);
		assertTrue(log, log.contains("=====返回查询数据解密结果:{\"resultMsg\":\"支付成功\"}"));
	}

	// Without data_content, and with one that the gateway's certificate cannot decrypt (made with the merchant's key).
	@Test
	public void refusesANotificationItCannotRead() throws Exception {
		// Encrypted with the merchant's key, so the gateway's certificate the app holds cannot
		// read it.
		String foreign = RsaCodingUtil.encryptByPriPfxFile(SecurityUtil.Base64Encode("{}"), new File(DemoSupport.KEYS, "merchant.p12").getPath(), "YOUR_PFX_PASSWORD");
		for (String[] form : new String[][] { { "memberId", "YOUR_MEMBER_ID" }, { "data_content", foreign } }) {
			try {
				HttpUtil.RequestForm(url, Collections.singletonMap(form[0], form[1]));
				fail("no error status for " + form[0]);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 500"));
			}
		}
	}
}
