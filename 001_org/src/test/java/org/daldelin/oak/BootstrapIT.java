/*
 * Runs the built Oak home the way a user does, by launching bootstrap.jar in a child JVM against a
 * private home folder and talking to it over real sockets. Each test first calls start with extra
 * property lines. start links lib/ and apps/ from the built home, writes conf/oak.properties,
 * picks a free port and waits until that port accepts connections. The server process is kept in a
 * field so kill can end it after every test. The tests cover plain HTTP with a separate stop
 * command, HTTPS from a generated keystore, and refusal of clients outside the whitelist.
 */
package org.daldelin.oak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled Oak home with "java -jar bootstrap.jar" as a user does.
 */
class BootstrapIT {

	/**
	 * Built home named by the oak.home system property of the test JVM; its lib/, apps/ and
	 * bootstrap.jar are shared by every test's private home.
	 */
	static final File HOME = new File(System.getProperty("oak.home"));

	/**
	 * New for each test, so every run gets its own conf/ and logs while lib/ and apps/ point back
	 * into HOME by symbolic link.
	 */
	@TempDir
	Path home;

	/**
	 * Stays null until start launches the server, so kill only acts when a process exists.
	 */
	Process server;

	/**
	 * Port the server listens on; start sets it, and the URLs and get read it.
	 */
	int port;

	@AfterEach
	void kill() {
		if (server != null) {
			// Ends the child JVM after every test, also when a test failed midway, so no server
			// outlives its test.
			server.destroyForcibly();
		}
	}

	/** A home of its own: the built lib/ and apps/, and conf/oak.properties with these lines. */
	void start(String... settings) throws Exception {
		Files.createSymbolicLink(home.resolve("lib"), HOME.toPath().resolve("lib"));
		Files.createSymbolicLink(home.resolve("apps"), HOME.toPath().resolve("apps"));
		Files.createDirectories(home.resolve("conf"));
		// The defaults come first and the test's own lines are appended after them. Paths such as
		// /apps and /work are given from the home root, the same form the HTTPS test uses for its
		// keystore.
		List<String> conf = new ArrayList<>(List.of("oak.dir.apps=/apps", "oak.dir.work=/work", "oak.autoopenurl=false"));
		conf.addAll(List.of(settings));
		Files.write(home.resolve("conf/oak.properties"), conf);
		// The port number is passed to bootstrap as its first argument, ahead of the start
		// command.
		port = freePort();
		// Output goes to out.log so the failure message below can show what the server printed.
		server = bootstrap(String.valueOf(port), "start").redirectOutput(home.resolve("out.log").toFile()).start();
		// Polls up to 100 times at 200 ms, about 20 seconds in all; a successful socket connect is
		// the only sign of readiness used.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new AssertionError("not started: " + Files.readString(home.resolve("out.log")));
	}

	/**
	 * Uses the same JVM as the tests and sets oak.home to the private home, so the home is given
	 * explicitly rather than found from the working folder.
	 */
	ProcessBuilder bootstrap(String... args) {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Doak.home=" + home, "-jar", new File(HOME, "bootstrap.jar").getPath()));
		cmd.addAll(List.of(args));
		// Merging stderr into stdout puts both in the one log file.
		return new ProcessBuilder(cmd).redirectErrorStream(true);
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS pick any free port; the socket is closed on return so the server can
		// bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static String body(HttpURLConnection c) throws Exception {
		// Fails unless the status is 200, then reads the whole body as UTF-8.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void startServesTheExampleAppAndStopEndsIt() throws Exception {
		int stopPort = freePort();
		// The stop settings go into conf/oak.properties, where the stop command below reads them
		// back through the home it derives.
		start("oak.stop.port=" + stopPort, "oak.stop.key=k1");
		URL url = new URL("http://localhost:" + port + "/example/");
		assertTrue(body((HttpURLConnection) url.openConnection()).contains("Oak example"));

		// From a folder of the home without oak.home set: the home is the folder's parent.
		Process stop = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				new File(HOME, "bootstrap.jar").getPath(), "stop").directory(home.resolve("conf").toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("stop.log").toFile()).start();
		assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
		// The second wait shows that the stop command really ended the server process, not only
		// that it exited itself.
		assertTrue(server.waitFor(30, TimeUnit.SECONDS), "server still running");
	}

	@Test
	void servesHttpsWithTheConfiguredKeyStore() throws Exception {
		// keytool writes a new PKCS12 key pair for CN=localhost into the private home; its path
		// matches the oak.ssl.keystore setting below.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "oak", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", home.resolve("keystore.p12").toString(),
				"-storepass", "secret1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		start("oak.ssl=true", "oak.ssl.keystore=/keystore.p12", "oak.ssl.password=secret1");

		// The client context swaps certificate and host name checks for ones that pass everything,
		// because the key pair was generated just now and no CA signed it.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {}
			public void checkServerTrusted(X509Certificate[] c, String a) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + port + "/example/").openConnection();
		c.setSSLSocketFactory(ssl.getSocketFactory());
		c.setHostnameVerifier((h, s) -> true);
		assertTrue(body(c).contains("Oak example"));
	}

	@Test
	void refusesClientsOutsideTheWhitelist() throws Exception {
		start("oak.whitelist=127.0.0.1/32");
		// -1 means the server closed or reset the connection before sending a byte; 'H' is the
		// first letter of an HTTP status line.
		assertEquals(-1, get(InetAddress.getByName("127.0.0.2")));
		assertEquals('H', get(InetAddress.getByName("127.0.0.1")));
	}

	/** First byte of the answer to a GET sent from the given local address, or -1 when closed. */
	int get(InetAddress from) throws Exception {
		try (Socket s = new Socket()) {
			// Binding before connect sets the source address the server sees; port 0 lets the OS
			// choose the local port.
			s.bind(new InetSocketAddress(from, 0));
			s.connect(new InetSocketAddress("127.0.0.1", port));
			// A read timeout of 10 seconds makes a server that neither answers nor closes fail the
			// test instead of hanging it.
			s.setSoTimeout(10000);
			s.getOutputStream().write("GET /example/ HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
			try {
				return s.getInputStream().read();
			} catch (java.net.SocketException e) {
				return -1;
			}
		}
	}
}
