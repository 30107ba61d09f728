/*
 * Writes an HTML page reporting a license problem. printPage fills the netError.html template from
 * the classpath with fixed title and explanation texts plus the message given to the constructor,
 * then writes the result to the response.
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

public final class LicenseErrorWriter implements HTMLWriter {

    /**
     * Caller-supplied text shown as the short description on the page.
     */
    private String message;
    public LicenseErrorWriter(String message) {
        this.message = message;
    }


    public final void printPage(HttpServletRequest httpServletRequest,
                                HttpServletResponse httpServletResponse,
                                String defaultEncoding)
            throws ServletException, IOException {
        httpServletResponse.setContentType("text/html; charset=UTF-8");
        // The content type was just set with a UTF-8 charset, so the response normally reports
        // UTF-8 here. defaultEncoding is used only if the response reports null.
        String encode = httpServletResponse.getCharacterEncoding();
        if (encode == null) {
            encode = defaultEncoding;
        }
        PrintWriter out = new PrintWriter(
                new OutputStreamWriter(httpServletResponse.getOutputStream(), encode));

        // If any exception occurs while the page is built, nothing is written, but the writer is
        // still flushed and closed below.
        try {
            Templator templator = new Templator(new InputStreamReader(
                    Thread.currentThread().getContextClassLoader().getResourceAsStream(
                            "org/daldelin/oak/resource/netError.html")));
            templator.setVariable("title", "License Exception...");
            templator.setVariable("errorTitleText", "License Exception");
            templator.setVariable("errorShortDescText", message);
            // Both long-description lines embed HTML links to the registration request.
            templator.setVariable("errorLongDesc_line1", "License exception occurs when displaying page, If you use a evaluation license, the license key may be expired, please order a standard license key and click <a href='/tmworks/rview?requestID=regist'>here</a> to regist, then try again.");
            templator.setVariable("errorLongDesc_line2", "If you already have a license key, but have a error handwriting, please Click <a href='/tmworks/rview?requestID=regist'>here</a> to type again.<p/>Refresh this page will restore to the evaluation license.");
            out.println(templator.generateOutput());
        } catch (Exception te) {
        }
        out.flush();
        out.close();
    }

}
