/*
 * Defines the contract for a request handler: the caller passes in the servlet config, context,
 * session, request, response, suffix and session container through the setters, then calls
 * processRequest to do the work. The subclasses shown read these values as fields while
 * processing.
 */
package org.daldelin.oak.core.servlet;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * processRequest declares Throwable, so a caller must be ready for any error, including an Error,
 * that an implementation lets through.
 */
public interface RequestProcessor {

	/**
	 * ServletConfigを設定します．
	 *
	 * @param servletConfig
	 */
	public void setServletConfig( ServletConfig servletConfig );

	/**
	 * ServletContextを設定します．
	 *
	 * @param servletContext
	 */
	public void setServletContext( ServletContext servletContext );

	/**
	 * HttpSessionを設定します．
	 *
	 * @param httpSession
	 */
	public void setHttpSession( HttpSession httpSession );

	/**
	 * HttpServletRequestを設定します．
	 *
	 * @param request
	 */
	public void setHttpRequest( HttpServletRequest request );

	/**
	 * HttpServletResponseを設定します．
	 *
	 * @param response
	 */
	public void setHttpResponse( HttpServletResponse response );

	/**
	 * システム識別子を設定します．
	 *
	 * @param suffix
	 */
	public void setSuffix( String suffix );

	/**
	 * リクエストを処理します．
	 * @throws Throwable
	 */
	public void processRequest() throws Throwable;

	/**
	 * セッションコンテナーを設定します．
	 *
	 */
	public void setSessionContainer(Map<String, HttpSession> sessionContainer);
}
