/*
 * Feeds a hand-built multipart/form-data body through MultipartParser and checks how a text
 * field's bytes become a String. The body sits in a ByteArrayInputStream behind a
 * ServletInputStream, and a dynamic proxy plays the request, answering just the content type and
 * that stream.
 */
package org.daldelin.oak.core.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * The multipart body of an upload request, as ControlServlet has it parsed.
 */
class MultipartParserTest {

	@Test
	void textFieldIsReadInTheConfiguredEncoding() throws Exception {
		// Boundary b opens the part with --b and closes the body with --b--; each é takes two
		// bytes in UTF-8, so the value is five bytes for three characters.
		ByteArrayInputStream in = new ByteArrayInputStream(("--b\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\n"
				+ "\u00e9t\u00e9\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
		ServletInputStream body = new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener listener) {}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
					case "getContentType" -> "multipart/form-data; boundary=b";
					case "getInputStream" -> body;
					default -> null;
				});

		Map parameters = new MultipartParser().parseMultipart(request, 0, "iso-8859-1", false);
		assertArrayEquals(new String[] { "\u00e9t\u00e9" }, (String[]) parameters.get("text"));
	}
}
