/*
 * Lets tests run a demo's main against one test gateway on port 443, which starts on first use and
 * stays up for the rest of the JVM, and captures what the demo prints. A test lays a key pair at
 * the demos' paths (layKeys, or run for the usual pair) and runs the demo. It then reads the last
 * request the gateway decrypted with requestBody.
 */
package com.pellavio.Demo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import com.pellavio.stubs.Gateway;

import net.sf.json.JSONObject;

import org.junit.Assert;

// Runs a demo's main against the stand-in gateway, in the working directory surefire gives.
public class DemoSupport {

	/**
	 * Needs the stubs.keys system property; without it the File constructor throws when the class
	 * loads.
	 */
	public static final File KEYS = new File(System.getProperty("stubs.keys"));
	private static Gateway gateway;

	public interface Main {
		void main(String[] args) throws Exception;
	}

	// Lays copies of the test keys at the paths that the demos of both parts name.
	public static void layKeys(String pfx, String cer) throws Exception {
		// Where paths have no drive letters, these names resolve against the working directory.
		for (String name : new String[] { "D:/CER_EN_DECODE/AgreementPay/TestAgr/bfkey_YOUR_MEMBER_ID@@YOUR_TERMINAL_ID", "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID" }) {
			copy(pfx, name + ".pfx");
			copy(cer, name + ".cer");
		}
	}

	private static void copy(String key, String to) throws Exception {
		Path target = Paths.get(to).toAbsolutePath();
		Files.createDirectories(target.getParent());
		Files.copy(new File(KEYS, key).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
	}

	// Runs the demo with the merchant's key and the gateway's certificate; returns what it printed.
	public static String run(Main demo) throws Exception {
		layKeys("merchant.p12", "gateway.cer");
		return runAsLaid(demo);
	}

	public static synchronized String runAsLaid(Main demo) throws Exception {
		// Synchronized so that tests running at once cannot start two servers on the same port.
		if (gateway == null) gateway = new Gateway(KEYS).start(443);
		return printed(demo);
	}

	// What the code printed while it ran.
	public static String printed(Main demo) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			demo.main(new String[0]);
		} finally {
			// Restored and echoed in finally, so the real output still shows the demo's log even
			// when the demo throws.
			System.setOut(out);
			System.out.print(printed.toString("UTF-8"));
		}
		return printed.toString("UTF-8");
	}

	// The body of the last request the stand-in decrypted, which must be for serviceTp.
	public static JSONObject requestBody(String serviceTp) {
		List<JSONObject> requests = gateway.requests;
		// A request the gateway could not decrypt is not listed, so in that case this reads an
		// earlier one.
		JSONObject request = requests.get(requests.size() - 1);
		Assert.assertEquals(serviceTp, request.getJSONObject("header").getString("serviceTp"));
		return request.getJSONObject("body");
	}
}
