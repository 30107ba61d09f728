/*
 * Handles a file upload request. It loads the request parameters and multipart files into an
 * UploadFileHandler, saves the files, and, if a business class name is given, creates that class
 * and passes the upload data to it as the only input item. The next page is chosen from the
 * result: the error page for exceptions, the warning page for warnings, otherwise nextPageName.
 * After that it deletes the files if the delete flag is set, puts the result and user into request
 * attributes, and either redirects or writes the Ajax response held in the result.
 */
package org.daldelin.oak.core.servlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.daldelin.oak.core.relay.AjaxResponseData;
import org.daldelin.oak.core.relay.CallProcedure;
import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.relay.RemoteData;
import org.daldelin.oak.core.relay.RemoteLogicException;
import org.daldelin.oak.core.relay.Result;
import org.daldelin.oak.core.relay.UploadFieldContainerData;
import org.daldelin.oak.core.relay.UploadRemoteData;
import org.daldelin.oak.core.relay.UserInformation;
import org.daldelin.oak.core.utils.FilePart;

public class SimpleUploadRequest extends AbstractPageServlet {

	/**
	 * Both keys are read through getParameter together with suffix.
	 */
	public static final String PARAMETER_KEY_APPLICATION_CLASS_NAME = "applicationClassName";
	public static final String PARAMETER_KEY_INPUT_CLASS_NAME = "inputClassName";

	protected UploadFileHandler uploadRequestHelper = new UploadFileHandler();

