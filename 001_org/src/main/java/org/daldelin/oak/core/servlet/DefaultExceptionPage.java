/*
 * Renders an HTML error page from the netError.html template on the context class path. It fills
 * the template's variables with fixed texts and with the exception stored in the request.
 */
package org.daldelin.oak.core.servlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.daldelin.te.Templator;
import org.eclipse.jetty.util.StringUtil;

/**
 * The exception page shown when no exceptionPageName is set: the exception in the request
 * attribute oakException, through netError.html.
 */
public final class DefaultExceptionPage implements HTMLWriter {

    public final void printPage(HttpServletRequest httpServletRequest,
                                HttpServletResponse httpServletResponse,
                                String defaultEncoding)
            throws ServletException, IOException {
        // A missing attribute is shown as the text null.
        Object exception = httpServletRequest.getAttribute(ControlServlet.ATTRIBUTE_KEY_EXCEPTION);
        httpServletResponse.setContentType("text/html; charset=UTF-8");
        // The writer encodes with the response's character encoding, which the line above set to
        // UTF-8 through the content type.
        PrintWriter out = new PrintWriter(
                new OutputStreamWriter(httpServletResponse.getOutputStream(), httpServletResponse.getCharacterEncoding()));
        try {
            Templator templator = new Templator(new InputStreamReader(
                    Thread.currentThread().getContextClassLoader().getResourceAsStream(
                            "org/daldelin/oak/resource/netError.html")));
            templator.setVariable("title", "Exception...");
            templator.setVariable("errorTitleText", "Exception");
            // This is the only value taken from the request. Templator inserts values as they are,
            // so this one goes through StringUtil.sanitizeXmlString first.
            templator.setVariable("errorShortDescText", StringUtil.sanitizeXmlString(String.valueOf(exception)));
            templator.setVariable("errorLongDesc_line1", "An exception occurred while processing the request.");
            templator.setVariable("errorLongDesc_line2", "Please try again later, or contact the service admin.");
            out.println(templator.generateOutput());
        } catch (Exception te) {
        }
        // If reading or filling the template fails, nothing is printed for it. The writer is still
        // flushed and closed, which ends the response.
        out.flush();
        out.close();
    }
}
