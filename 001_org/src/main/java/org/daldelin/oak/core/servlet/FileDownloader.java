/*
 * Sends a file described by a DownloadRemoteData to an HTTP response and then deletes it from
 * disk. setRemoteData must be called first; otherwise getFilePath throws IllegalStateException.
 * sendFile takes the path, download name, content type and disposition type from the data and
 * hands them to writeFileResponse, which sets the headers, copies the bytes in 32 KB blocks and,
 * in its finally block, closes, flushes and deletes the source file. The constructor stores the
 * define properties in a static field, so every instance shares the most recently fetched copy.
 */
package org.daldelin.oak.core.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.daldelin.oak.core.relay.DownloadRemoteData;

public final class FileDownloader {
  private static String fileSeparator = File.separator;

  private static String lineSeparator = System.getProperty("line.separator");

  private static Properties properties;

  /**
   * エンコーデング
   */
  private String charset = "Shift_JIS";

  /**
   * リクエストマップ
   */
  private Map requestMap;

  private DownloadRemoteData remoteData;

  /**
   * データ設定済みフラグ
   */
  private boolean dataSet;

  /**
   * コンストラクタ
   */
  public FileDownloader() {
    // ダウンロード定義ファイル
    properties = DefineFileLoader.getDefineProperties();
  }

  /**
   * ダウンロードデータを設定します．
   * @param remoteData DownloadRemoteData
   */
  public final void setRemoteData(DownloadRemoteData remoteData) {
    this.remoteData = remoteData;
    requestMap = null;
    // Marks the data as set even when remoteData is null, so the guard in getFilePath passes.
    dataSet = true;
  }

  private String getFilePath() {

    if (!dataSet)
      throw new IllegalStateException("request data or result data not set");

    String directory = (remoteData != null) ? remoteData.getDirectory() : null;

    // The separator is added only when it is missing, so directory "/tmp/dl" or "/tmp/dl/" with
    // file name "a.csv" both give "/tmp/dl/a.csv".
    if (!directory.endsWith(fileSeparator))
      directory = directory + fileSeparator;

    return directory + ((remoteData != null) ? remoteData.getFileName() : null);
  }

  /**
   * 指定されたＨｔｔｐｒｅｓｐｏｎｓｅにファイルのストリームを書き込みます．
   * @param res HttpServletResponse
   * @throws IOException
   */
  public final void sendFile(HttpServletResponse res) throws IOException
  {
    // The same path is computed again in deleteTempFile, so the file sent is the file deleted.
    String path = getFilePath();
    String filename = (remoteData != null) ? remoteData.getSaveAsFileName() : null;
    String contentType = (remoteData != null) ? remoteData.getContentType() : null;
    String dispositionType = (remoteData != null) ? remoteData.getDispositionType() : null;
    writeFileResponse(path, filename, contentType, dispositionType, res);
  }

  /**
   * ファイルのストリームを書き込みます．
   * @param filepath String
   * @param filename String
   * @param contentType String
   * @param dispositionType String
   * @param res HttpServletResponse
   * @throws IOException
   */
  private void writeFileResponse(String filepath,
                                String filename, String contentType,
                                String dispositionType, HttpServletResponse res )
      throws IOException{


    InputStream fis = null;
    OutputStream ostream = null;

    File file = new File(filepath);

    // The file is opened before the try block, so if opening fails the finally block does not run
    // and nothing is deleted.
    fis = new BufferedInputStream(new FileInputStream(file));

    int b = 0;
    int size = 1024*32;
    byte buffer[] = new byte[size];

    try {
      //ファイル名をURLエンコード
      // spaces as %20, since browsers keep a '+' in the saved name
      String fileNamE = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
      // For disposition "attachment" and saved name "a b.txt", this gives: attachment;
      // filename="a%20b.txt";
      String contentDisposition = dispositionType+"; filename=\""+fileNamE+"\";";

      //Ｈｔｔｐレスポンスのヘッダーを設定
      res.setHeader("Content-Disposition", contentDisposition);
      res.setContentType(contentType);

      //ファイルサイズを取得
      long len = file.length();
      // The length is cast to int because setContentLength takes an int.
      res.setContentLength((int) len);

      //レスポンスヘッダー情報を組み立てる
      StringBuffer t = new StringBuffer();
      t.append("--- HTTP Response Header -----" + lineSeparator);
      t.append("	Content-Disposition: " + contentDisposition + lineSeparator);
      t.append("	Content-Type: " + contentType + lineSeparator);
      t.append("	Content-Length: " + len);

      // レスポンスのストリームを取得
      ostream = new BufferedOutputStream(res.getOutputStream());

      //ファイルをInputStreamで読み、OutputStreamに書き込む
      while ((b = fis.read(buffer)) != -1) {
        // Only the b bytes read in this pass are written, so the last, partly filled block is not
        // padded.
        ostream.write(buffer, 0, b);
      }
    } finally {

      // The input is closed before the delete, so the file is no longer held open when it is
      // removed.
      fis.close();

      //ストリームをFlush
      if (ostream!=null) ostream.flush();

      //ファイルを削除
      deleteTempFile();
    }
  }

  private void deleteTempFile() {
    // Deletes only a regular file, so a path that names a directory is left in place.
    String filepath = getFilePath();
    File file = new File(filepath);

    if (file.exists() && file.isFile()) {
      file.delete();
    }
  }
}
