/*
 * Reads an XML file of request parameter defaults into a map keyed by request ID, and builds the
 * parameter map for each incoming request. The constructor parses the file at once.
 * getRequestParameters first reloads the file if monitoring is on, the interval has passed and the
 * modification time is newer. It then merges the "wf-global" defaults, the defaults for the
 * request's requestID and the request's own parameters, with later ones winning, and stores the
 * result in a RequestWrapper. loadDocument and getNodeText turn each wf-req element's children
 * into arrays of String values.
 */
package org.daldelin.oak.core.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class ParameterFile {
  /**
   * パラメータクラス
   */
  private Map requestParameters = null;

  /**
   * パラメータファイル
   */
  private File parameterFile = null;

  /**
   * 設定変更間隔
   */
  private long refreshIntervalSeconds = -1;

  /**
   * 最終変更時間
   */
  private long lastModifiedTime = 0;

  /**
   *　読み込み時刻
   */
  private long loadTime = 0;

  /**
   * コンストラクタ
   * @param parameterFileName パラメータファイル名
   * @param refreshIntervalSeconds 変更間隔
   */
  public ParameterFile(String parameterFileName, String refreshIntervalSeconds) {
    /**
     * refreshIntervalSeconds が数値でないときは-1とする。
     */
    try {
      // The interval is in seconds, so "30" gives 30; "abc" or null makes parseLong throw
      // NumberFormatException, which selects -1, meaning no monitoring.
      this.refreshIntervalSeconds = Long.parseLong(refreshIntervalSeconds);
    } catch(NumberFormatException e) {
      this.refreshIntervalSeconds = -1;
    }

    parameterFile = new File(parameterFileName);
    // The timestamp is taken before parsing, so later checks compare against the version that was
    // loaded.
    lastModifiedTime = parameterFile.lastModified( );
    loadParameterFile( );
  }

  /**
   * パラメータ情報を返します．
   * @param request リクエスト
   * @return　パラメータ情報を返します．
   */
  public final synchronized RequestWrapper getRequestParameters(HttpServletRequest request) {
    boolean isLoad = false;
    String requestID = null;

    // パラメータファイルが更新されたか否かの判定

    // 変更監視間隔が「-1」または「負の値」の場合は、変更を監視しない。
    // 前回の読み込み時刻から現在時刻までの時間差が変更監視間隔の値より大きく、ファイルが更新されている場合は読み込む。
    if (this.refreshIntervalSeconds >= 0) {
      long currentTime = System.currentTimeMillis();
      long checkInterval = currentTime - loadTime;
      // loadTime changes only after a successful parse, so once the interval has passed, every
      // call checks the file's timestamp until the file changes and is reloaded.
      if (checkInterval > this.refreshIntervalSeconds*1000) {
        // 前回読み込み時刻からの経過時間が設定された監視間隔より大きい場合
        long fileLastModified = parameterFile.lastModified( );
        // A timestamp of 0 means the file is missing or cannot be read.
        if ( fileLastModified == 0 ) {
          throw new RuntimeException(
              "parameter file lastModified() failed : parameter file name = " + parameterFile.getName() );
        } else if(lastModifiedTime < fileLastModified) {
          isLoad = true;
        }
      }
    }

    // ファイルが更新されている場合は、変更を反映する。
    if( isLoad ) {
      // パラメータファイルの最終変更時刻の更新
      lastModifiedTime = parameterFile.lastModified( );
      loadParameterFile( );
    }

    // リクエストから、リクエストIDを取得
    requestID = request.getParameter( "requestID" );
    if ( requestID == null ) {
      // A request with no requestID uses the definitions under "start".
      requestID = "start";
    }

    // リクエストIDに不正な値がないかどうかをチェック(global定義が出来るように予約語 "wf-global" を使えない仕様とする)
    if ( "wf-global".equals( requestID ) ) {
      // "wf-global" is the internal key for ID-less definitions, so a request may not ask for it
      // directly.
      throw new RuntimeException(	"requestID [" + requestID + "] is bad name." );
    }

    // 返すリクエストパラメータオブジェクトを生成
    // 先にwf-global定義があればそのデータを元にマップを生成（cloneにより複製）
    Map overRideParameterMap = null;
    HashMap globalParameterMap = ( HashMap )this.requestParameters.get( "wf-global" );
    if ( globalParameterMap != null ) {
      // The clone is shallow: the String[] values are shared, but the map is new, so the putAll
      // calls below do not change the cached definitions.
      overRideParameterMap = ( HashMap )globalParameterMap.clone( );
    }

    // 次にRequestIdに対する定義
    if ( requestID != null ) {
      HashMap requestIdParameterMap = ( HashMap ) this.requestParameters.get( requestID );
      if ( requestIdParameterMap != null ) {
        if ( overRideParameterMap != null ) {
          // 2つを上書きしながらマージ
          overRideParameterMap.putAll( requestIdParameterMap );
        } else {
          // Cloned for the same reason, so request values never leak into the cached map for this
          // ID.
          overRideParameterMap = ( HashMap )requestIdParameterMap.clone( );
        }
      }
    }
    // 最後にリクエスト(変数の値)を上書き
    Map parameterMap = overRideParameterMap;
    if ( parameterMap == null ) {
      // When there are no definitions at all, the request parameters go into an empty map.
      parameterMap = new HashMap( );
    }

    // 変数をマップクラスに変換する。
    RequestWrapper requestWrapper;
    // リクエストがRequestWrapperの場合
    if ( request instanceof RequestWrapper ) {
      requestWrapper = (RequestWrapper)request;

      // リクエスターから取り出したパラメータがnull以外の場合上書き
      Map paramMap = requestWrapper.getParameterMap( );
      if ( paramMap != null ) {
        // Values already in an existing wrapper replace any same-named defaults.
        parameterMap.putAll( paramMap );
      }
    // リクエストはHttpServletRequestから来る場合の変数解析
    } else {
      Enumeration enumeration = request.getParameterNames( );
      while( enumeration.hasMoreElements( ) ) {
        String parameterName = (String)enumeration.nextElement( );
        // Each name maps to its String[] of values, in the same form as the parsed defaults, so a
        // request value replaces a default of the same name.
        parameterMap.put( parameterName, request.getParameterValues( parameterName ) );
      }
      // requestWrapperを生成
      requestWrapper = new RequestWrapper( request );
    }

    // リクエストデーターに解析されたパラメータマップを保存
    requestWrapper.setParameterMap( parameterMap );

    return requestWrapper;
  }
  /**
   * パラメータに対するドキュメントを設定します．
   * @param doc Document
   */
  private void loadDocument(Document doc) {
    String requestID = null;

    Node root = doc.getDocumentElement( );
    // A root element other than wf-core leaves requestParameters empty, so every request gets only
    // its own parameters.
    if (false == "wf-core".equals(root.getNodeName( )))
      return;

    for (Node reqNode = root.getFirstChild( ); reqNode != null;
         reqNode = reqNode.getNextSibling( )) {
      if (reqNode.getNodeType( ) != Node.ELEMENT_NODE)
        continue;
      else if (false == "wf-req".equals(reqNode.getNodeName( )))
        continue;

      Element reqElem = (Element) reqNode;
      requestID = reqElem.getAttribute("id");
      // DOM getAttribute returns an empty string when the attribute is absent, so a wf-req with no
      // id becomes the global definition.
      if ((requestID == null) || (requestID.length( ) == 0)) {
        requestID = "wf-global";
      }
      // リクエストIDに不正な値がないかどうかをチェック
      else if ( "wf-global".equals( requestID ) ) {
        throw new RuntimeException(	"requestID [" + requestID + "] is bad name." );
      }

      // Only the first wf-req for an ID is used; later ones with the same ID, including a second
      // global block, are ignored.
      if (requestParameters.get(requestID) == null) {
        // request IDに対するパラメータ設定領域がない場合の処理
        HashMap paramMap = new HashMap( );
        requestParameters.put( requestID, paramMap );

        // 各パラメータの設定
        for (Node parameterNode = reqElem.getFirstChild( ); parameterNode != null;
             parameterNode = parameterNode.getNextSibling( )) {

          // 値を取得
          String valueStr = getNodeText( parameterNode );
          // Children with no text, such as the whitespace text nodes between elements or empty
          // elements, are skipped, because getNodeText returns null for them.
          if ( valueStr == null )
            continue;

          // パラメーター名を取得（nullチェック要らず）
          String parameterName = parameterNode.getNodeName( );
          // Repeated elements collect into one list, so <a>1</a><a>2</a> gives a = ["1", "2"].
          List paramValueList = ( List )paramMap.get( parameterName );
          if ( paramValueList == null ) {
            paramValueList = new ArrayList( );
            paramMap.put( parameterName, paramValueList );
          }
          paramValueList.add( valueStr );
        } // 各パラメータの設定

        // マップにListの値をString配列にして入れなおす
        Set keySet = paramMap.keySet( );
        Iterator i = keySet.iterator( );
        while ( i.hasNext( ) ) {
          Object key = i.next( );
          List value =  ( List )paramMap.get( key );
          // Replacing the value of an existing key is not a structural change to a HashMap, so
          // this put does not break the iteration over keySet.
          paramMap.put( key, value.toArray( new String[ value.size( ) ] ) );
        }
      }
    }
  }

  /**
   * パラメータ情報が書かれたファイルをＭＡＰ形式に変換します．
   */
  private void loadParameterFile( ) {

    // The map is replaced before parsing, so a failed parse leaves an empty or partly filled map
    // in place while the exception propagates.
    requestParameters = new HashMap( );
    try ( InputStream is = new FileInputStream( parameterFile ) ) {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance( );
      // 外部エンティティを読み込まない
      dbFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      dbFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      DocumentBuilder db = dbFactory.newDocumentBuilder( );
      Document doc = db.parse( is );
      loadDocument( doc );
      // メモリ読み込み時刻を記録
      loadTime = System.currentTimeMillis();
    } catch( FileNotFoundException e ) {
      throw new RuntimeException( "parameter file read error : file name = " + parameterFile );
    } catch( IOException e ) {
      throw new RuntimeException( "parameter file read error : file name = " + parameterFile );
    } catch( SAXException e ) {
      throw new RuntimeException( "parameter file read error : file name = " + parameterFile );
    } catch( ParserConfigurationException e ) {
      throw new RuntimeException( "parameter file read error : file name = " + parameterFile );
    }
  }

  /**
   * ノードのテキスト情報を返します．
   * @param node
   * @return　ノードのテキスト情報を返します．
   */
  private static String getNodeText(Node node) {
    if (node == null)
      return null;
    StringBuffer valBuff = new StringBuffer( );
    Node child = node.getFirstChild( );

    for (; child != null; child = child.getNextSibling( )) {
      String value = null;

      switch (child.getNodeType( )) {
        case Node.TEXT_NODE:
        case Node.ENTITY_NODE:
          value = child.getNodeValue( );
          break;
        case Node.ENTITY_REFERENCE_NODE:
          // An entity reference's text is taken from its first child, which holds the entity's
          // replacement text.
          value = child.getFirstChild( ).getNodeValue( );
          break;
        default:
          continue;
      }
      if (value != null) {
        valBuff.append( value );
      }
    }
    // The text is trimmed, so "  x  " gives "x", and text made only of whitespace gives null.
    String value = valBuff.toString( ).trim( );
    if (value.length( ) > 0)
      return value;
    else
      return null;
  }
}
