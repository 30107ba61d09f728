/*
 * Front controller for the framework. init reads the init parameters once, and every GET or POST
 * that gets past the checks ends in dispatchRequestPattern, which picks a RequestProcessor, hands
 * it the servlet objects, session, request, response and button suffix, and runs it. Multipart
 * bodies are parsed into a RequestWrapper first, and an optional parameter file may replace the
 * request further. Any failure during dispatch is logged and shown on the exception page, or
 * through an HTMLWriter class when none is configured. As a session listener it also keeps a
 * shared map of live sessions by ID that every processor receives.
 */
package org.daldelin.oak.core.servlet;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.grlea.log.SimpleLogger;
import org.daldelin.oak.OakConfig;

public class ControlServlet extends HttpServlet implements HttpSessionListener {

	/**
	 * Static and only created in init, so it is shared by all instances and is null until init
	 * runs.
	 */
	private static SimpleLogger logger = null;

	private static final long serialVersionUID = 6933260038502994048L;

	public static final String PARAMETER_KEY_USER_INFORMATION = "userInfo";
	public static final String PARAMETER_KEY_NEXT_PAGE_NAME = "nextPageName";
	public static final String PARAMETER_KEY_WARNING_PAGE_NAME = "warningPageName";
	public static final String PARAMETER_KEY_ERROR_PAGE_NAME = "errorPageName";
	public static final String PARAMETER_KEY_THIS_PAGE_NAME = "thisPageName";
	public static final String PARAMETER_KEY_LOGIN_FAIL_PAGE_NAME = "loginFailPageName";
	public static final String PARAMETER_KEY_ALREADY_LOGIN_PAGE_NAME = "alreadyLoginPageName";
	public static final String PARAMETER_KEY_REQUEST_CLASS_NAME = "requestClassName";
	public static final String PARAMETER_KEY_BEFORE_REQUEST_NAME = "beforeRequestName";

	public static final String PARAMETER_VALUE_LOGIN = "login";
	public static final String PARAMETER_VALUE_LOGOUT = "logout";

	public static final String INIT_KEY_LOGFILE_PATH = "logFilePath";
	public static final String INIT_KEY_START_PAGE_NAME = "startPageName";
	public static final String INIT_KEY_NO_LOGIN_PAGE_NAME = "noLoginPageName";
	public static final String INIT_KEY_EXCEPTION_PAGE_NAME = "exceptionPageName";
	public static final String INIT_KEY_CERTIFICATE_CLASS_NAME = "certificateClassName";
	public static final String INIT_KEY_LOGOUT_CLASS_NAME = "logoutClassName";

	public static final String INIT_KEY_ENCODE = "Encode";
	public static final String INIT_KEY_CHAR_SET = "CharSet";
	public static final String INIT_KEY_ENCODE_RESPONSE_HEADER = "EncodeResponseHeader";

	public static final String INIT_KEY_DEFAULT_LOGIN_FAILED_PAGE_CLASS_NAME = "DefaultLoginFailedPageClassName";
	public static final String INIT_KEY_DEFAULT_ALREADY_LOGIN_PAGE_CLASS_NAME = "DefaultAlreadyLoginPageClassName";
	public static final String INIT_KEY_DEFAULT_BUSY_PAGE_CLASS_NAME = "DefaultBusyPageClassName";
	public static final String INIT_KEY_DEFAULT_NO_LOGIN_PAGE_CLASS_NAME = "DefaultNoLoginPageClassName";
	public static final String INIT_KEY_DEFAULT_EXCEPTION_PAGE_CLASS_NAME = "DefaultExceptionPageClassName";

	public static final String INIT_KEY_CERTIFICATE_PASS = "CertificatePass";
	public static final String INIT_KEY_HTTP_GET_TO_POST_PERMISSION = "HTTPGetToPostPermission";
	public static final String INIT_KEY_MAX_UPLOAD_SIZE = "MaxUploadSize";
	public static final String INIT_KEY_SERIALIZE_FILE_PART = "SerializeFilePart";

