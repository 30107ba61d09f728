/*
 * Holds the file parts, target directories and file names of an upload, and joins directories and
 * names into full paths; subclasses set up their own fields through initFieldAttributes.
 */
package org.daldelin.oak.core.relay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ファイルアップロード機能を持ったリモートデータを構築するためのクラスです。
 * 
 */
public class UploadFieldContainerData extends BaseRemoteData implements UploadRemoteData {

	protected static final String FILE_SEPARATOR_CHARACTER = File.separator;

	protected List filePartList;
	protected List directoryList;
	protected List fileNameList;
	protected boolean deleteFile;

	public UploadFieldContainerData() {
		super();
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers.
		initFieldAttributes();
	}

	public void setFilePartList(List filePartList) {
		this.filePartList = filePartList;

	}

	public List getFilePartList() {
		return this.filePartList;
	}

	public void setDirectoryList(List directoryList) {
		this.directoryList = directoryList;

	}

	public List getDirectoryList() {
		return directoryList;
	}

	public void setFileNameList(List fileNameList) {
		this.fileNameList = fileNameList;
	}

	public List getFileNameList() {
		return fileNameList;
	}

	/**
	 * Pairs entries by index and stops at the shorter list, so both lists must be set. With the
	 * separator /, directory /tmp and name a.txt give /tmp/a.txt, and /tmp/ is not doubled.
	 */
	public List getPathList() {
		List list = new ArrayList();
		for (int i = 0; i < directoryList.size() && i < fileNameList.size(); i++) {
			String directory = (String) directoryList.get(i);
			if (!directory.endsWith(FILE_SEPARATOR_CHARACTER)) {
				directory = directory + FILE_SEPARATOR_CHARACTER;
			}
			list.add(directory + ((String) fileNameList.get(i)));
		}
		return list;
	}

	public void setDeleteFileFlag(boolean deleteFile) {
		this.deleteFile = deleteFile;
	}

	public boolean getDeleteFileFlag() {
		return deleteFile;
	}

	/**
	 * このクラスが保持する要素の初期化ロジックを記述します。
	 * このクラスを拡張したクラスは要素の初期化ロジックを当メソッド内に記述しなければなりません。
	 * 適切な形で実装してください。
	 */
	protected void initFieldAttributes() {
		// 何もしません。
	}

}
