/*
 * Reads the web root path and constants.properties once in init, into static fields that the two
 * getters share with the rest of the app, then answers each POST with the string
 * WebController.ReturnUrl returns, as UTF-8 plain text.
 */
package com.pellavio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// The servlet the container calls for ReturnUrl.action; it hands the request to WebController.
public class PellavioAction extends HttpServlet {

	private static String webRoot;
	private static final Properties constants = new Properties();

	@Override
	public void init() throws ServletException {
		String root = getServletContext().getRealPath("/");
		// Ends the root with a separator so callers can append file names directly, e.g. /srv/app
		// becomes /srv/app/.
		webRoot = root.endsWith(File.separator) ? root : root + File.separator;
		try (InputStream in = PellavioAction.class.getResourceAsStream("/constants.properties")) {
			constants.load(in);
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String answer;
		try {
			answer = new WebController().ReturnUrl(request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		response.setContentType("text/plain;charset=utf-8");
		response.getWriter().write(answer);
	}

	public static String getWebRoot() {
		return webRoot;
	}

	public static Properties getConstants() {
		return constants;
	}
}