	/**
	 * Request attribute keys: AjaxRequest stores the user and result under them, and doPost stores
	 * the exception.
	 */
	public static final String ATTRIBUTE_KEY_USER = "omeUser";
	public static final String ATTRIBUTE_KEY_FAILURE_USER = "oakFailureUser";
	public static final String ATTRIBUTE_KEY_RESULT = "result";
	public static final String ATTRIBUTE_KEY_THIS_PAGE_NAME = "oakThisPageName";
	public static final String ATTRIBUTE_KEY_EXCEPTION = "oakException";

	protected static final String PRESERVE_SERVER_PROPERTY_FILE_NAME = "propertyFileName";
	protected static final String PRESERVE_SERVER_PARAMETER_FILE_NAME = "parameterFileName";
	protected static final String PRESERVE_SERVER_PARAMETER_FILE_CHECK_INTERVAL_KEY = "parameterFileCheckInterval";
	protected static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Stays null unless the parameterFileName init parameter is set.
	 */
	protected ParameterFile servletRequestFactory = null;

	protected ServletConfig servletConfig;
	protected ServletContext servletContext;
	protected String startPageName = null;
	protected String noLoginPageName = null;
	protected String exceptionPageName = null;
	protected String certificateClassName = null;
	protected String logoutClassName = null;
	/**
	 * Kept as the raw init string; doGet only treats the value true, in any case, as permission.
	 */
	protected String isGetToPostPermission = null;
	/**
	 * Parameter names starting with this prefix mark the pressed submit button.
	 */
	protected String submitButtonName = "Submit";
	protected String charSet = null;
	protected String encoding = null;

	protected static final String DEFAULT_LOGIN_FAILED_PAGE_CLASS_NAME = "org.daldelin.oak.core.servlet.DefaultLoginFailedPage";
	protected static final String DEFAULT_ALREADY_LOGIN_PAGE_CLASS_NAME = "org.daldelin.oak.core.servlet.DefaultAlreadyLoginPage";
	protected static final String DEFAULT_BUSY_PAGE_CLASS_NAME = "org.daldelin.oak.core.servlet.DefaultBusyPage";
	protected static final String DEFAULT_NO_LOGIN_PAGE_CLASS_NAME = "org.daldelin.oak.core.servlet.DefaultNoLoginPage";
	protected static final String DEFAULT_EXCEPTION_PAGE_CLASS_NAME = "org.daldelin.oak.core.servlet.DefaultExceptionPage";

	protected String isCertificatePass = null;

	// Shared, so that a listener instance the container creates removes from the same map.
	private static final Map<String, HttpSession> sessionMap = Collections.synchronizedMap(new HashMap<String, HttpSession>());

	public ControlServlet() {
		super();
	}

