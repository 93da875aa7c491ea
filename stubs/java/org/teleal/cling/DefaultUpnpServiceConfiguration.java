/*
 * Stand-in for Cling 1.x's DefaultUpnpServiceConfiguration. It hands the work to jUPnP's
 * DefaultUpnpServiceConfiguration, built without jUPnP's Android runtime check and on an explicit
 * free stream port (port 0 would be advertised as ":0").
 */
package org.teleal.cling;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class DefaultUpnpServiceConfiguration implements UpnpServiceConfiguration {

	private final JettyContainer container = new JettyContainer();
	private final org.jupnp.UpnpServiceConfiguration configuration;

	public DefaultUpnpServiceConfiguration() {
		configuration = new org.jupnp.DefaultUpnpServiceConfiguration(freePort(),
				NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false) {
			@Override
			public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
				return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(container,
						networkAddressFactory.getStreamListenPort()));
			}
		};
	}

	public org.jupnp.UpnpServiceConfiguration getJupnp() {
		return configuration;
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new RuntimeException("No free stream port", e);
		}
	}

	/**
	 * jUPnP's own Jetty container is one per JVM: with a second UPnP service in the same JVM, that
	 * service's port does not listen or its requests reach the first one. So each configuration
	 * gets a Jetty server of its own.
	 */
	private static class JettyContainer implements ServletContainerAdapter {

		private Server server = new Server();

		public void setExecutorService(ExecutorService executorService) {
			// Jetty uses its own thread pool
		}

		public synchronized int addConnector(String host, int port) {
			ServerConnector connector = new ServerConnector(server);
			connector.setHost(host);
			connector.setPort(port);
			server.addConnector(connector);
			return port;
		}

		public synchronized void registerServlet(String contextPath, Servlet servlet) {
			if (server.getHandler() != null) {
				return;
			}
			ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			if (contextPath != null && !contextPath.isEmpty()) {
				handler.setContextPath(contextPath);
			}
			handler.addServlet(new ServletHolder(servlet), "/*");
			server.setHandler(handler);
		}

		public synchronized void startIfNotRunning() {
			if (!server.isStarted() && !server.isStarting()) {
				try {
					server.start();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		public synchronized void stopIfRunning() {
			if (!server.isStopped() && !server.isStopping()) {
				try {
					server.stop();
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					server = new Server();
				}
			}
		}
	}
}
