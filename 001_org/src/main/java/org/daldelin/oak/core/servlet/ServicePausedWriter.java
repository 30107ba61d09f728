/*
 * Writes a fixed HTML page saying the service is paused. The page is filled with constant texts
 * from the netError.html template on the classpath.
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

public final class ServicePausedWriter implements HTMLWriter {


    public final void printPage(HttpServletRequest httpServletRequest,
                                HttpServletResponse httpServletResponse,
                                String defaultEncoding)
            throws ServletException, IOException {
        httpServletResponse.setContentType("text/html; charset=UTF-8");
        // With the UTF-8 content type already set, the response normally reports UTF-8.
        // defaultEncoding is used only if it reports null.
        String encode = httpServletResponse.getCharacterEncoding();
        if (encode == null) {
            encode = defaultEncoding;
        }
        PrintWriter out = new PrintWriter(
                new OutputStreamWriter(httpServletResponse.getOutputStream(), encode));

        // Try-with-resources closes the template reader. If building the page fails, the stack
        // trace is printed and no page text is written, but the writer is still flushed and
        // closed.
        try (InputStreamReader reader = new InputStreamReader(
                    Thread.currentThread().getContextClassLoader().getResourceAsStream(
                            "org/daldelin/oak/resource/netError.html"))) {
            Templator templator = new Templator(reader);
            templator.setVariable("title", "Service Paused...");
            templator.setVariable("errorTitleText", "Service Paused");
            templator.setVariable("errorShortDescText", "tmWorks R-View service has been paused by admin.");
            templator.setVariable("errorLongDesc_line1", "If you think it is wrong, please contact the service admin to restart the service again.");
            templator.setVariable("errorLongDesc_line2", "or try again later.");
            out.println(templator.generateOutput());
        } catch (Exception te) {
            te.printStackTrace();
        }
        out.flush();
        out.close();
    }

}
