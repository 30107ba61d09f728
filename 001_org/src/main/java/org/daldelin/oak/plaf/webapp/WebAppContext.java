package org.daldelin.oak.plaf.webapp;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.jetty.server.Handler;

import plaf.Server;

/**
 * A web app under apps/.
 */
public class WebAppContext extends org.eclipse.jetty.ee8.webapp.WebAppContext {

	public WebAppContext(Handler.Container parent, String webApp, String contextPath) {
		super(parent, webApp, contextPath);
	}

	/**
	 * Deploys each folder of appsDir that has WEB-INF/web.xml, and each .war, at /name into the
	 * server's handler. defaultsDescriptor is a class path resource.
	 */
	public static void addWebApplications(Server server, String appsDir, String defaultsDescriptor,
			boolean extract, boolean parentLoaderPriority) {
		File[] apps = new File(appsDir).listFiles();
		if (apps == null) {
			return;
		}
		Arrays.sort(apps);
		URL defaults = WebAppContext.class.getClassLoader().getResource(defaultsDescriptor);
		for (File app : apps) {
			String name = app.getName();
			if (app.isFile() && name.endsWith(".war")) {
				name = name.substring(0, name.length() - 4);
			} else if (!new File(app, "WEB-INF/web.xml").isFile()) {
				continue;
			}
			WebAppContext context = new WebAppContext((Handler.Container) server.getHandler(),
					app.getPath(), "/" + name);
			if (defaults != null) {
				context.setDefaultsDescriptor(defaults.toExternalForm());
			}
			context.setExtractWAR(extract);
			context.setParentLoaderPriority(parentLoaderPriority);
		}
	}
}
