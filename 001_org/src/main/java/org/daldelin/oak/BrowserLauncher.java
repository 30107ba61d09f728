/*
 * Opens a URL in the desktop browser by running a command chosen from the lower-cased os.name
 * system property. Windows uses the rundll32 URL handler and Mac uses open. Any other system tries
 * a fixed list of browser programs in order until one starts. Failures are logged, not thrown.
 */
package org.daldelin.oak;

import org.grlea.log.SimpleLogger;

public class BrowserLauncher {
   private static SimpleLogger logger = new SimpleLogger(BrowserLauncher.class);
   
   public static void openBrowser(String url) {
       try {
           String osName = System.getProperty("os.name");
           // A missing os.name is treated as Linux, so the browser list is used.
           if (osName == null) {
               osName = "linux";
           } else {
           	   osName = osName.toLowerCase();
           }
           Runtime rt = Runtime.getRuntime();
           if (osName.indexOf("windows") >= 0) {
               rt.exec("rundll32.exe url.dll,FileProtocolHandler " + url);
           } else if (osName.indexOf("mac") >= 0) {
               Runtime.getRuntime().exec("open " + url);
           } else {
        	   String[] browsers = { "firefox", "mozilla-firefox", "mozilla",
        			   "konqueror", "netscape", "opera" };
               boolean ok = false;
               // exec throws when a program can't be started, so the loop moves on to the next
               // name and stops at the first launch that doesn't throw.
               for (int i = 0; i < browsers.length && !ok; i++) {
                   try {
                       rt.exec(browsers[i] + " "+ url);
                       ok = true;
                   } catch (Exception e) {
                       logger.errorException(e);
                   }
               }
               if (!ok) {
                   logger.info("Please open a browser and go to " + url);
               }
           }
       } catch (Throwable e) {
           // Catching Throwable means even Errors raised while launching are only logged.
           logger.info("start browser failed:");
           logger.errorException(e);
       }
   }
}
