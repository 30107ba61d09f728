/*
 * Answers an information request by calling, through reflection, the no-argument method named in
 * the constructor on this object, and writing its result as a JSON string in an AjaxResponseData
 * response. version is the one such method shown, and it returns the platform version.
 */
package org.daldelin.oak.core.servlet;

import java.lang.reflect.Method;

import org.daldelin.oak.OakConfig;
import org.daldelin.oak.core.relay.AjaxResponseData;

public class OakInfoRequest extends AbstractPageServlet {
  private String methodName;

  public OakInfoRequest(String methodName) {
    this.methodName = methodName;
  }

  /**
   * The platform version: requestID=_OAK_.version
   */
  public String version() {
    return "{\"version\":\"" + OakConfig.OAK_VERSION + "\"}";
  }

  @Override
  public void processRequest() throws Throwable {

    Class cls = getClass();
    // getDeclaredMethod looks only at methods declared on the runtime class itself, and an unknown
    // name throws NoSuchMethodException out of processRequest.
    Method method = cls.getDeclaredMethod(methodName);
    Object returnValue = method.invoke(this);

    AjaxResponseData data = new AjaxResponseData();
    // String.valueOf turns a null return into the text "null" instead of failing.
    data.setResponseJSON(String.valueOf(returnValue));

    httpServletResponse.setContentType(data.getContentType());
    httpServletResponse.addHeader("Content-Type", data.getContentType());
    httpServletResponse.setCharacterEncoding(data.getEncoding());
    httpServletResponse.getWriter().write(data.getResponseXML());
    httpServletResponse.getWriter().flush();
  }
}
