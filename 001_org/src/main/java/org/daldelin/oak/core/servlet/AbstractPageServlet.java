/*
 * Base for processors that handle one HTTP request at a time. A caller first injects the servlet
 * objects, a parameter suffix and any prepared input data through the setters. Subclasses then
 * resolve page names and parameters, build an Input object and forward or redirect to the next
 * page. Parameters are looked up under key plus suffix first and under the bare key second, so one
 * form can carry several suffixed parameter sets. Prepared input data in inputDataList or
 * inputDataMap, when present, takes the place of the request parameters when an Input is built.
 */
package org.daldelin.oak.core.servlet;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.relay.Result;
import org.daldelin.oak.core.relay.UserInformation;

public abstract class AbstractPageServlet implements RequestProcessor {
    
    // ================= Constants ================
    
    public static final String DEFAULT_DATE_FORMAT =
        "yyyyMMddHHmmss:";
    
    /**
     * Name that PageRequestHandler gives the current thread just before it loads an application
     * class.
     */
    public static final String PREFIX_THREAD_NAME = "tmWorks/WF";

    /**
     * Platform line separator, read once when the class loads.
     */
    protected static final String lineSeparator =
        System.getProperty("line.separator");
    
    // ================= Instance Variables ================

    protected ServletConfig servletConfig;
    protected ServletContext servletContext;
    protected HttpSession httpSession;
    protected HttpServletRequest httpServletRequest;
    protected HttpServletResponse httpServletResponse;
    protected String suffix;
    /**
     * Prepared input data. When this list or inputDataMap is non-null, createInputObject passes
     * both to the Input instead of converting the request parameters.
     */
    protected List inputDataList;
    protected Map inputDataMap;
    protected Map<String,HttpSession> sessionContainer;


    public Map<String, HttpSession> getSessionContainer() {
        return sessionContainer;
    }

