/*
 * Declares the upload lists and delete flag that AjaxRequest fills from the request before handing
 * the data to a procedure.
 */
package org.daldelin.oak.core.relay;

import java.util.List;

/**
 * ファイルアップロードにおいて<code>RemoteData</code>に付与されるべき 情報を構築するためのInterfaceです。
 * 当クラスを継承する際は、内部的に保持すべきデータに対応するメソッドを追加します。
 * 内部メソッドの名称や引数は自由に設定してください。
 * 
 */
public interface UploadRemoteData extends RemoteData {

	void setFilePartList(List filePartList);

	List getFilePartList();

	void setDirectoryList(List directoryList);

	List getDirectoryList();

	void setFileNameList(List fileNameList);

	List getFileNameList();

	/**
	 * Returns each directory joined with the file name at the same index.
	 */
	List getPathList();

	void setDeleteFileFlag(boolean deleteFile);

	boolean getDeleteFileFlag();

}
