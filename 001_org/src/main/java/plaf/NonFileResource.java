package plaf;

import java.net.URL;
import java.net.URLConnection;

/**
 * Resource of a URL that is not a file: URL.
 */
final class NonFileResource extends UrlResource {

	NonFileResource(URL url, URLConnection connection) {
		super(url, connection);
	}
}
