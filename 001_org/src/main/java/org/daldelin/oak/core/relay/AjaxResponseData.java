/*
 * Holds one Ajax response body with the content type and encoding to send it with. Each typed
 * setter stores the body and switches the content type, which starts as "text/xml".
 */
package org.daldelin.oak.core.relay;

/**
 * AjaxResponseData class
 * 
 */
public class AjaxResponseData extends BaseRemoteData {
	public final static String KEY_AJAXRESPONSE = "oakAjaxResponse";
	private String responseBody;
	private String contentType = "text/xml";
	public final static String CT_TEXT = "text/text";
	public final static String CT_JSON = "application/json";
	public final static String CT_HTML = "text/html";
	private String encoding = "UTF-8";

	public AjaxResponseData() {
		initFieldAttributes();
	}

	protected void initFieldAttributes() {
	}

	/**
	 * Empties the map in place and resets both flags, so setMessageData, which skips fields
	 * already present, can record messages for them again.
	 */
	public void clearMessageData() {
		if (messageDataMap != null) {
			messageDataMap.clear();
		}
		containExceptionField = false;
		containWarningField = false;
	}

	public String getResponseXML() {
		return responseBody;
	}

	/**
	 * Leaves contentType unchanged, so after setResponseJSON this body still goes out as JSON
	 * unless setContentType is called.
	 */
	public void setResponseXML(String ajaxResponse) {
		responseBody = ajaxResponse;
	}

	public void setResponseJSON(String ajaxJson) {
		contentType = CT_JSON;
		responseBody = ajaxJson;
	}

	public void setResponseHTML(String ajaxHtml) {
		contentType = CT_HTML;
		responseBody = ajaxHtml;
	}

	public void setResponseText(String ajaxText) {
		contentType = CT_TEXT;
		responseBody = ajaxText;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}	
}
