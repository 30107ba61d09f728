package plaf;

import org.daldelin.oak.OakConfig;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * HTTPS: the key store is oak.ssl.keystore (under oak.home, like the other paths), opened with
 * oak.ssl.password, which may be an OBF: value.
 */
public class SslConnector extends HttpConnector {

	@Override
	protected ConnectionFactory[] newConnectionFactories() {
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(OakConfig.getOakHome() + OakConfig.getString("oak.ssl.keystore"));
		ssl.setKeyStorePassword(new ConfigString(OakConfig.getString("oak.ssl.password")).toString());
		return new ConnectionFactory[] { new SslConnectionFactory(ssl, HttpVersion.HTTP_1_1.asString()),
				new HttpConnectionFactory() };
	}
}
