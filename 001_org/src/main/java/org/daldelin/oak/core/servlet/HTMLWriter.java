/*
 * Writes a whole page to the response in the given character set. ControlServlet creates
 * implementations by class name through their no-argument constructor.
 */
package org.daldelin.oak.core.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ＨＴＭＬの出力機能を実現します。
 * 
 */
public interface HTMLWriter {

	void printPage(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String charSet)
			throws ServletException, IOException;

}
