package org.daldelin.oak;

import org.daldelin.log.SimpleLogger;
import org.daldelin.oak.plaf.webapp.WebAppContext;

import plaf.AcceptingConnector;
import plaf.Connector;
import plaf.Handler;
import plaf.HttpConnector;
import plaf.Server;
import plaf.SslConnector;

public class OakMain {

	private static SimpleLogger logger = null;

	public static Server server = null;

	public static boolean stoped = false;


	public static void main(String[] args) throws Throwable {
		OakMain optmon = new OakMain();
		optmon.start();
	}

	public void start() throws Throwable {
		try {
			// 加载Oak配置文件
			OakConfig.initConfig();
			// Created after initConfig so simplelog.configuration is already set.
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
			// Comes from oak.port, with 9000 as the default.
			connector.setLocalPort(OakConfig.getPort());

			server.setConnectors(new Connector[]{connector});

			// 启动webapp目录下的webapp
			WebAppContext.addWebApplications(server, OakConfig.getAppPath(),
					"org/daldelin/oak/plaf/webapp/webdefault.xml", true, true);

			server.start();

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
			// Any startup exception is logged and ends the process with status 1.
			logger.fatalException(e);
			System.exit(1);
		}
	}

	public void stop() throws Throwable {
		logger.info("Oak platform shutdown, begin");
		if (server != null) {
			server.stop();
			// Set only when a server exists, so the wait loop in start ends only after one was
			// created.
			stoped = true;
		}
		logger.info("Oak platform shutdown, end");
	}
}
