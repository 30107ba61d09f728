/*
 * Joins several RemoteData objects into one. The warning and exception checks return true as soon
 * as any added element does, and only otherwise consult this object's own fields through the base
 * class.
 */
package org.daldelin.oak.core.relay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 複数の<code>RemoteData</code>オブジェクトを連結して一つを構築するためのクラスです。
 * 
 */
public class RemoteDataList extends BaseRemoteData {

	/**
	 * Live list that getDataList hands out as is. Elements keep their insertion order, and
	 * duplicates are allowed.
	 */
	protected List dataList = new ArrayList();

	public RemoteDataList() {
		super();
	}

	public void addRemoteData(RemoteData data) {
		dataList.add(data);
	}

	public void addRemoteData(List<RemoteData> list) {
		dataList.addAll(list);
	}

	public List getDataList() {
		return dataList;
	}

	public boolean containWarningField() {
		List dataList = getDataList();
		if (dataList != null) {
			for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
				RemoteData data = (RemoteData) iterator.next();
				if (data.containWarningField()) {
					return true;
				}
			}
		}
		return super.containWarningField();
	}

	public boolean containExceptionField() {
		List dataList = getDataList();
		if (dataList != null) {
			for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
				RemoteData data = (RemoteData) iterator.next();
				if (data.containExceptionField()) {
					return true;
				}
			}
		}

		return super.containExceptionField();
	}

	public void clearMessageData() {
		List dataList = getDataList();
		if (dataList != null) {
			for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
				// Each element is cast here, so every added element must be a FieldContainerData
				// or this throws ClassCastException.
				FieldContainerData data = (FieldContainerData) iterator.next();
				data.clearMessageData();
			}
		}
	}

}
