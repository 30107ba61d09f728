/*
 * Handles one page request from start to finish. It reads the target page names and the input and
 * application class names, loads the application class, and calls it with an input built from the
 * request or from an earlier result kept in the session. The outcome then picks the next page.
 * Before the call it checks the license for most classes and may, once while the class is loaded,
 * post a system report to a configured URL. Finally it stores the result and user as request
 * attributes and forwards or redirects. The exception is a download result, whose file is written
 * straight to the response.
 */
package org.daldelin.oak.core.servlet;

import java.util.Date;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.grlea.log.SimpleLogger;
import org.daldelin.oak.OakConfig;
import org.daldelin.oak.common.utils.HttpUtils;
import org.daldelin.oak.core.relay.AbstractInput;
import org.daldelin.oak.core.relay.CallProcedure;
import org.daldelin.oak.core.relay.DefaultResult;
import org.daldelin.oak.core.relay.DefaultUserInformation;
import org.daldelin.oak.core.relay.DownloadRemoteData;
import org.daldelin.oak.core.relay.RemoteData;
import org.daldelin.oak.core.relay.RemoteLogicException;
import org.daldelin.oak.core.relay.Result;
import org.daldelin.oak.core.relay.UserInformation;

public class PageRequestHandler extends AbstractPageServlet {

   // ================= Constants ================
    private static final SimpleLogger log = new SimpleLogger(PageRequestHandler.class);
    /**
     * The first request to win compareAndSet sends the report. Every later or concurrent request
     * skips it while this class stays loaded.
     */
    private static final AtomicBoolean surveySent = new AtomicBoolean();

