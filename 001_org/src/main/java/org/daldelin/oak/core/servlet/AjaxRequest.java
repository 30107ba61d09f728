/*
 * Handles one Ajax call that can carry uploads. It makes sure the session has a user, recovers a
 * cached earlier Result by the DataID parameter, loads and saves the uploaded files, builds an
 * input holding one upload data object, and runs the procedure class named in the request. The
 * procedure's Result must hold an AjaxResponseData under oakAjaxResponse, whose content is written
 * straight to the response. finish is called with the commit flag whenever a procedure instance
 * was created.
 */
package org.daldelin.oak.core.servlet;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.daldelin.oak.core.relay.AbstractInput;
import org.daldelin.oak.core.relay.AjaxResponseData;
import org.daldelin.oak.core.relay.CallProcedure;
import org.daldelin.oak.core.relay.DefaultResult;
import org.daldelin.oak.core.relay.DefaultUserInformation;
import org.daldelin.oak.core.relay.RemoteLogicException;
import org.daldelin.oak.core.relay.Result;
import org.daldelin.oak.core.relay.UploadFieldContainerData;
import org.daldelin.oak.core.relay.UploadRemoteData;
import org.daldelin.oak.core.relay.UserInformation;

public class AjaxRequest extends AbstractPageServlet {

    public static final String PARAMETER_KEY_APPLICATION_CLASS_NAME = "applicationClassName";
    public static final String PARAMETER_KEY_INPUT_CLASS_NAME = "inputClassName";

    protected UploadFileHandler uploadRequestHelper = new UploadFileHandler();

    public AjaxRequest() {

    }

    @Override
    public void processRequest() throws Throwable {
        String inputClassKey = getParameter(httpServletRequest, PARAMETER_KEY_INPUT_CLASS_NAME, suffix);
        UserInformation user = null;
        // A session without a user gets a DefaultUserInformation, so user is set whenever a
        // session exists.
        if (httpSession != null && httpSession.getAttribute(UserInformation.SESSION_KEY) == null) {
            httpSession.setAttribute(UserInformation.SESSION_KEY, new DefaultUserInformation());
        }
        DefaultResult lastResult = null;
        if (httpSession != null) {
            user = (UserInformation) httpSession.getAttribute(UserInformation.SESSION_KEY);
            String dataID;// ResultMapにキャッシュされているかもしれない。
            // An empty DataID is treated like a missing one, and the cached Result is looked up
            // only in the session's LastResultMap under that exact key.
            if ((dataID = httpServletRequest.getParameter("DataID")) != null && dataID.length() > 0) {
                SortedMap lastResultMap = (SortedMap) httpSession.getAttribute("LastResultMap");
                if (lastResultMap != null) {
                    lastResult = (DefaultResult) lastResultMap.get(dataID);
                }
            }
        }
        servletConfig.getInitParameter("CharSet");
        uploadRequestHelper.load(changeParameterToMap(httpServletRequest), suffix);
        // Files are saved before the procedure is created, and the upload lists read below come
        // from this same helper.
        uploadRequestHelper.saveFiles();

        boolean isCommit = false;
        Result result = null;
        CallProcedure callProcedure = null;
        try {
            // createClass returns null when no application class is named. Then nothing runs,
            // result stays null and no response body is written.
            if ((callProcedure = createClass()) != null) {
                AbstractInput input = (AbstractInput) createInputObject(//
                        inputClassKey, //
                        user, //
                        httpServletRequest, //
                        servletConfig);
                UploadRemoteData data = new UploadFieldContainerData();
                data.setFilePartList(uploadRequestHelper.getFileParts());
                data.setDirectoryList(uploadRequestHelper.getDirectories());
                data.setFileNameList(uploadRequestHelper.getFileNames());
                data.setDeleteFileFlag(uploadRequestHelper.getDeleteFileFlag());
                List list = new ArrayList();
                list.add(data);
                input.setInputDataList(list);
                if (lastResult != null) {
                    // Messages left in the cached Result are cleared before it is given to the new
                    // input.
                    lastResult.clearMessageData();
                    if (input != null) {
                        input.setLastResult(lastResult);
                    }
                }
                result = callProcedure.callProcedure(input);
                // Only reached when the procedure returns normally, so finish gets false after any
                // exception.
                isCommit = true;
            }
        } catch (RemoteLogicException remoteLogicException) {
            remoteLogicException.printStackTrace();
            // A RemoteLogicException that carries a Result is answered like a normal return, only
            // without the commit.
            result = remoteLogicException.getResult();
            // Without a result there is nothing to answer: the error goes to the exception page.
            if (result == null) {
                throw remoteLogicException;
            }
        } finally {
            if (callProcedure != null) {
                finish(isCommit);
            }
        }

        // ResultをRequestに格納しておきます。
        if (result != null) {
            httpServletRequest.setAttribute(ControlServlet.ATTRIBUTE_KEY_RESULT, result);
        }
        // UserInformationもRequestスコープに格納しておきます。
        if (user != null) {
            httpServletRequest.setAttribute(ControlServlet.ATTRIBUTE_KEY_USER, user);
        }

        // No procedure ran, so there is no answer to write.
        if (result == null) {
            return;
        }
        // AjaxResponseDataの内容をResponseに直接書き込みます。
        AjaxResponseData responseData = (AjaxResponseData) result.getResultDataMap().get("oakAjaxResponse");
        httpServletResponse.setContentType(responseData.getContentType());
        httpServletResponse.addHeader("Content-Type", responseData.getContentType());
        // The encoding must be set before getWriter is called, or the writer does not use it.
        httpServletResponse.setCharacterEncoding(responseData.getEncoding());
        httpServletResponse.getWriter().write(responseData.getResponseXML());
        httpServletResponse.getWriter().flush();

    }

    protected CallProcedure createClass() throws Throwable {

        String applicationClassName = getParameter(httpServletRequest, PARAMETER_KEY_APPLICATION_CLASS_NAME, suffix);
        if (applicationClassName == null) {
            return null;
        } else {
            // The thread name changed here is restored by ControlServlet.doPost when the request
            // ends.
            Thread.currentThread().setName("tmWorks/WF");
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // The class comes from the context class loader. asSubclass throws ClassCastException
            // if it is not a CallProcedure, and the class needs a public no-argument constructor.
            return classLoader.loadClass(applicationClassName).asSubclass(CallProcedure.class).newInstance();
        }
    }

}
