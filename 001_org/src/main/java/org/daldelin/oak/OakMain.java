/*
 * Starts or stops the server process. start loads OakConfig and builds a Server with one HTTP or
 * SSL connector on the configured port. It deploys the web apps in the apps directory and starts
 * the server. It may also open a stop listener and a browser, then polls stoped every three
 * seconds to keep the main thread alive. stop either stops the server in this JVM and ends that
 * loop, or, where start never ran, sends the stop key to the local stop port and waits for one
 * byte of reply.
 */
package org.daldelin.oak;

import java.net.Socket;

import org.grlea.log.SimpleLogger;
import org.daldelin.oak.plaf.webapp.WebAppContext;
import org.eclipse.jetty.server.ShutdownService;

import plaf.AcceptingConnector;
import plaf.Connector;
import plaf.Handler;
import plaf.HttpConnector;
import plaf.Server;
import plaf.SslConnector;

public class OakMain {

	private static SimpleLogger logger = null;

	public static Server server = null;

	/**
	 * volatile so the loop in start sees the write that stop makes from another thread.
	 */
	public static volatile boolean stoped = false;


	public static void main(String[] args) throws Throwable {
		OakMain optmon = new OakMain();
		optmon.start();
	}

	public void start() throws Throwable {
		try {
			// 加载Oak配置文件
			OakConfig.initConfig();
			// The logger is created after initConfig so that simplelog sees the configuration
			// property set there.
			logger = new SimpleLogger(OakMain.class);

			logger.info("Oak platform startup, begin");
			server = new Server();

			// Association the server handler
			Handler handler = new Handler();
			server.setHandler(handler);

			// Config connector
			AcceptingConnector connector = null;
			if(OakConfig.isSSL()){
				connector = new SslConnector();
			}else{
				connector = new HttpConnector();
			}
			connector.setLocalPort(OakConfig.getPort());

			server.setConnectors(new Connector[]{connector});

			// 启动webapp目录下的webapp
			WebAppContext.addWebApplications(server, OakConfig.getAppPath(),
					"org/daldelin/oak/plaf/webapp/webdefault.xml", true, true);

			server.start();

			// "bootstrap.jar stop" reaches this JVM through oak.stop.port and oak.stop.key.
			int stopPort = OakConfig.getInt("oak.stop.port", 0);
			// If oak.stop.port is unset or non-numeric, getInt returns 0 and no listener is
			// opened. A stop command from another JVM then has nothing to reach.
			if (stopPort > 0) {
				ShutdownService stopService = new ShutdownService("localhost", stopPort,
						OakConfig.getString("oak.stop.key"), true);
				stopService.addComponent(server);
				stopService.start();
			}

			logger.info("Oak platform startup at "+OakConfig.getPort()+", end");

			if(OakConfig.isAutoStartBrowser()){
				logger.info("Start Acme R-View Browser, begin");
				BrowserLauncher.openBrowser("http://localhost:" + OakConfig.getPort()+"/tmworks/rview");
				logger.info("Start Acme R-View Browser, end");
			}

			// Keep the main thread alive until stop() is called
			while (!stoped) {
				Thread.yield();
				Thread.sleep(3000);
			}
		} catch (Exception e) {
			logger.fatalException(e);
			// Any failure during startup ends the JVM with status 1.
			System.exit(1);
		}
	}

	public void stop() throws Throwable {
		if (logger == null) {
			// A new JVM (bootstrap.jar stop): no server here, so the running one is asked to stop.
			OakConfig.initConfig();
			logger = new SimpleLogger(OakMain.class);
		}
		logger.info("Oak platform shutdown, begin");
		if (server != null) {
			server.stop();
			stoped = true;
		} else {
			try (Socket socket = new Socket("localhost", OakConfig.getInt("oak.stop.port", 0))) {
				// The message is the key, CRLF, "stop", CRLF, encoded as UTF-8. An unset key is
				// sent as the text "null".
				socket.getOutputStream().write((OakConfig.getString("oak.stop.key") + "\r\nstop\r\n").getBytes("UTF-8"));
				// Answered once the server has stopped.
				socket.getInputStream().read();
			}
		}
		logger.info("Oak platform shutdown, end");
	}
}