	public void init(ServletConfig servletConfig) throws ServletException {
		try {
			logger = new SimpleLogger(ControlServlet.class);
			super.init(servletConfig);
			this.servletConfig = servletConfig;
			servletContext = this.servletConfig.getServletContext();

			if (servletContext == null) {
				servletContext = getServletContext();
			}

			// Propertyファイルの初期化を行う。
			System.setProperty("oak.Properties", servletContext.getRealPath("/") + this.servletConfig.getInitParameter(PRESERVE_SERVER_PROPERTY_FILE_NAME));
			// パラメーターファイルが指定されている場合はリクエストパラメーターの読み込みを準備する。

			String parameterFileName = null;
			String parameterFileCheckInterval = null;
			// The check interval is only read when a parameter file is named, and it may be null.
			if ((parameterFileName = this.servletConfig.getInitParameter(PRESERVE_SERVER_PARAMETER_FILE_NAME)) != null) {
				parameterFileCheckInterval = this.servletConfig.getInitParameter(PRESERVE_SERVER_PARAMETER_FILE_CHECK_INTERVAL_KEY);
				servletRequestFactory = new ParameterFile(servletContext.getRealPath("/") + parameterFileName, parameterFileCheckInterval);
			}

			isCertificatePass = this.servletConfig.getInitParameter(INIT_KEY_CERTIFICATE_PASS);
			isGetToPostPermission = this.servletConfig.getInitParameter(INIT_KEY_HTTP_GET_TO_POST_PERMISSION);
			// システムが使用する初期化文字列を設定します。
			noLoginPageName = this.servletConfig.getInitParameter(INIT_KEY_NO_LOGIN_PAGE_NAME);
			startPageName = this.servletConfig.getInitParameter(INIT_KEY_START_PAGE_NAME);

			// Defaults to /, which ends in / and so is always reached by redirect rather than
			// forward.
			if (startPageName == null) {
				startPageName = "/";
			}

			exceptionPageName = this.servletConfig.getInitParameter(INIT_KEY_EXCEPTION_PAGE_NAME);
			certificateClassName = this.servletConfig.getInitParameter(INIT_KEY_CERTIFICATE_CLASS_NAME);
			logoutClassName = this.servletConfig.getInitParameter(INIT_KEY_LOGOUT_CLASS_NAME);
			charSet = this.servletConfig.getInitParameter(INIT_KEY_CHAR_SET);
			if (charSet == null) {
				charSet = "UTF-8";
			}
			encoding = this.servletConfig.getInitParameter(INIT_KEY_ENCODE);
			if (encoding == null) {
				encoding = "UTF-8";
			}

			// Request parameter decoding uses encoding, while charSet is only passed to the page
			// writers.
			RequestParameters.setEncoding(encoding);

			new LicenseInfo();
			LicenseInfo.check();

		} catch (Throwable e) {
			// Every failure here is only logged, so the servlet still starts and any field not yet
			// assigned keeps its initial value.
			logger.errorException(e);
		}
	}

	public void destroy() {
		logger.info("servlet destroy, begin");

		super.destroy();

		logger.info("servlet destroy, end");
	}

