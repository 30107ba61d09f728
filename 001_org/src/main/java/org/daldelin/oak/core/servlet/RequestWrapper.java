package org.daldelin.oak.core.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public final class RequestWrapper extends HttpServletRequestWrapper {

  /**
   * リクエスト
   */
  private HttpServletRequest request = null;

  /**
   * パラメーター Map.
   */
  private Map parameterMap;

  /**
   * ファイルマップ
   */
  private Map fileMap;

  /**
   * コンストラクタ
   * @param request HttpServletRequest
   */
  public RequestWrapper( HttpServletRequest request) {
    super(request);
    // parameterMapは、setParameterMap(Map)メソッドで外部から設定可能にするため、
    // ここではnullをセットしておく。
    parameterMap = null;

    // fileMapは、ファイルアップロード時のマルチパートパラメータ解析処理で、
    // 値をセットします。
    fileMap = null;

    if(request == null)
      throw new IllegalArgumentException("HTTP Request cannot be null");

    this.request = request;
  }

  /**
   * マルチパート形式の場合の処理です．
   * <p>パラメータをマップにセットします。
   * マルチパート形式時のエンコーディングを直接指定したい場合は、
   * encodingに値をセットします。
   * </p>
   * @param sizeLimitStr ファイルサイズ制限
   * @param encoding エンコーデング
   * @param storeFile ファイル保存有無
   * @throws IOException
   */
  public final void parseMultipart(
      String sizeLimitStr, String encoding, boolean storeFile) throws IOException {
    // マルチパートのパーサーを生成
    MultipartParser parser = new MultipartParser();
    int sizeLimit = 0;
    if (sizeLimitStr != null) {
      sizeLimit = Integer.parseInt(sizeLimitStr);
    }

    Map parametersMap =
        parser.parseMultipart(request, sizeLimit, encoding, storeFile);

    if (parameterMap == null) {
      parameterMap = parametersMap;
    } else {
      parameterMap.putAll(parametersMap);
    }

    // ファイルマップをセットします。
    fileMap = parser.getFiles();
  }

  /**
   * パラメータMapを設定します．
   * @param map Map
   */
  public final void setParameterMap(Map map) {
    parameterMap = map;
  }

  /**
   * パラメータMapを返します．
   * @return Map
   */
  public final Map getParameterMap() {
    return parameterMap;
  }

  /**
   * ファイルMapを返します．
   * @return
   */
  public final Map getFileMap() { return fileMap; }

  /**
   * HttpServletRequestを返します．
   * @return  HttpServletRequest
   */
  public final HttpServletRequest  getWrappedRequest() {
    return request;
  }

  /**
   * 属性を取得します
   * @param name 属性名
   * @return 属性
   */
  public final Object getAttribute( String name ) {
    return request.getAttribute(name);
  }

  /**
   * 属性名を取得します．
   * @return 属性名リストを返します．
   */
  public final Enumeration getAttributeNames() {
    return request.getAttributeNames();
  }

  /**
   * 文字エンコーディングを取得します．
   * @return　文字エンコーディングを返します．
   */
  public final String getCharacterEncoding() {
    return request.getCharacterEncoding();
  }

  public final void setCharacterEncoding( String enc ) throws UnsupportedEncodingException{
    request.setCharacterEncoding(enc);
  }

  /**
   * 内容長を取得します．
   * @return 内容長を返します．
   */
  public final int getContentLength() {
    return request.getContentLength();
  }

  /**
   * 内容のタイプを返します．
   * @return  内容のタイプを返します．
   */
  public final String getContentType() {
    return request.getContentType();
  }
  /**
   * 入力ストリームを取得します．
   * @return 入力ストリームを返します
   * @exception IOException
   */
  public final ServletInputStream getInputStream() throws IOException {
    return request.getInputStream();
  }

  /**
   * パラメータを取得します．
   * @param name パラメータ
   * @return パラメータを返します．
   */
  public final String getParameter( String name ) {
    String param = null;
    String values[] = (String[])parameterMap.get(name);

    if(values != null) {
      param = values[0];
    }

    return param;
  }

  /**
   * パラメータ名リストを返します．
   * @return　パラメータリストを返します．
   */
  public final Enumeration getParameterNames() {
    Vector v = new Vector(parameterMap.keySet());
    return v.elements();
  }

  /**
   * パラメータ配列を返します．
   * @param name パラメータ名
   * @return パラメータ配列を返します．
   */
  public final String[] getParameterValues( String name ) {
    return (String[])parameterMap.get(name);
  }
  /**
   * プロトコルを返します．
   * @return プロントコルを返します．
   */
  public final String getProtocol() {
    return request.getProtocol();
  }
  /**
   * スキーマを返します．
   * @return　スキーマを返します．
   */
  public final String getScheme() {
    return request.getScheme();
  }
  /**
   * サーバ名を返します．
   * @return サーバ名を返します．
   */
  public final String getServerName() {
    return request.getServerName();
  }
  /**
   * サーバのポートを返します．
   * @return サーバのポートを返します．
   */
  public final int getServerPort() {
    return request.getServerPort();
  }
  /**
   * バッファーリーダーを返します．
   * @return バッファーリーダーを返します．
   * @exception IOException
   */
  public final BufferedReader getReader() throws IOException {
    return request.getReader();
  }
  /**
   * リモートアドレスを返します．
   * @return リモートアドレスを返します．
   */
  public final String getRemoteAddr() {
    return request.getRemoteAddr();
  }

  /**
   * リモートホストを返します．
   * @return リモートホストを返します．
   */
  public final String getRemoteHost() {
    return request.getRemoteHost();
  }
  /**
   * 属性をセットします．
   * @param key 属性キー
   * @param value 属性値
   */
  public final void setAttribute( String key, Object value ) {
    request.setAttribute(key,value);
  }
  /**
   * 属性を削除します．
   * @param key
   */
  public final void removeAttribute( String key ) {
    request.removeAttribute(key);
  }
  /**
   * ロケールを返します．
   * @return ロケールを返します．
   */
  public final Locale getLocale() {
    return request.getLocale();
  }
  /**
   * ロケールリストを返します．
   * @return ロケールリストを返します．
   */
  public final Enumeration getLocales() {
    return request.getLocales();
  }

  /**
   * セキュリティが保持されているかの判定を行います．
   * @return セキュリティが保持されている場合は、true　他は false
   */
  public final boolean isSecure() {
    return request.isSecure();
  }

  /**
   * リクエストディスパッチャーを返します．
   * @param path パス
   * @return　リクエストディスパッチャー
   */
  public final RequestDispatcher getRequestDispatcher( String path ) {
    return request.getRequestDispatcher(path);
  }

  /**
   * リアルパスを取得します．
   * @param path パス
   * @return リアルパス
   */
  public final String getRealPath( String path ) {
    return request.getRealPath(path);
  }

  /**
   * 認証タイプを返します．
   * @return 認証タイプを返します．
   */
  public final String getAuthType() {
    return request.getAuthType();
  }
  /**
   * リクエストCookieを返します．
   * @return リクエストCookieを返します．
   */
  public final Cookie[] getCookies() {
    return request.getCookies();
  }
  /**
   * 日付ヘッダーを取得します．
   * @param name ヘッダー名
   * @return　日付ヘッダー
   */
  public final long getDateHeader( String name ) {
    return request.getDateHeader(name);
  }
  /**
   * ヘッダーを取得します．
   * @param name ヘッダー名
   * @return ヘッダーを返します．
   */
  public final String getHeader( String name ) {
    return request.getHeader(name);
  }
  /**
   * ヘッダーリストを返します．
   * @param name ヘッダー名
   * @return ヘッダーリストを返します．
   */
  public final Enumeration getHeaders( String name ) {
    return request.getHeaders(name);
  }
  /**
   *　ヘッダー名リストを返します．
   * @return ヘッダー名リストを返します．
   */
  public final Enumeration getHeaderNames() {
    return request.getHeaderNames();
  }
  /**
   * intヘッダーを返します．
   * @param name ヘッダー名
   * @return intヘッダーを返します．
   */
  public final int getIntHeader( String name ) {
    return request.getIntHeader(name);
  }
  /**
   * メソッドを返します．
   * @return　メソッドを返します．
   */
  public final String getMethod() {
    return request.getMethod();
  }
  /**
   * パス情報を返します．
   * @return　パス情報を返します．
   */
  public final String getPathInfo() {
    return request.getPathInfo();
  }
  /**
   * 変換されたパスを返します．
   * @return　変換されたパスを返します．
   */
  public final String getPathTranslated() {
    return request.getPathTranslated();
  }
  /**
   * コンテキストパスを返します．
   * @return　コンテキストパスを返します．
   */
  public final  String getContextPath() {
    return request.getContextPath();
  }
  /**
   * クエリー文字列を返します．
   * @return クエリー文字列を返します．
   */
  public final String getQueryString() {
    return request.getQueryString();
  }
  /**
   * リモートユーザを返します．
   * @return リモートユーザを返します．
   */
  public final  String getRemoteUser() {
    return request.getRemoteUser();
  }
  /**
   * ユーザーが指定されたロールに属するかを判定します．
   * @param role ロール
   * @return ロールに属する場合は、true 他は false
   */
  public final boolean isUserInRole( String role ) {
    return request.isUserInRole(role);
  }
  /**
   * ユーザープリンシプを返します．
   * @return ユーザープリンシプを返します．
   */
  public final Principal getUserPrincipal() {
    return request.getUserPrincipal();
  }

  /**
   * リクエストセッションIDを返します．
   * @return　リクエストセッションIDを返します．
   */
  public final String getRequestedSessionId() {
    return request.getRequestedSessionId();
  }
  /**
   * リクエストURIを返します．
   * @return　リクエストURIを返します．
   */
  public final String getRequestURI() {
    return request.getRequestURI();
  }
  /**
   * URLバッファーを返します．
   * @return　URLバッファーを返します．
   */
  public final StringBuffer getRequestURL() {
    return request.getRequestURL();
  }
  /**
   * サーブレットパスを返します．
   * @return サーブレットパスを返します．
   */
  public final String getServletPath() {
    return request.getServletPath();
  }
  /**
   * セッションを取得します．
   * @param flg セッション有効無効
   * @return セッションを返します．
   */
  public final HttpSession getSession( boolean flg ) {
    return request.getSession(flg);
  }
  /**
   * セッションを取得します．
   * @return セッションを返します．
   */
  public final HttpSession getSession() {
    return request.getSession();
  }
  /**
   * リクエストセッションIDが有効かどうかを判定します．
   * @return 有効な場合は、true 無効な場合は、false
   */
  public final boolean isRequestedSessionIdValid() {
    return request.isRequestedSessionIdValid();
  }
  /**
   * リクエストセッションIDがクッキーから取得しているかを判定します．
   * @return　クッキーは、true その他は、false を返します．
   */
  public final boolean isRequestedSessionIdFromCookie() {
    return request.isRequestedSessionIdFromCookie();
  }
  /**
   * リクエストセッションIDがURLから取得しているかを判定します．
   * @return　URLは、true その他は、false を返します．
   */
  public final boolean isRequestedSessionIdFromURL() {
    return request.isRequestedSessionIdFromURL();
  }
  /**
   * リクエストセッションIDがURLから取得しているかを判定します．
   * @return　URLは、true その他は、false を返します．
   * @deprecated isRequestedSessionIdFromURL()が代わりになる
   */
  public final boolean isRequestedSessionIdFromUrl() {
      return request.isRequestedSessionIdFromURL();
  }

	public final int getLocalPort() {
		return request.getLocalPort();
	}

	public final String getLocalAddr() {
		return request.getLocalAddr();
	}

	public final String getLocalName() {
		return request.getLocalName();
	}

	public final int getRemotePort() {
		return request.getRemotePort();
	}
}