    public void processRequest() throws Throwable {
        String nextPage;
        String warningPage = null;
        String errorPage = null;

        // nextPageName is the default target. thisPageName, which redisplays the current page, is
        // the fallback.
        nextPage = getPageName(httpServletRequest, "nextPageName", suffix);
        if (nextPage == null) {
            nextPage = getPageName(httpServletRequest, "thisPageName", suffix);
        }

        String inputClassName = getParameter(httpServletRequest, "inputClassName", suffix);
        String procedureName = getParameter(httpServletRequest, "applicationClassName", suffix);
        String dataID;

        UserInformation userInfo = null;
        // Each session gets a DefaultUserInformation under 'user' on first use. Without a session,
        // userInfo stays null, and the license and report steps leave out user data.
        if (httpSession != null) {
            if (httpSession.getAttribute("user") == null) {
                httpSession.setAttribute("user", new DefaultUserInformation());
            }
        }

        DefaultResult lastResult = null;
        if (httpSession != null) {
            userInfo = (UserInformation)
                    httpSession.getAttribute("user");

            // DataID selects an earlier result stored in the session's 'LastResultMap'. That
            // result later becomes the input's last result.
            dataID = httpServletRequest.getParameter("DataID");
            if (dataID != null && dataID.length() > 0) {
                SortedMap lastResultMap = (SortedMap)
                        httpSession.getAttribute("LastResultMap");
                if (lastResultMap != null) {
                    lastResult = (DefaultResult)
                            lastResultMap.get(dataID);
                }
            }
        }

        Result result = null;
        CallProcedure procedure = null;
        boolean run = false;
        try {
            if (procedureName == null) {
                procedure = null;
            } else {
                // The thread keeps this name after the request, because this method never restores
                // it.
                Thread.currentThread().setName(PREFIX_THREAD_NAME);
                procedure = (CallProcedure) Thread.currentThread().getContextClassLoader()
                        .loadClass(procedureName).asSubclass(CallProcedure.class).newInstance();
            }

            // The license check is skipped for any class whose name contains 'regist' in any
            // letter case. For every other class, the license details are copied into the user
            // properties.
            if (procedure != null &&  procedure.getClass().getName().toLowerCase().indexOf("regist") == -1 ) {
                LicenseInfo info = new LicenseInfo();
                info.check();

                if (userInfo != null) {
                    userInfo.setUserProperty("isRegisted" , info.isRegisted());
                    userInfo.setUserProperty("registName" , info.getRegistName());
                    userInfo.setUserProperty("registCompany" ,info.getRegistCompany());
                    userInfo.setUserProperty("expireDate" ,info.getExpireDate());
                }
            }

            // Runs only when auto check is enabled. The report holds product and build ids, the
            // license name and organization when a user exists, and operating system and Java
            // properties. It is sent as form fields to the check URL.
            if (OakConfig.isAutoCheck() && surveySent.compareAndSet(false, true)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Survey Time: " + new Date());
                sb.append("\n");
                sb.append("Product ID: " + OakConfig.getString("rview.productid"));
                sb.append("\n");
                sb.append("Build ID: " + OakConfig.getString("rview.buildid"));

                if (userInfo != null) {
                    sb.append("Licence Name: " + userInfo.getString("registName"));
                    sb.append("\n");
                    sb.append("Licence Organization: " + userInfo.getString("registCompany"));
                    sb.append("\n");
                    sb.append("\n");
                }

                sb.append("os.name: " + System.getProperty("os.name"));
                sb.append("\n");
                sb.append("os.arch:" + System.getProperty("os.arch"));
                sb.append("\n");
                sb.append("os.version: " + System.getProperty("os.version"));
                sb.append("\n");
                sb.append("java.version: " + System.getProperty("java.version"));
                sb.append("\n");
                sb.append("java.vm.version: " + System.getProperty("java.vm.version"));
                sb.append("\n");


                String[] name = {"gb_name", "gb_comment", "gb_action", "gb_private", "gb_email"};
                String[] value = {"SURVEY", sb.toString(), "Submit", "1", ""};

                String url = OakConfig.getCheckURL();
                HttpUtils.post(url, name, value, false);
            }

            // Without an application class nothing is called, result stays null, and the request
            // goes straight to the chosen page.
            if (procedure != null) {
                AbstractInput inputObject = (AbstractInput)
                    createInputObject(inputClassName, userInfo, httpServletRequest, servletConfig);
                if (lastResult != null) {
                    // The earlier result's message data is cleared even when no input object was
                    // built. The result is attached only when inputClassName was given.
                    lastResult.clearMessageData();
                    if (inputObject != null) {
                        inputObject.setLastResult(lastResult);
                    }
                }

                result = procedure.callProcedure(inputObject);
                // Exception data takes precedence over warning data. Each switches the page only
                // when its page parameter exists. With neither, a positive next page ID selects a
                // numbered parameter: ID 2 reads nextPageName2, suffixed first.
                if (result.containExceptionData()) {
                    errorPage = getPageName(httpServletRequest, "errorPageName", suffix);
                    if (errorPage != null) {
                        nextPage = errorPage;
                    }
                } else if (result.containWarningData()) {
                    warningPage = getPageName(httpServletRequest, "warningPageName", suffix);
                    if (warningPage != null) {
                        nextPage = warningPage;
                    }
                } else {
                    if (result.getNextPageID() > 0) {
                        String nextPageID = result.getNextPageID() + "";
                        String numberedNextPage = getPageName(httpServletRequest,
                                "nextPageName" + nextPageID, suffix);
                        if (numberedNextPage != null) {
                            nextPage = numberedNextPage;
                        }
                    }
                }
                // Stays false if the call throws, and that value is what finish receives.
                run = true;
            }
        } catch (RemoteLogicException rle) {
            // A RemoteLogicException still carries a result, which is shown on errorPageName if
            // given. Any other throwable leaves this method after finish runs.
            log.errorException(rle);
            result = rle.getResult();
            errorPage = getPageName(httpServletRequest,
                    "errorPageName", suffix);
            if (errorPage != null) {
                nextPage = errorPage;
            }
        } finally {
            // finish runs only when an application class was loaded, and it runs whether or not
            // the call succeeded.
            if (procedure != null) {
                finish(run);
            }
        }
        RemoteData remoteData;
        // When the first result data item is a download, page rendering is bypassed. The file is
        // written to the response and no request attributes are set.
        if (result != null &&
                ((remoteData = result.getTopOfResultDataList()) != null) &&
                (remoteData instanceof DownloadRemoteData)) {
            FileDownloader downloader = new FileDownloader();
            downloader.setRemoteData((DownloadRemoteData) remoteData);
            downloader.sendFile(httpServletResponse);
        } else {
            if (result != null) {
                // Target pages read the result under 'result' and the user under 'omeUser'.
                httpServletRequest.setAttribute("result", result);
            }
            if (userInfo != null) {
                httpServletRequest.setAttribute("omeUser", userInfo);
            }

            if (nextPage != null) {
                // Tells the target page its own name.
                httpServletRequest.setAttribute("oakThisPageName", nextPage);
                displayRedirectPage(nextPage, httpServletRequest,
                        httpServletResponse, servletContext);
            } else {
                // Every value in this message is null. A warning or error page that had been found
                // would already have become nextPage.
                throw new IllegalArgumentException(
                        getParameterErrorMessage("nextPageName", suffix, nextPage)
                                + getParameterErrorMessage("warningPageName", suffix, warningPage)
                                + getParameterErrorMessage("errorPageName", suffix, errorPage));
            }
        }
    }

}
