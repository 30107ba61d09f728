/*
 * Drives FileDownloader.sendFile with a response built as a dynamic proxy that captures the body
 * and the headers set on it. The proxy returns an in-memory ServletOutputStream for
 * getOutputStream. Every other call is recorded in headers under the method name, plus the first
 * argument when there are two or more, with the last argument as the value.
 */
package org.daldelin.oak.core.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.daldelin.oak.core.relay.DownloadFieldContainerData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The download that a page request sends once its procedure ran (behind the licence check).
 */
class FileDownloaderTest {

	@TempDir
	File dir;

	@Test
	void sendsTheFileWithItsTypeAndNameThenDeletesIt() throws Exception {
		File file = new File(dir, "tmp123.txt");
		Files.writeString(file.toPath(), "report body");
		DownloadFieldContainerData data = new DownloadFieldContainerData();
		// The file is found as directory plus fileName; saveAsFileName only goes into the header.
		data.setDirectory(dir.getPath());
		data.setFileName(file.getName());
		data.setSaveAsFileName("report 1.txt");
		data.setContentType("text/plain");
		data.setDispositionType("attachment");

		Map<String, Object> headers = new HashMap<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) {}
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("getOutputStream")) {
						return out;
					}
					// For example, setHeader("Content-Disposition", v) is stored under the key
					// "setHeader Content-Disposition", and setContentLength(11) under
					// "setContentLength".
					headers.put(method.getName() + (args.length > 1 ? " " + args[0] : ""), args[args.length - 1]);
					return null;
				});

		FileDownloader downloader = new FileDownloader();
		downloader.setRemoteData(data);
		downloader.sendFile(response);

		assertEquals("report body", body.toString());
		assertEquals("text/plain", headers.get("setContentType"));
		// 11 is the byte length of "report body".
		assertEquals(11, headers.get("setContentLength"));
		// The save-as name is URL-encoded in the header, so its space becomes %20.
		assertEquals("attachment; filename=\"report%201.txt\";", headers.get("setHeader Content-Disposition"));
		assertFalse(file.exists());
	}
}
