/*
 * Represents a resource backed by a java.io.File. The constructor derives the File from the URL
 * through several fallbacks and makes urlString end in "/" exactly when the File is a directory.
 * File queries are passed to the File. addPath builds child resources and flags a child whose URL
 * does not end with the requested path as aliased. getAliasedUrl otherwise compares absolute and
 * canonical paths once, if the checkAliases property allows.
 */
package plaf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;

import org.mortbay.util.URIUtil;

public final class FileResource extends UrlResource {

	private File file;
	/**
	 * Read once when the class loads; any value other than "true" (case ignored) turns off the
	 * canonical-path check in getAliasedUrl.
	 */
	private static boolean checkAliases =
			"true".equalsIgnoreCase
					(System.getProperty("org.mortbay.util.FileResource.checkAliases", "true"));
	/**
	 * Stays null when the resource is not aliased; canonicalResolved records that the check has
	 * already run.
	 */
	private transient URL canonicalUrl=null;
	private transient boolean canonicalResolved=false;

	/**
	 * Only adds a missing trailing slash for directories; it never removes one.
	 */
	FileResource(URL url, URLConnection connection, File file) {
		super(url, connection);
		this.file = file;
		if (this.file.isDirectory() && !urlString.endsWith("/"))
			urlString = urlString + "/";
	}

	public FileResource(URL url) throws IOException, URISyntaxException {
		super(url,null);

		try {
			this.file = new File(new URI(url.toString()));
		} catch (Exception e) {
			try{
				// Fall back to encoding everything after the "file:" prefix
				URI uri = new URI("file:" + URIUtil.encodePath(url.toString().substring(5)));
				// A URI without an authority maps straight to a File; with an authority the path
				// is built as "//host" plus the decoded URL path.
				if (uri.getAuthority() == null) this.file = new File(uri);
				else this.file = new File("//" + uri.getAuthority() + URIUtil.decodePath(url.getFile()));
			}catch (Exception e2){
				// Last resort: the connection's permission name, or failing that the URL's file
				// part, becomes the path.
				checkConnection();
				Permission perm = this.connection.getPermission();
				this.file = new File(
						(perm == null) ? url.getFile() : perm.getName());
			}
		}

		// A regular file loses a trailing slash, so "file:/tmp/a/" naming a file becomes
		// "file:/tmp/a".
		if (this.file.isDirectory()) {
			if (!urlString.endsWith("/"))
				this.urlString = this.urlString + "/";
		} else {
			if (this.urlString.endsWith("/"))
				this.urlString = this.urlString.substring(0, this.urlString.length() - 1);
		}
	}

	/**
	 * A non-directory defers to the superclass. A directory canonicalizes the path, failing with
	 * MalformedURLException when that yields null, drops a leading "/", encodes the rest and
	 * appends it to urlString.
	 */
	@Override
	public final Resource addPath(String path) throws IOException, MalformedURLException {
		UrlResource resource;
		if (!this.file.isDirectory()) {
			resource = (FileResource) super.addPath(path);
		} else {
			if ((path = URIUtil.canonicalPath(path)) == null) throw new MalformedURLException();

			String relative = path;
			if (path.startsWith("/")) relative = path.substring(1);
			resource = (UrlResource) Resource.newResource(URIUtil.addPaths(this.urlString, URIUtil.encodePath(relative)));
		}

		String encoded = URIUtil.encodePath(path);
		// The index where the encoded path should start if the URL ends with it: for
		// "file:/d/a.txt" (13 chars) and "a.txt" (5) it is 8, and lastIndexOf finds it there, so
		// no alias is flagged.
		int expectedLength = resource.toString().length() - encoded.length();
		int actualLength = resource.urlString.lastIndexOf(encoded, expectedLength);

		// mark the resource as aliased when its URL does not end with the requested path
		if (expectedLength != actualLength && (expectedLength - 1 != actualLength || path.endsWith("/") || !resource.isDirectory()) && !(resource instanceof NonFileResource)) {
			((FileResource) resource).canonicalUrl = resource.url;
			((FileResource) resource).canonicalResolved = true;
		}

		return resource;
	}

	/**
	 * Returns null when absolute and canonical paths match. If the check throws, it returns
	 * getUrl() without marking the check done, so the next call tries again.
	 */
	@Override
	public final URL getAliasedUrl() {
		if (checkAliases && !canonicalResolved) {
			try {
				String abs = file.getAbsolutePath();
				String can = file.getCanonicalPath();
				if (abs.length() != can.length() ||
						!abs.equals(can)) {
					canonicalUrl= new File(can).toURI().toURL();
				}
				canonicalResolved=true;
			} catch (Exception e) {
				return this.getUrl();
			}
		}
		return canonicalUrl;
	}

	@Override
	public final boolean exists() {
		return file.exists();
	}

	@Override
	public final long lastModified() {
		return file.lastModified();
	}

	@Override
	public final boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public final long length() {
		return file.length();
	}

	@Override
	public final String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	@Override
	public final File getFile() {
		return this.file;
	}

	@Override
	public final InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Appends "/" to each subdirectory name; returns null when File.list does, as for a path that
	 * is not a directory.
	 */
	@Override
	public final String[] list() {
		String[] list = file.list();
		if (list == null) return null;

		for (int i = list.length; i-- > 0;) {
			if (new File(file, list[i]).isDirectory() && !list[i].endsWith("/")) {
				list[i] += "/";
			}
		}
		return list;
	}

	@Override
	public final String encodePath(String path) {
		return path;
	}

	/**
	 * Two instances are equal when they wrap equal File objects, matching hashCode's use of the
	 * file's hash.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (null != o && o instanceof FileResource) {
			FileResource fileRsrc = (FileResource)o;
			return fileRsrc.file == this.file || null != this.file && this.file.equals(fileRsrc.file);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		if (null == this.file) return super.hashCode();
		return file.hashCode();
	}


}
