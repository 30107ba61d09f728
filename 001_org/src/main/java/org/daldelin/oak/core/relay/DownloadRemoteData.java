package org.daldelin.oak.core.relay;

/**
 * DownloadRemoteData extends the RemoteData Interface
 * 
 *
 */
public interface DownloadRemoteData extends RemoteData {
	/**
	 * Sets the directory of file
	 */
	public void setDirectory(String path);

	/**
	 * Returns the directory of file
	 */
	public String getDirectory();

	/**
	 * Sets the download file name.
	 */
	public void setFileName(String fileName);

	/**
	 * Returns the download file name.
	 */
	public String getFileName();

	/**
	 * Return the absolute-path of download file
	 */
	public String getPath();

	/**
	 * Sets the file name when you change downloaded
	 */
	public void setSaveAsFileName(String saveAsFileName);

	/**
	 * Returns the file name when you change downloaded
	 */
	public String getSaveAsFileName();

	/**
	 * Sets a Content-disposition header
	 */
	public void setDispositionType(String dispositionType);

	/**
	 * Returns a Content-disposition header
	 */
	public String getDispositionType();

	/**
	 * Sets a Content-type header
	 */
	public void setContentType(String contentType);

	/**
	 * Returns a Content-type header
	 */
	public String getContentType();

	/**
	 * Sets a delete flag of file that you have downloaded
	 */
	public void setDeleteFileFlag(boolean deleteFile);

	/**
	 * Returns a delete flag of file that you have downloaded
	 */
	public boolean getDeleteFileFlag();

}
