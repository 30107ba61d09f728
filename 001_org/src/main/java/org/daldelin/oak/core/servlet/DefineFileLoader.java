/*
 * Holds one shared, lazily loaded copy of the properties file whose path is read from the
 * environment key oak.FileTransferDefineFilePath, and can reread it when the file changes. The
 * first call with a path set loads the file; later calls return the cached copy. When
 * oak.FileTransferDefineFileCheckInterval is zero or more, the method checks the file's
 * modification time no more often than once per interval and reloads it into a new object when it
 * is newer. All state is static and the accessor is synchronized, so every caller in the JVM
 * shares the same cache and timers.
 */
package org.daldelin.oak.core.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.daldelin.oak.core.utils.SystemContext;

public final class DefineFileLoader {

  /**
   * 設定変更間隔
   */
  private static long checkIntervalSeconds = -1;

  /**
   * 最終チェック時間
   */
  private static long lastCheckTime = 0;

  /**
   * 最終変更ファイル時間
   */
  private static long lastFileModified = 0;

  /**
   * 定義ファイルプロパティ
   */
  private static Properties defineProperties = null;

  /**
   * 定義ファイルプロパティを返します．
   * @return Properties
   */
  protected static synchronized Properties getDefineProperties() {
    SystemContext systemContext = new SystemContext();

    String filePath = "oak.FileTransferDefineFilePath";
    String interval = "oak.FileTransferDefineFileCheckInterval";

    String fileName = systemContext.getEnvironment(filePath);
    String configInterval = systemContext.getEnvironment(interval);

    try {
      // With the path key unset, nothing is read and the cached value is returned, which is null
      // unless an earlier call loaded a file.
      if (fileName != null) {
        // 最初の呼び出しの場合
        if (defineProperties == null) {
          // Kept only once loaded, so a failed first load is tried again on the next call.
          Properties firstProperties = new Properties();
          try (FileInputStream in = new FileInputStream(fileName)) {
            firstProperties.load(in);
          }
          defineProperties = firstProperties;
        }

        // チェック間隔が環境設定で指定されている場合は設定
        if (configInterval != null) {
          // The interval is read again on every call, so a changed setting applies at once, and it
          // stays set even if the key later disappears; a non-numeric value throws
          // NumberFormatException out of this method.
          checkIntervalSeconds = Long.parseLong(configInterval);
        }

        // Intervalが負は、キャッシュのみ返しの動作
        if (checkIntervalSeconds < 0) {
          // With the default of -1, the file is read only once and later edits are never seen.
          return defineProperties;
        }

        // 以下更新監視動作
        long nowTime = System.currentTimeMillis();
        // lastCheckTime starts at 0, so the first monitored call always passes the test below;
        // with an interval of 30, later checks happen only once more than 30000 ms have passed
        // since the last one.
        long elapseTime = nowTime - lastCheckTime;

        // ファイルを再ロードする
        if (elapseTime > checkIntervalSeconds * 1000) {

          File defineFile = new File(fileName);
          // File.lastModified returns 0 when the file is missing or cannot be read, so 0 is
          // treated as a failure.
          long newLastFileModified = defineFile.lastModified();

          if (newLastFileModified == 0) {
            throw new RuntimeException("Define file lastModified() failed : define file name = " +
                                       defineFile.getName());
          }

          // lastFileModified starts at 0, so the first timed check rereads the file even if it has
          // not changed since the first load.
          if (lastFileModified < newLastFileModified) {
            // ファイル更新あり (load into a fresh set so keys removed from the file go away)
            Properties newProperties = new Properties();
            try (FileInputStream in = new FileInputStream(defineFile)) {
              newProperties.load(in);
            }
            defineProperties = newProperties;
            lastFileModified = newLastFileModified;
          }

          // 最終ファイルチェック時刻を更新
          lastCheckTime = nowTime;
        }
      }
    } catch (IOException e) {
      // Only the file name is kept in the message; the IOException is not attached as the cause.
      throw new RuntimeException("Define file load failed : define file name = " + fileName);
    }

    // キャッシュから返す
    return defineProperties;
  }
}