	public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		// With the permission set, GET runs the full POST path; otherwise the client is sent to
		// the start page.
		if (isGetToPostPermission != null && isGetToPostPermission.toLowerCase().equals("true")) {
			doPost(httpServletRequest, httpServletResponse);
		} else {
			displayRedirectPage(startPageName, httpServletRequest, httpServletResponse);
		}
	}

	public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		// While the service is paused, every POST gets the paused page and no processor runs.
		if (OakConfig.isStatus(OakConfig.ST_PAUSE)) {
			new ServicePausedWriter().printPage(httpServletRequest, httpServletResponse, charSet);
			return;
		}

		// リクエストのフィルタリングを行う。
		HttpServletRequest request = filterRequest(httpServletRequest);
		// The parameter file receives the request after multipart parsing.
		if (servletRequestFactory != null) {
			request = servletRequestFactory.getRequestParameters(request);
		}

		// Processors may rename the thread; the name saved here is restored in the finally block
		// on every outcome.
		String threadName = Thread.currentThread().getName();
		try {
			// リクエストの制御を行う。
			dispatchRequestPattern(request, httpServletResponse);
		} catch (Throwable throwable) {
			logger.errorException(throwable);

			Throwable e = throwable;
			// A ServletException is replaced by its root cause so the page sees the underlying
			// error.
			if (e instanceof ServletException) {
				e = ((ServletException) e).getRootCause();
			}

			// A PageException is written by a LicenseErrorWriter using its message, and the
			// exception page is skipped.
			if (e instanceof PageException) {
				final LicenseErrorWriter writer = new LicenseErrorWriter(e.getMessage());
				writer.printPage(httpServletRequest, httpServletResponse, charSet);
				return;
			} else {
				// The exception is stored on the request for the exception page or writer to read.
				request.setAttribute(ATTRIBUTE_KEY_EXCEPTION, e);
				if (exceptionPageName != null) {
					displayRedirectPage(exceptionPageName, request, httpServletResponse);
				} else {
					final String defaultClassName = DEFAULT_EXCEPTION_PAGE_CLASS_NAME;
					final String classNameKey = INIT_KEY_DEFAULT_EXCEPTION_PAGE_CLASS_NAME;
					writeHTML(classNameKey, defaultClassName, request, httpServletResponse);
				}
			}
		} finally {
			Thread.currentThread().setName(threadName);
		}
	}

	/**
	 * 初期化パラメーターで指定された、未指定時は既定のHTMLWriterでページを出力します。
	 */
	private void writeHTML(String classNameKey, String defaultClassName, HttpServletRequest request, HttpServletResponse httpServletResponse) {
		// The init parameter named by classNameKey overrides the default class.
		String className = servletConfig.getInitParameter(classNameKey);
		if (className == null) {
			className = defaultClassName;
		}
		try {
			// Failures to load or run the writer are printed to standard error and not rethrown.
			HTMLWriter writer = (HTMLWriter) Class.forName(className).newInstance();
			writer.printPage(request, httpServletResponse, charSet);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void dispatchRequestPattern(HttpServletRequest request, HttpServletResponse httpServletResponse) throws Throwable {
		// A session is always created. Only new sessions are added to the shared map, which
		// sessionDestroyed later cleans up.
		final HttpSession session = request.getSession(true);
		if (session.isNew()) {
			sessionMap.put(session.getId(), session);
		}
		String suffix = getSubmitButtonSuffix(request);

		String requestID = getParameter(request, "requestID", suffix);
		String requestClassName = getParameter(request, PARAMETER_KEY_REQUEST_CLASS_NAME, suffix);
		RequestProcessor requestProcessor = null;

		// Three cases: a requestID beginning with _OAK_ selects OakInfoRequest, a missing
		// requestClassName selects PageRequestHandler, and otherwise the named class is loaded by
		// this class's loader without initialising it first and must be a RequestProcessor with a
		// no-argument constructor.
		if ((requestID != null) && (requestID.indexOf("_OAK_") == 0)) {
			// The method name starts one character after the prefix, so _OAK__info gives info.
			String methodName = requestID.substring(requestID.indexOf("_OAK_") + "_OAK_".length() + 1);
			requestProcessor = new OakInfoRequest(methodName);
		} else if (requestClassName == null) {
			requestProcessor = new PageRequestHandler();
		} else {
			requestProcessor = Class.forName(requestClassName, false, ControlServlet.class.getClassLoader())
					.asSubclass(RequestProcessor.class).newInstance();
		}

		// The processor receives every context object before processRequest is called.
		requestProcessor.setServletConfig(servletConfig);
		requestProcessor.setServletContext(servletContext);
		requestProcessor.setHttpSession(session);
		requestProcessor.setHttpRequest(request);
		requestProcessor.setHttpResponse(httpServletResponse);
		requestProcessor.setSuffix(suffix);
		requestProcessor.setSessionContainer(sessionMap);
		requestProcessor.processRequest();
	}

	/**
	 * Returns the part after Submit of the first parameter that starts with it, minus an image
	 * button's .x or .y ending in any case. For Submit_save.x the suffix is _save, and for a bare
	 * Submit or no such parameter it is the empty string.
	 */
	protected String getSubmitButtonSuffix(HttpServletRequest request) {
		String buttonSuffix = "";
		Enumeration enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			String buttonName = (String) enumeration.nextElement();
			if (!buttonName.startsWith(submitButtonName)) {
				continue;
			}
			if (buttonName.length() > submitButtonName.length()) {
				buttonSuffix = buttonName.substring(submitButtonName.length());
				final String XY_SUFFIX_X = ".x";
				final String XY_SUFFIX_Y = ".y";
				if (buttonSuffix.toLowerCase().endsWith(XY_SUFFIX_X)) {
					buttonSuffix = buttonSuffix.substring(0, (buttonSuffix.length() - XY_SUFFIX_X.length()));
				} else if (buttonSuffix.toLowerCase().endsWith(XY_SUFFIX_Y)) {
					buttonSuffix = buttonSuffix.substring(0, (buttonSuffix.length() - XY_SUFFIX_Y.length()));
				}
			}
			// Only the first matching name counts, in the order the container lists the
			// parameters.
			break;
		}
		return buttonSuffix;
	}

	/**
	 * Looks for the name with the button suffix first, so requestID_save overrides requestID. With
	 * an empty suffix both lookups use the same name.
	 */
	protected String getParameter(HttpServletRequest request, String parameterName, String buttonSuffix) {
		String value = request.getParameter(parameterName + buttonSuffix);
		if (value != null) {
			return value;
		}
		value = request.getParameter(parameterName);
		return value;
	}

	protected void displayRedirectPage(String nextPageName, HttpServletRequest request, HttpServletResponse httpServletResponse)
			throws ServletException, IOException {

		// Names ending in /, .htm, .html or .shtml are redirected; any other name is forwarded
		// inside the server.
		if (nextPageName.endsWith("/") || nextPageName.endsWith(".htm") || nextPageName.endsWith(".html") || nextPageName.endsWith(".shtml")) {
			// GET and HTTP/1.0 requests get sendRedirect. Other requests get 303 See Other, so the
			// client fetches the page with GET instead of repeating a POST.
			if (request.getMethod().equals("GET") || request.getProtocol().equals("HTTP/1.0")) {
				httpServletResponse.sendRedirect(nextPageName);
			} else {
				httpServletResponse.setStatus(HttpServletResponse.SC_SEE_OTHER);
				httpServletResponse.setHeader("Location", nextPageName);

			}
		} else {
			// The servlet context's dispatcher is tried first, then the request's own, which can
			// also resolve relative paths.
			RequestDispatcher requestDispatcher = servletContext.getRequestDispatcher(nextPageName);
			if (requestDispatcher == null) {
				requestDispatcher = request.getRequestDispatcher(nextPageName);
			}
			// A RequestWrapper is unwrapped so the target gets the container's original request
			// object.
			if (request instanceof RequestWrapper) {
				requestDispatcher.forward(((RequestWrapper) request).getWrappedRequest(), httpServletResponse);
			} else {
				requestDispatcher.forward(request, httpServletResponse);
			}
		}
	}

	protected HttpServletRequest filterRequest(HttpServletRequest request) throws IOException {
		// Only multipart/form-data is parsed; all other requests pass through unchanged.
		if (isRequestMultipart(request)) {
			return parse(request);
		} else {
			return request;
		}
	}

	protected HttpServletRequest parse(HttpServletRequest request) throws IOException {
		RequestWrapper requestWrapper = new RequestWrapper(request);
		String maxUploadSize = servletConfig.getInitParameter(INIT_KEY_MAX_UPLOAD_SIZE);
		String serializeFilePartParameter = servletConfig.getInitParameter(INIT_KEY_SERIALIZE_FILE_PART);
		boolean serializeFileParts = false;
		// Serialising file parts is only turned on when the init value is true, in any case;
		// maxUploadSize is passed on as the raw string, possibly null.
		if (serializeFilePartParameter != null && serializeFilePartParameter.toLowerCase().equals("true")) {
			serializeFileParts = true;
		}
		requestWrapper.parseMultipart(maxUploadSize, encoding, serializeFileParts);
		return requestWrapper;
	}

	protected boolean isRequestMultipart(HttpServletRequest request) {
		String contentType = request.getContentType();
		if (contentType != null) {
			// The match is a case-insensitive prefix, so parameters such as the boundary after the
			// type do not matter.
			return contentType.toLowerCase().startsWith("multipart/form-data");
		}
		return false;
	}

	/**
	 * Nothing to do here, since sessions are registered on their first request instead.
	 */
	public void sessionCreated(HttpSessionEvent se) {
	}

	/**
	 * Keeps the shared map from holding sessions the container has ended.
	 */
	public void sessionDestroyed(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		sessionMap.remove(session.getId());
	}
}
