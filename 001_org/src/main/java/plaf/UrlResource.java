package plaf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.mortbay.util.URIUtil;

/**
 * Resource read through its URL's connection. A directory's URL string ends with "/".
 */
public abstract class UrlResource implements Resource {

	protected URL url;
	protected String urlString;
	protected transient URLConnection connection;

	protected UrlResource(URL url, URLConnection connection) {
		this.url = url;
		this.urlString = url.toString();
		this.connection = connection;
	}

	/** Opens the connection if none is open; false when it cannot be opened. */
	protected synchronized boolean checkConnection() {
		if (connection == null) {
			try {
				connection = url.openConnection();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	public final URL getUrl() {
		return url;
	}

	/** The resource at path beneath this one; null from canonicalPath is a malformed URL. */
	public Resource addPath(String path) throws IOException, MalformedURLException {
		if (path == null || (path = URIUtil.canonicalPath(path)) == null)
			throw new MalformedURLException();
		return Resource.newResource(URIUtil.addPaths(urlString, URIUtil.encodePath(path)));
	}

	/** The URL this resource really resolves to when it is an alias, else null. */
	public URL getAliasedUrl() {
		return null;
	}

	public boolean exists() {
		try (InputStream in = getInputStream()) {
			return in != null;
		} catch (IOException e) {
			return false;
		}
	}

	public long lastModified() {
		return checkConnection() ? connection.getLastModified() : -1;
	}

	public boolean isDirectory() {
		return urlString.endsWith("/") && exists();
	}

	public long length() {
		return checkConnection() ? connection.getContentLengthLong() : -1;
	}

	/** No file path: null. */
	public String getAbsolutePath() {
		return null;
	}

	/** No file: null. */
	public File getFile() {
		return null;
	}

	/** Each stream takes the open connection; the next call opens a new one. */
	public synchronized InputStream getInputStream() throws IOException {
		if (!checkConnection())
			throw new IOException("Cannot open " + url);
		try {
			return connection.getInputStream();
		} finally {
			connection = null;
		}
	}

	/** A URL cannot be listed: null. */
	public String[] list() {
		return null;
	}

	public String encodePath(String path) {
		return URIUtil.encodePath(path);
	}

	@Override
	public String toString() {
		return urlString;
	}
}
