package org.daldelin.oak;

import java.io.File;
import java.lang.reflect.Method;

/** 
 * Application启动方法。
 */
public final class Bootstrap {
    /**
     * oak_home所在目录，不使用最后面的斜线目录
     */
    public static String oak_home = null;

    /** 本类的实例 */
    private static Bootstrap daemon = null;

    /** OakMain类实例 */
    private static Object oakInstance = null;

    /**
     * bootstrap的main方法。<br>
     * 
     * @param args 命令行参数
     */
    public static void main(String[] args) {

        // print all command line arguments
        if (args != null && args.length != 0) {

            for (int i = 0; i < args.length; i++) {
                System.out.println(args[i]);
            }
        }

        try {
            if (daemon == null) {
                daemon = new Bootstrap();
                // Runs before start() or stop() look up OakMain by name, so the jars added here
                // are in place first.
                loadDepentClassPath();
            }

            String command = "start";
            // A single argument is always the command, never a port.
            if (args.length > 0) {
                //the last argument is the command
                command = args[args.length - 1];
            }

            //with more than one argument, args[0] is the port
            if (args.length > 1) {
                System.setProperty("oak.port", args[0]);
            }

            if (command.equals("start")) {
                daemon.start();
            } else if (command.equals("stop")) {
                daemon.stop();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 启动服务，调用OakMain.start()<br>
     * 
     * @throws Throwable Fatal start error
     */
    public void start() throws Throwable {

        System.out.println("invoke Oak start, begin");

        @SuppressWarnings("rawtypes")
        Class clazz = Class.forName("org.daldelin.oak.OakMain");
        oakInstance = clazz.newInstance();
        Method method = clazz.getMethod("start");
        method.invoke(oakInstance);

        System.out.println("invoke Oak start, end");
    }

    /**
     * 停止服务，调用OakMain.stop()<br>
     * 
     * @throws Throwable Fatal stop error
     */
    public void stop() throws Throwable {

        @SuppressWarnings("rawtypes")
        Class clazz = Class.forName("org.daldelin.oak.OakMain");
        Method method = clazz.getMethod("stop");
        // oakInstance is set only by start() in this JVM; "stop" from a new JVM uses a fresh one,
        // which asks the running server to stop.
        method.invoke(oakInstance != null ? oakInstance : clazz.newInstance());
    }

    /**
     * 加载依赖的ClassPath<br>
     * jvm system property: oak.home<br>
     * 
     * @throws Throwable 加载classpath异常
     */
    @SuppressWarnings("deprecation")
    private static void loadDepentClassPath() throws Throwable {

        //获取oak_home的路径，如果没有设置就取当前目录的上级目录
        oak_home = System.getProperty("oak.home");
        if (oak_home == null || oak_home.trim().length() == 0) {
            // Started in /opt/oak/bin, oak_home is /opt/oak.
            oak_home = new File("").getAbsoluteFile().getParentFile().getAbsolutePath();
            System.out.println("set oak_home = " + oak_home);
            // Stored back so later readers of oak.home see the fallback.
            System.setProperty("oak.home", oak_home);
        }

        // 加载框架必需的lib classpath
        File[] libFiles = new File(oak_home + "/lib/").listFiles();
        // listFiles gives null for a missing directory; only plain files are added, subdirectories
        // are not searched.
        if (libFiles != null && libFiles.length > 0) {
            for (int i = 0; i < libFiles.length; i++) {
                if (libFiles[i].isFile()) {
                    ClassLoaderUtil.addExtClassPath(libFiles[i]);
                }
            }
        }

        // 加载apps/lib目录
        File[] appsLibFiles = new File(oak_home + "/apps/lib/").listFiles();
        if (appsLibFiles != null && appsLibFiles.length > 0) {
            for (int i = 0; i < appsLibFiles.length; i++) {
                if (appsLibFiles[i].isFile()) {
                    ClassLoaderUtil.addExtClassPath(appsLibFiles[i]);
                }
            }
        }

    }
}
