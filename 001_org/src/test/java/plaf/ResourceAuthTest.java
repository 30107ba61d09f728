/*
 * Tests file resources resolved against a temporary directory and Basic authentication against
 * stub requests. The request proxy records each call other than getHeader under the method name
 * with its first argument, and the response stub records headers and the error status, so each
 * assertion reads what the authenticator set.
 */
package plaf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceAuthTest {

	@Test
	void fileResourceListsResolvesAndDetectsAliases(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.txt"), "abc");
		Files.createDirectory(dir.resolve("sub"));
		Files.createSymbolicLink(dir.resolve("link.txt"), dir.resolve("a.txt"));
		FileResource root = new FileResource(dir.toUri().toURL());
		// A directory's string form ends in a slash, and list marks subdirectories the same way
		// while the symbolic link is listed by its plain name.
		assertTrue(root.exists() && root.isDirectory() && root.toString().endsWith("/"));
		String[] names = root.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"a.txt", "link.txt", "sub/"}, names);

		// addPath normalizes /sub/../a.txt to the file in the root; a path climbing above the root
		// with .. is refused with MalformedURLException.
		FileResource a = (FileResource) root.addPath("/sub/../a.txt");
		assertEquals(dir.resolve("a.txt").toFile(), a.getFile());
		assertEquals(3, a.length());
		assertTrue(a.lastModified() > 0 && !a.isDirectory());
		// A plain file has no aliased URL, while the symbolic link has one.
		assertNull(a.getAliasedUrl());
		try (InputStream in = a.getInputStream()) {
			assertEquals("abc", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
		}
		assertTrue(((FileResource) root.addPath("sub")).toString().endsWith("/sub/"));
		assertFalse(((FileResource) root.addPath("none")).exists());
		assertFalse(((FileResource) a.addPath("x")).exists());
		assertNotNull(((FileResource) root.addPath("link.txt")).getAliasedUrl());
		assertThrows(MalformedURLException.class, () -> root.addPath("../a.txt"));
	}

	@Test
	void basicAuthenticatorChecksBasicHeaderOrChallenges() throws Exception {
		Principal user = () -> "user";
		Map<String, Object> set = new HashMap<>();
		String[] header = new String[1];
		AuthServletRequest req = (AuthServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AuthServletRequest.class}, (p, m, args) -> {
					if (m.getName().equals("getHeader"))
						return "Authorization".equals(args[0]) ? header[0] : null;
					set.put(m.getName(), args[0]);
					return null;
				});
		AuthResponse res = new AuthResponse() {
			public void setHeader(String name, String value) { set.put(name, value); }
			public void sendError(int status) { set.put("status", status); }
		};
		AuthRequest login = login(user);
		Authenticator auth = new BasicAuthenticator();

		// A correct user:pw header returns the principal, and the request gets the auth type BASIC
		// and that principal with no error status.
		header[0] = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());
		assertSame(user, auth.authenticate(login, null, req, res));
		assertEquals("BASIC", set.get("setAuthType"));
		assertSame(user, set.get("setUserPrincipal"));
		assertNull(set.get("status"));

		// A missing header, bad Base64, a decoded value without a colon and a wrong password each
		// give null, status 401 and a challenge naming the realm.
		for (String h : new String[] {null, "Basic !!!", "Basic " + Base64.getEncoder().encodeToString("nocolon".getBytes()),
				"Basic " + Base64.getEncoder().encodeToString("user:wrong".getBytes())}) {
			set.clear();
			header[0] = h;
			assertNull(auth.authenticate(login, null, req, res), h);
			assertEquals(401, set.get("status"));
			assertEquals("basic realm=\"Oak\"", set.get("WWW-Authenticate"));
			assertNull(set.get("setUserPrincipal"));
		}
		header[0] = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());
		set.clear();
		// When the check yields no principal and there is no response, nothing is recorded: no
		// request setter is called.
		assertNull(auth.authenticate(login(null), null, req, null));
		assertTrue(set.isEmpty());
	}

	/**
	 * Accepts only user with password pw and returns the given principal, which may be null.
	 */
	private static AuthRequest login(Principal p) {
		return new AuthRequest() {
			public Principal getPrincipal(String username, String password) {
				return "user".equals(username) && "pw".equals(password) ? p : null;
			}
			public String getRealm() { return "Oak"; }
		};
	}
}