	@Override
	public void processRequest() throws Throwable {
		Result result = null;
		String nextPageName = getPageName(httpServletRequest, "nextPageName", suffix);
		String inputClassName = getParameter(httpServletRequest, PARAMETER_KEY_INPUT_CLASS_NAME, suffix);

		UserInformation userInfo = null;
		if(httpSession != null){
			userInfo = (UserInformation)httpSession.getAttribute("user");
		}

		// 文字セット
		servletConfig.getInitParameter("CharSet");

		// The overridden changeParameterToMap adds the wrapper's file map, so the request must
		// already be a RequestWrapper with its multipart data parsed, and load must come before
		// saveFiles.
		uploadRequestHelper.load( changeParameterToMap(httpServletRequest), suffix);

		// ファイルアップロード処理
		uploadRequestHelper.saveFiles();

		// 業務処理クラスを呼び出す
		CallProcedure applicationClass = null;
		// Becomes true only when callProcedure returns normally, and is passed to finish so the
		// cleanup knows whether the business class finished.
		boolean isProcessed = false;

		try {
			applicationClass = createClass();
			if (applicationClass != null) {
				Input input = createInputObject(inputClassName, userInfo, httpServletRequest, servletConfig);

				// リクエストデータにアップロードファイルを渡す。
				UploadRemoteData remoteData =  new UploadFieldContainerData();
				// The helper's own lists are passed on, so the business class sees the files just
				// saved and the delete flag in use.
				remoteData.setFilePartList( uploadRequestHelper.getFileParts() );
				remoteData.setDirectoryList( uploadRequestHelper.getDirectories() );
				remoteData.setFileNameList( uploadRequestHelper.getFileNames() );
				remoteData.setDeleteFileFlag( uploadRequestHelper.getDeleteFileFlag());

				ArrayList inputDataList = new ArrayList();
				inputDataList.add(remoteData);
				input.setInputDataList( inputDataList );

				result = applicationClass.callProcedure(input);

				// 結果リストに登録が存在する場合、次画面をエラー画面に遷移する。
				if (result.containExceptionData()) {
					// An exception result takes priority over a warning; if the page name is not
					// configured, the current next page is kept.
					String errorPageName = getPageName(httpServletRequest, "errorPageName", suffix);
					if (errorPageName != null)
						nextPageName = errorPageName;
				}
				// 結果リストに警告が存在する場合、次画面を警告画面に遷移する。
				else if (result.containWarningData()) {
					String warningPageName = getPageName(httpServletRequest, "warningPageName", suffix);
					if (warningPageName != null)
						nextPageName = warningPageName;
				}
				isProcessed = true; // 正常に業務クラス実行完了
			} else {
				// 業務処理クラスが指定されていない場合、ファイル名が空のファイルがあればエラーページに遷移させる。
				List<FilePart> fileParts = uploadRequestHelper.getFileParts();
				if (fileParts != null) {
					// With no business class, any file part with an empty original file name sends
					// the user to the error page; the loop does not stop early, but the result is
					// the same.
					for (FilePart filePart : fileParts) {
						String localFileName = filePart.getOriginalLocalFilename();
						if (localFileName == null || localFileName.length() == 0) {
							String errorPageName = getPageName(httpServletRequest, "errorPageName", suffix);
							if (errorPageName != null) {
								nextPageName = errorPageName;
							}
						}
					}
				}
			}
		} catch (RemoteLogicException rle) {
			// The result carried by the exception is used, so its upload data and the result
			// attribute are still applied below.
			result = rle.getResult();
			// 業務処理エラーの場合、ロジックから返された画面名ではなく、エラーページに遷移
			String errorPageName = getPageName(httpServletRequest, "errorPageName", suffix);
			if (errorPageName != null)
				nextPageName = errorPageName;
		} finally {
			// ロジックから返されたアップロードデータを設定
			if (result != null) {
				// finally also runs when another Throwable escapes, and in that case the delete
				// and response steps after it are skipped.
				RemoteData remoteData = result.getTopOfResultDataList();
				if (remoteData instanceof UploadRemoteData) {
					uploadRequestHelper.setUploadData((UploadRemoteData) remoteData);
				}
			}

			if (applicationClass != null) {
				// リソース解放
				finish(isProcessed);
			}
		}

		// ファイル削除フラグがtrueの場合、ファイルを削除する。
		if (uploadRequestHelper.getDeleteFileFlag())
			uploadRequestHelper.deleteFiles();

		// 業務クラスから返された処理結果をリクエストに設定する。
		if (result != null)
			httpServletRequest.setAttribute("result", result);

		// 次画面でユーザ情報を使うことがある場合セット
		if (userInfo != null) {
			httpServletRequest
					.setAttribute("omeUser",
							userInfo);
		}
		// 次画面名があれば次画面へ遷移
		if (nextPageName != null) {
			// RequestWrapper passes setAttribute to the wrapped request, so the attribute is still
			// visible after the unwrapping below.
			httpServletRequest.setAttribute("oakThisPageName", nextPageName);
			// リダイレクト処理
			httpServletRequest = ((RequestWrapper)httpServletRequest).getWrappedRequest();
			displayRedirectPage(nextPageName, httpServletRequest,
					httpServletResponse, servletContext);
		} else if (result != null) {
			// Ajax非同期通信の場合
	    AjaxResponseData ajaxData = (AjaxResponseData) result.getResultDataMap().get("oakAjaxResponse");
			// With no next page, the result's data map must hold an AjaxResponseData under
			// "oakAjaxResponse".
			httpServletResponse.setContentType(ajaxData.getContentType());
			httpServletResponse.addHeader("Content-Type", ajaxData.getContentType());
			httpServletResponse.setCharacterEncoding(ajaxData.getEncoding());

			httpServletResponse.getWriter().write(ajaxData.getResponseXML());
			httpServletResponse.getWriter().flush();
		}
	}

	/**
	 * 業務処理クラスを生成します
	 * @return	業務処理クラス
	 * @throws Throwable
	 */
	protected CallProcedure createClass() throws Throwable {
		CallProcedure processClass = null;
		String className = getParameter(httpServletRequest, PARAMETER_KEY_APPLICATION_CLASS_NAME, suffix);

		if(className == null){
			return null;
		}

		Thread.currentThread().setName("tmWorks/WF");

		// The class is loaded through the thread's context class loader, so a class from the web
		// application can be found.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();

		// asSubclass throws ClassCastException when the class is not a CallProcedure, and
		// newInstance needs a no-argument constructor that can be reached.
		processClass = cl.loadClass(className).asSubclass(CallProcedure.class).newInstance();

		return processClass;
	}

	/**
	 * 指定されたパラメータ情報をMapに変えます．<br>
	 * このメソッドのオーバーライドによる処理の追加ができます．<br>
	 * @param request リクエスト
	 * @return		Map形式のパラメータ情報
	 */
	@Override
	protected Map changeParameterToMap( HttpServletRequest request )
			throws Throwable{

		Map map = super.changeParameterToMap(request);
		// The file entries are added after the ordinary parameters, so a file field replaces a
		// parameter with the same name.
		map.putAll(((RequestWrapper)request).getFileMap());

		return map;
	}
}
