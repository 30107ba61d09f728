/*
 * Starts OakMain in a daemon thread on a free port, waits until its server reports started, and
 * then sends real HTTP requests to the example app's control and query URLs. post builds
 * URL-encoded forms and upload builds multipart bodies by hand; location accepts only 302 or 303
 * redirects. All tests share one server and the static OakConfig state, so tests that change the
 * status or properties restore them in finally blocks. The tests cover redirects to the next page,
 * JSON answers from procedures, uploads, the version info request, the paused page, the exception
 * page, the single survey post and a table write.
 */
package org.daldelin.oak.core.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldelin.oak.OakConfig;
import org.daldelin.oak.OakMain;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The example web app's ControlServlet, in the server that OakMain starts from the built home.
 */
class ControlServletIT {

	static final HttpClient CLIENT = HttpClient.newHttpClient();

	static String base;

	@BeforeAll
	static void start() throws Exception {
		// The port comes from a socket that is closed at once and is handed to OakMain through the
		// oak.port system property.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("oak.port", String.valueOf(port));
		Thread main = new Thread(() -> {
			try {
				new OakMain().start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so a start call that never returns does not keep the test JVM alive.
		main.setDaemon(true);
		main.start();
		base = "http://localhost:" + port + "/example/";
		// Waits up to 100 times 100 ms for OakMain.server to exist and be started; if it never
		// starts, the loop simply ends and the first request fails.
		for (int i = 0; i < 100 && (OakMain.server == null || !OakMain.server.isStarted()); i++) {
			Thread.sleep(100);
		}
	}

	@AfterAll
	static void stop() throws Throwable {
		new OakMain().stop();
	}

	static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A form POST to the control servlet; fields are name, value, name, value... */
	static HttpResponse<String> post(String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come in name and value pairs; values are URL-encoded as UTF-8 and names are sent
		// as they are.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return send(HttpRequest.newBuilder(URI.create(base + "control"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())));
	}

	/** A multipart POST; a field whose name starts with oakUploadFile is sent as a file of that value. */
	static HttpResponse<String> upload(String... fields) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			String file = fields[i].startsWith("oakUploadFile") ? "; filename=\"" + fields[i] + ".txt\"" : "";
			body.writeBytes(("--b0undary\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"" + file
					+ "\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Each part's content is written as given, and the body ends with the closing boundary
		// line.
		body.writeBytes("--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(HttpRequest.newBuilder(URI.create(base + "control"))
				.header("Content-Type", "multipart/form-data; boundary=b0undary")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	static String location(HttpResponse<String> response) {
		// The expected value is derived from the actual one, so 302 and 303 both pass and any
		// other code fails against 303.
		assertEquals(response.statusCode() == 302 ? 302 : 303, response.statusCode());
		return response.headers().firstValue("Location").get();
	}

	@Test
	void getGoesToTheStartPageUnlessItMayRunAsPost() throws Exception {
		// A GET to control is redirected to index.html, while the query URL runs the echo request
		// through GET and answers its JSON.
		assertTrue(location(send(HttpRequest.newBuilder(URI.create(base + "control")))).endsWith("/example/index.html"));
		assertEquals("{\"echo\":\"viaGet\",\"files\":[]}",
				send(HttpRequest.newBuilder(URI.create(base + "query?requestID=echo&text=viaGet"))).body());
	}

	@Test
	void pageRequestGoesToTheNextPageAndAProcedureMeetsTheLicenceCheck() throws Exception {
		assertTrue(location(post("thisPageName", "/example/index.html", "nextPageName", "next.html"))
				.endsWith("/example/next.html"));
		// nextPageName is resolved against the folder of thisPageName: /example/index.html gives
		// /example/next.html, and /index.html gives /next.html.
		assertEquals("/next.html", location(post("thisPageName", "/index.html", "nextPageName", "next.html")));
		String page = post("applicationClassName", "org.daldelin.oak.example.EchoProcedure",
				"nextPageName", "/example/next.html").body();
		// Naming the procedure class directly runs into the licence check, which answers with an
		// error page rather than a redirect.
		assertTrue(page.contains("License Exception") && page.contains("No licence"), page);
	}

	@Test
	void ajaxAnswersWhatTheProcedureStored() throws Exception {
		HttpResponse<String> response = post("requestID", "echo", "text", "hi");
		assertEquals("{\"echo\":\"hi\",\"files\":[]}", response.body());
		assertTrue(response.headers().firstValue("Content-Type").get().startsWith("application/json"));
		// A RemoteLogicException still carries the result to answer with.
		assertEquals("{\"echo\":\"no\",\"files\":[]}", post("requestID", "echo", "text", "no", "outcome", "fail").body());
		// Without a procedure there is nothing to answer.
		response = post("requestClassName", AjaxRequest.class.getName());
		assertEquals(200, response.statusCode());
		assertEquals("", response.body());
	}

	@Test
	void uploadSavesEachFileUnderItsFieldAndButtonSuffix() throws Exception {
		// Each file is saved under its field name, plus the suffix of the submit field (SubmitB
		// gives B), plus .txt. It is reported with its byte length: "one" is 3 and "three" is 5.
		assertEquals("{\"echo\":\"up\",\"files\":[\"oakUploadFile1B.txt:3\",\"oakUploadFile2B.txt:5\"]}",
				upload("requestID", "upload", "text", "up", "SubmitB", "go",
						"oakUploadFile1B", "one", "oakUploadFile2B", "three").body());
		// The outcome field makes the upload procedure report a warning or an error, and the reply
		// redirects to the matching page named in the form.
		String[] outcomes = { "warning", "error" };
		for (String outcome : outcomes) {
			assertTrue(location(upload("requestID", "upload", "outcome", outcome, "oakUploadFile", "x",
					"nextPageName", "/example/next.html", "warningPageName", "/example/warning.html",
					"errorPageName", "/example/error.html")).endsWith("/example/" + outcome + ".html"));
		}
	}

	@Test
	void infoRequestAnswersThePlatformVersion() throws Exception {
		// The _OAK_ prefix reaches a built-in info request that answers the OAK_VERSION constant.
		assertEquals("{\"version\":\"" + OakConfig.OAK_VERSION + "\"}", post("requestID", "_OAK_.version").body());
	}

	@Test
	void pausedServiceAnswersWithThePausedPage() throws Exception {
		// The status is global to OakConfig, so it is reset in finally to keep later tests running
		// normally.
		OakConfig.setStatus(OakConfig.ST_PAUSE);
		try {
			assertTrue(post("requestID", "echo").body().contains("Service Paused"));
		} finally {
			OakConfig.setStatus(OakConfig.ST_NORMAL);
		}
	}

	@Test
	void failureShowsTheExceptionPage() throws Exception {
		// An unloadable request class shows the exception page with the ClassNotFoundException
		// text.
		String page = post("requestClassName", "no.Such").body();
		assertTrue(page.contains("<h1>Exception</h1>") && page.contains("ClassNotFoundException: no.Such"), page);
	}

	@Test
	void surveyIsPostedOnceToTheCheckUrl() throws Exception {
		List<String> posts = new CopyOnWriteArrayList<>();
		// A local HttpServer on an OS-chosen port records the path and body of every request it
		// gets; oak.checkurl points at it.
		HttpServer checker = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		checker.createContext("/", exchange -> {
			posts.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		checker.start();
		// These properties are changed on the shared OakConfig.p and switched back in finally.
		OakConfig.p.setProperty("oak.autocheck", "true");
		OakConfig.p.setProperty("oak.checkurl", "http://localhost:" + checker.getAddress().getPort());
		try {
			// Two page requests are sent, but only one survey post is expected.
			post("nextPageName", "/example/next.html");
			post("nextPageName", "/example/next.html");
		} finally {
			OakConfig.p.setProperty("oak.autocheck", "false");
			checker.stop(0);
		}
		assertEquals(1, posts.size());
		// The survey goes to /guestbook/addentry.php with gb_name=SURVEY as the first form field.
		assertTrue(posts.get(0).startsWith("/guestbook/addentry.php gb_name=SURVEY&"), posts.get(0));
	}

	@Test
	void noteProcedureWritesItsTableThroughTheAppDataSource() throws Exception {
		String before = post("requestID", "note").body();
		// The current count is read by stripping every non-digit from the JSON, so the test does
		// not depend on rows left by earlier runs.
		int notes = Integer.parseInt(before.replaceAll("\\D", ""));
		assertEquals("{\"notes\":" + (notes + 1) + "}", post("requestID", "note", "note", "a note").body());
	}
}
