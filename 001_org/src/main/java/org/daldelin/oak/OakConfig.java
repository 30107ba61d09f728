/*
 * Holds process-wide settings. initConfig reads oak.home, loads that home's conf/oak.properties
 * into the shared static Properties p, and points simplelog at the same file. The getters then
 * read p: some build paths from oak_home, others read flags or values with defaults. initConfig
 * must run before any getter that reads p, because p starts null. setOakHome only sets the home
 * path. A separate static status holds the normal or pause state.
 */
package org.daldelin.oak;

import java.io.FileInputStream;
import java.util.Properties;

public final class OakConfig {

	public static Properties p = null;

	public static String oak_home = null;

	public final static boolean WAR_VERSION = false;

	public static final boolean DEVELOPING = false;

	public static final String OAK_VERSION = "1.0.1";

	/**
	 * 初始状态
	 */
	public static final int ST_NORMAL = 0;

	/**
	 * 暂停状态
	 */
	public static final int ST_PAUSE = 1;

	/**
	 * 默认程序状态
	 */
	private static int status = ST_NORMAL;

	/**
	 * 初始化配置，加载各个配置文件
	 */
	public static void initConfig() {
		oak_home = System.getProperty("oak.home");
		try {
			// p is created before the oak.home check, so when oak.home is missing the getters read
			// an empty Properties and return their defaults, while the error is only printed.
			p = new Properties();
			if (oak_home == null) {
				throw new Exception("oak.home not defined!");
			}

			String oak_conf = oak_home + "/conf/oak.properties";
			try (FileInputStream in = new FileInputStream(oak_conf)) {
				p.load(in);
			}
			// simplelog takes its settings from the same oak.properties, given as a file URL. This
			// line is reached only after the file has loaded.
			System.setProperty("simplelog.configuration", "file://" + oak_conf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 设置oak home
	 */
	public static void setOakHome(String oak_home) {
		System.setProperty("oak.home", oak_home);
		OakConfig.oak_home = oak_home;
	}

	/**
	 * oak home path
	 */
	public static String getOakHome() {
		return oak_home;
	}


	/**
	 * oak config path
	 */
	public static String getConfDir() {
		return oak_home + "/conf/";
	}


	/**
	 * rview.lic
	 */
	public static String getLicenseFile() {
		return oak_home + "/conf/rview.lic";
	}

	/**
	 * tmp path
	 */
	public static String getTmpDir() {
		// The configured value is appended to oak_home with no separator, so values need a leading
		// slash: oak.home=/opt/oak and oak.dir.work=/work give /opt/oak/work. An unset key appends
		// the text "null".
		return oak_home + p.getProperty("oak.dir.work");
	}

	/**
	 * Log path
	 */
	public static String getLogPath() {
		return oak_home + p.getProperty("oak.dir.log");
	}

	/**
	 * Web path
	 */
	public static String getAppPath() {
		return oak_home + p.getProperty("oak.dir.apps");
	}

	/**
	 * 自定义执行脚本
	 */
	public static String getCmdPath() {
		return oak_home + p.getProperty("oak.dir.cmd");
	}

	/**
	 * Extension path
	 */
	public static String getExtensionPath() {
		return oak_home + p.getProperty("oak.dir.extension");
	}

	/**
	 * 数据目录
	 */
	public static String getDataPath() {
		return oak_home + p.getProperty("oak.dir.data");
	}

	/**
	 * 是否支持SSL
	 */
	public static boolean isSSL() {
		String str = null;
		// Only "true", trimmed and in any case, enables SSL. A missing key or any other value
		// returns false.
		if ((str = p.getProperty("oak.ssl")) != null && "true".equalsIgnoreCase(str.trim()))
			return true;
		else
			return false;
	}

	/**
	 * 默认服务器端口
	 */
	public static int getPort() {
		String str = null;
		// A -Doak.port system property overrides the file. If both are blank or missing, the port
		// is 9000. A non-numeric value throws NumberFormatException.
		if ((str = System.getProperty("oak.port", p.getProperty("oak.port"))) != null && str.trim().length() != 0)
			return Integer.parseInt(str.trim());
		else
			return 9000;
	}

	/**
	 * property string
	 */
	public static String getString(String name) {
		return p.getProperty(name);
	}

	/**
	 * property boolean
	 */
	public static boolean getBoolean(String name) {
		// Boolean.valueOf gives false for a missing key.
		return Boolean.valueOf(p.getProperty(name));
	}

	public static boolean getBoolean(String name, boolean def) {
		// containsKey separates a missing key, which returns def, from a present value other than
		// "true", which returns false.
		if(!p.containsKey(name)){
			return def;
		}
		return Boolean.valueOf(p.getProperty(name));
	}

	/**
	 * 升级检测站点
	 */
	public static String getCheckURL() {
		String str = null;
		// The guestbook path is appended to the configured base after trimming.
		if ((str = p.getProperty("oak.checkurl")) != null && str.trim().length() != 0)
			return str.trim() + "/guestbook/addentry.php";
		else
			return "http://www.vendor.example/guestbook/addentry.php";
	}

	/**
	 * 是否支持从升级URL下载补丁包
	 */
	public static boolean isAutoUpdate() {
		String str = null;
		// This is an opt-out flag: only an explicit "false" returns false, and a missing key
		// returns true. isAutoCheck and isAutoStartBrowser follow the same rule.
		if ((str = p.getProperty("oak.autoupdate")) != null && "false".equalsIgnoreCase(str.trim()))
			return false;
		else
			return true;
	}

	/**
	 * 版本升级址
	 */
	public static String getAutoUpdateURL() {
		String str = null;
		if ((str = p.getProperty("oak.autoupdateurl")) != null && str.trim().length() != 0)
			return str.trim();
		else
			return "http://www.vendor.example/products/rview/version.properties";
	}

	/**
	 * 是否自动检测补丁包
	 */
	public static boolean isAutoCheck() {
		String str = null;
		if ((str = p.getProperty("oak.autocheck")) != null && "false".equalsIgnoreCase(str.trim()))
			return false;
		else
			return true;
	}

	/**
	 * 是否自动启动浏览器
	 */
	public static boolean isAutoStartBrowser() {
		String str = null;
		if ((str = p.getProperty("oak.autoopenurl")) != null && "false".equalsIgnoreCase(str.trim()))
			return false;
		else
			return true;
	}

	/**
	 * 自动更新包
	 */
	public static String getUpdatePak() {
		return p.getProperty("oak.updatepak");
	}

	/**
	 * 获取admin密码
	 */
	public static String getAdminPsd() {
		return p.getProperty("oak.adminpsd");
	}

	/**
	 * 设置程序状态
	 */
	public static void setStatus(int st) {
		status = st;
	}

	/**
	 * 判断程序状态
	 */
	public static boolean isStatus(int st) {
		if (status == st) {
			return true;
		} else {
			return false;
		}
	}

	public static int getInt(String key, int def){
		int value = def;
		try {
			// parseInt throws on a missing key (null) or a non-number such as "abc", so def is
			// returned.
			value = Integer.parseInt(p.getProperty(key));
		} catch (Exception e) {
		}
		return value;
	}
}