    public void setSessionContainer(Map<String, HttpSession> sessionContainer) {
        this.sessionContainer = sessionContainer;
    }

    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }
    
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public void setHttpSession(HttpSession httpSession) {
        this.httpSession = httpSession;
    }
    
    public void setHttpRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }
    
    public void setHttpResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }
    
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setInputDataList(List inputDataList) {
        this.inputDataList = inputDataList;
    }

    public void setInputDataMap(Map inputDataMap) {
        this.inputDataMap = inputDataMap;
    }

    /**
     * Hook that subclasses can override. PageRequestHandler calls it with true only when the
     * application call ran to the end. It does nothing here.
     */
    protected void finish(boolean success) {
        // override me.
    }
    
    /**
     * Returns null when the parameter is missing. A name that does not start with '/' is resolved
     * against the directory of thisPageName. Example: 'edit.jsp' with thisPageName
     * '/admin/list.jsp' finds the last '/' at index 6 and gives '/admin/edit.jsp'. If thisPageName
     * is absent or contains no '/', the name is returned unchanged.
     */
    protected String getPageName(HttpServletRequest req, 
            String key, String suffix) {
        String pageName = getParameter(req, key, suffix);
        if (pageName == null) return null;
        
        String thisPageName = null;
        int index;
        if (!pageName.startsWith("/")) {
            thisPageName = getParameter(req, "thisPageName", suffix);
            if ((thisPageName != null) &&
                    (index = thisPageName.lastIndexOf("/")) >= 0) {
                pageName = thisPageName.substring(0, index + 1) + pageName;
            }
        }
        
        return pageName;
    }
    
    /**
     * The suffixed key wins. With suffix '_2', key 'nextPageName' reads 'nextPageName_2' and falls
     * back to 'nextPageName' only when that is absent. A null suffix is appended as the text
     * 'null'.
     */
    protected String getParameter(HttpServletRequest req, String key, String suffix) {
        String parameter = req.getParameter(key + suffix);
        if (parameter == null) {
            parameter = req.getParameter(key);
        }
        return parameter;
    }
    
    /**
     * Same suffix-first lookup as getParameter, but returns every value of the parameter.
     */
    protected String[] getParameterValues(HttpServletRequest req, String key, String suffix) {
        String parameterValues[] = req.getParameterValues(key + suffix);
        if (parameterValues == null) {
            parameterValues = req.getParameterValues(key);
        }
        return parameterValues;
    }
    
    /**
     * Produces text such as 'Bad Parameter.[key=a, value=null] '. The trailing space lets several
     * messages be concatenated.
     */
    protected String getParameterErrorMessage(String key, String value) {
        StringBuilder buf = new StringBuilder();
        buf.append("Bad Parameter.[key=");
        buf.append(key);
        buf.append(", value=");
        buf.append(value);
        buf.append("] ");
        
        return buf.toString();
    }
    
    protected String getParameterErrorMessage(String key, String suffix, 
            String value) {
        StringBuilder buf = new StringBuilder();
        buf.append("Bad Parameter.[key=");
        buf.append(key);
        buf.append(", suffix=");
        buf.append(suffix);
        buf.append(", value=");
        buf.append(value);
        buf.append("] ");
        
        return buf.toString();
    }

    /**
     * Delegates to RequestParameters, so the map is sorted by key and holds a String array for
     * each multi-valued parameter.
     */
    protected  Map changeParameterToMap(HttpServletRequest req) throws Throwable {
        return RequestParameters.getParameterMap(req);
    }

    /**
     * Passed to Input.setRequestData as its second argument. It is false here, and a subclass
     * overrides this method to change it.
     */
    protected boolean isMapSerialize(ServletConfig config) {
        return false;
    }
    
    /**
     * Returns null when className is null. Otherwise the class is loaded through the thread
     * context class loader and must be an Input subclass with a no-argument constructor. User
     * information is set before any data. Without prepared data, the request parameters are
     * converted and changeToInputData is called. With prepared data, both list and map are handed
     * over even if one of them is null.
     */
    protected Input createInputObject(String className, 
            UserInformation userInfo, HttpServletRequest req,
            ServletConfig servletConfig)
            throws Throwable {
        Input inputObject = null;
        
        if (className != null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            
            inputObject = loader.loadClass(className).asSubclass(Input.class).newInstance();
            inputObject.setUserInformation(userInfo);
            
            if (inputDataList == null && inputDataMap == null) {
                inputObject.setRequestData(changeParameterToMap(req),
                        isMapSerialize(servletConfig));
                inputObject.changeToInputData();
            } else {
                inputObject.setInputDataList(inputDataList);
                inputObject.setInputDataMap(inputDataMap);
            }
        }
        
        return inputObject;
    }

    /**
     * The data taken from lastResult stays in the fields afterwards. Later four-argument calls on
     * this object therefore also use it instead of the request parameters.
     */
    protected Input createInputObject(String className, 
            UserInformation userInfo, HttpServletRequest req,
            ServletConfig servletConfig, Result lastResult) throws Throwable {
        inputDataList = lastResult.getResultDataList();
        inputDataMap = lastResult.getResultDataMap();
        return createInputObject(className, userInfo, req, servletConfig);
    }
    
    /**
     * Names ending in '/', '.htm', '.html' or '.shtml' get a client redirect, and any other name
     * is forwarded inside the server. GET and HTTP/1.0 requests use sendRedirect. Other requests
     * get status 303 with a Location header, so the client follows up with a GET.
     */
    protected void displayRedirectPage(String redirectPageName, 
            HttpServletRequest req, HttpServletResponse res, ServletContext ctx)
            throws ServletException, IOException {
        if (redirectPageName.endsWith("/") || 
                redirectPageName.endsWith(".htm") || 
                redirectPageName.endsWith(".html") || 
                redirectPageName.endsWith(".shtml")) {
            if (req.getMethod().equals("GET") || 
                    req.getProtocol().equals("HTTP/1.0")) {
                res.sendRedirect(redirectPageName);
            } else {
                res.setStatus(HttpServletResponse.SC_SEE_OTHER);
                res.setHeader("Location", redirectPageName);
            }
        } else {
            RequestDispatcher dispatcher = null;
            // The context dispatcher is tried first, and the request's own dispatcher is the
            // fallback.
            dispatcher = ctx.getRequestDispatcher(redirectPageName);
            if (dispatcher == null) {
                dispatcher = req.getRequestDispatcher(redirectPageName);
            }

            // A RequestWrapper is unwrapped so the forward target receives the request it wraps.
            if (req instanceof RequestWrapper) {
                dispatcher.forward(((RequestWrapper) req).getWrappedRequest(),
                    res);
            } else {
                dispatcher.forward(req, res);
            }
        }
    }
}
