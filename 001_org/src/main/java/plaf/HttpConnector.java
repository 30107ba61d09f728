/*
 * Owns a server socket channel that AcceptingConnector's accept loop drains one client at a time.
 * Each admitted client is switched to non-blocking and given to an inner Jetty connector, whose
 * selectors run the protocols from newConnectionFactories. open must run before accept, and close
 * releases only the listening socket.
 */
package plaf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.ManagedSelector;
import org.eclipse.jetty.io.SelectorManager;
import org.eclipse.jetty.io.SocketChannelEndPoint;
import org.eclipse.jetty.server.AbstractConnector;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConnectionFactory;

/**
 * Plain HTTP: accepts on a blocking server socket, refuses clients outside the whitelist and
 * hands the others to Jetty, which serves the requests.
 */
public class HttpConnector extends AcceptingConnector {

	private volatile ServerSocketChannel channel;

	private ChannelConnector served;

	@Override
	public void open() throws IOException {
		// Binds once. Reopening after close binds a fresh channel, and a local port of 0 lets the
		// system choose, which getBoundPort then reports.
		if (channel == null) {
			ServerSocketChannel c = ServerSocketChannel.open();
			c.bind(new InetSocketAddress(getLocalPort()));
			channel = c;
		}
		if (served == null) {
			served = new ChannelConnector(getServer(), newConnectionFactories());
			// Managed, so the inner connector and its selectors start and stop with this one.
			addBean(served, true);
		}
	}

	/**
	 * The protocols spoken on an accepted connection, outermost first.
	 */
	protected ConnectionFactory[] newConnectionFactories() {
		return new ConnectionFactory[] { new HttpConnectionFactory() };
	}

	@Override
	protected void accept() throws IOException {
		SocketChannel client;
		try {
			client = channel.accept();
		} catch (AsynchronousCloseException e) {
			if (isRunning()) {
				throw e;
			}
			return;
		}
		// Refused clients are closed before any request is read.
		if (isRefused(client.getRemoteAddress())) {
			client.close();
			return;
		}
		configureSocket(client.socket());
		served.serve(client);
	}

	public void close() throws IOException {
		ServerSocketChannel c = channel;
		// Cleared before closing so that getBoundPort reads -1 and a later open binds anew.
		channel = null;
		if (c != null) {
			c.close();
		}
	}

	public int getBoundPort() {
		ServerSocketChannel c = channel;
		return c == null ? -1 : c.socket().getLocalPort();
	}

	/**
	 * Jetty's side: no acceptor and no port of its own, it serves channels accepted above.
	 */
	static final class ChannelConnector extends AbstractConnector {

		private final SelectorManager selectors;

		ChannelConnector(org.eclipse.jetty.server.Server server, ConnectionFactory... factories) {
			// No executor, scheduler or buffer pool of its own, so Jetty takes the server's, and
			// zero acceptors.
			super(server, null, null, null, 0, factories);
			selectors = new SelectorManager(getExecutor(), getScheduler()) {
				@Override
				protected org.eclipse.jetty.io.EndPoint newEndPoint(SelectableChannel channel,
						ManagedSelector selector, SelectionKey key) {
					SocketChannelEndPoint endPoint = new SocketChannelEndPoint((SocketChannel) channel,
							selector, key, getScheduler());
					endPoint.setIdleTimeout(getIdleTimeout());
					return endPoint;
				}

				@Override
				public Connection newConnection(SelectableChannel channel, org.eclipse.jetty.io.EndPoint endPoint,
						Object attachment) {
					// The default factory is the first one listed, so for HTTPS the TLS layer
					// wraps HTTP.
					return getDefaultConnectionFactory().newConnection(ChannelConnector.this, endPoint);
				}

				@Override
				protected void endPointOpened(org.eclipse.jetty.io.EndPoint endPoint) {
					super.endPointOpened(endPoint);
					onEndPointOpened(endPoint);
				}

				@Override
				protected void endPointClosed(org.eclipse.jetty.io.EndPoint endPoint) {
					onEndPointClosed(endPoint);
					super.endPointClosed(endPoint);
				}
			};
			addBean(selectors, true);
		}

		void serve(SocketChannel client) throws IOException {
			// Selectors need a non-blocking channel.
			client.configureBlocking(false);
			selectors.accept(client);
		}

		@Override
		protected void accept(int acceptorID) {
		}

		@Override
		public Object getTransport() {
			return null;
		}
	}
}
