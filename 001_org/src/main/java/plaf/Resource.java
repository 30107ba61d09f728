package plaf;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A web resource found by URL.
 */
public interface Resource {

	/**
	 * A FileResource for a file: URL, else a NonFileResource.
	 */
	public static Resource newResource(String url) throws IOException {
		URL u = new URL(url);
		if (!"file".equals(u.getProtocol()))
			return new NonFileResource(u, null);
		try {
			return new FileResource(u);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}
}
