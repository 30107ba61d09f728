package org.daldelin.oak.core.relay;

import java.io.File;

/**
 * DownloadFieldContainerData class
 *
 */
public class DownloadFieldContainerData extends BaseRemoteData implements DownloadRemoteData {
	/* file separator character */
	protected static final String FILE_SEPARATOR_CHARACTER = File.separator;

	/* download file directory name */
	protected String directory;

	/* download file name */
	protected String fileName;

	/* file name to save the download as */
	protected String saveAsFileName;

	/* Content-disposition type */
	protected String dispositionType;

	/* Content type */
	protected String contentType;

	/* flag if you delete that download file of complete */
	protected boolean deleteFile;

	public DownloadFieldContainerData() {
		// The constructor calls an overridable method. A subclass override runs before the
		// subclass's field initializers, so a value it gives to an initialized field is
		// overwritten.
		initFieldAttributes();
	}

	/**
	 * Sets the directory of file
	 */
	public void setDirectory(String path) {
		directory = path;
	}

	/**
	 * Returns the directory of file
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Sets the download file name.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the download file name.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the absolute-path of download file
	 */
	public String getPath() {
		String tmpDirectory = directory;

		// If either part is null the directory is returned unchanged, which may be null.
		if (directory == null || fileName == null) {
			// you have to decide download file and its directory
			return tmpDirectory;
		}

		// The platform separator is added only when missing. "/tmp" and "a.txt" give "/tmp/a.txt"
		// on Unix, and "/tmp/" does not get a second one.
		if (!tmpDirectory.endsWith(FILE_SEPARATOR_CHARACTER)) {
			tmpDirectory += FILE_SEPARATOR_CHARACTER;
		}
		tmpDirectory += fileName;

		return tmpDirectory;
	}

	/**
	 * Sets the file name when you change downloaded
	 */
	public void setSaveAsFileName(String saveAsFileName) {
		this.saveAsFileName = saveAsFileName;
	}

	/**
	 * Returns the file name when you change downloaded
	 */
	public String getSaveAsFileName() {
		return saveAsFileName;
	}

	/**
	 * Sets a Content-disposition header
	 */
	public void setDispositionType(String dispositionType) {
		this.dispositionType = dispositionType;
	}

	/**
	 * Returns a Content-disposition header
	 */
	public String getDispositionType() {
		return dispositionType;
	}

	/**
	 * Sets a Content-type header
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Returns a Content-type header
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets a delete flag of file that you have downloaded
	 */
	public void setDeleteFileFlag(boolean deleteFile) {
		this.deleteFile = deleteFile;
	}

	/**
	 * Returns a delete flag of file that you have downloaded
	 */
	public boolean getDeleteFileFlag() {
		return deleteFile;
	}

	/**
	 * initialize a field's attribute
	 */
	protected void initFieldAttributes() {
	}

}
