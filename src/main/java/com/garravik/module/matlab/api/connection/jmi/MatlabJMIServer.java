package com.garravik.module.matlab.api.connection.jmi;

import com.garravik.module.matlab.internal.connection.jmi.IMatlabJMIService;
import com.garravik.module.matlab.internal.objectstream.ObjectStream;
import com.garravik.module.matlab.internal.objectstream.StreamObjectImpl;
import com.mathworks.jmi.Matlab;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MatlabJMIServer {
	
	private static final Logger logger = Logger.getLogger(MatlabJMIServer.class);
	
	static {
		BasicConfigurator.configure();
		
		logger.setLevel(Level.WARN);
	}
	
	/** Current server port (initialized at start) */
	private static int port = -1;

	/** Current server socket */
	private static volatile ServerSocket serverSocket;
	
	/**
	 * Start the JMI service
	 * 
	 * @throws Exception
	 *             on IOException from ServerSocket creation
	 */
	public static synchronized void start() throws Exception {
		if (serverSocket == null) {
			serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			port = serverSocket.getLocalPort();
			logger.debug("Using port " + port);
			// The thread serves only its own socket, so a stop() and a later start() leave the new one alone.
			final ServerSocket ownSocket = serverSocket;
			new Thread(
					new Runnable() {

						@Override
						public void run() {
							JMIServiceImpl impl = new JMIServiceImpl();
							while (serverSocket == ownSocket) {
								logger.debug("Listening for connection");
								Socket socket;
								try {
									socket = ownSocket.accept();
								} catch (IOException exception) {
									if (!ownSocket.isClosed()) {
										try {
											ownSocket.close();
										} catch (IOException ioException) {
										}
									}
									synchronized (MatlabJMIServer.class) {
										if (serverSocket == ownSocket) {
											port = -1;
											serverSocket = null;
										}
									}
									continue;
								}
								logger.debug("Found Connection");
								try {
									ObjectStream stream = new ObjectStream(socket.getOutputStream(), socket.getInputStream());
									new StreamObjectImpl(stream, impl).run();
									logger.debug("Connection Ended");
								} catch (IOException e) {
									logger.debug("Connection aborted " + e.getMessage());
								}
							}
							if (serverSocket == ownSocket) {
								if (!serverSocket.isClosed()) {
									try {
										serverSocket.close();
									} catch (IOException exception) {
									}
								}
								port = -1;
								serverSocket = null;
							}
						}
					}).start();
		}
	}

	/**
	 * Stop the JMI server. The server thread stops once the current
	 * connection, if any, has finished.
	 */
	public static synchronized void stop() {
		if ((serverSocket != null) && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
			} catch (IOException exception) {
			} finally {
				serverSocket = null;
				port = -1;
			}
		}
	}

	/**
	 * @return port currently being used by the server, -1 if none
	 */
	public static int getPort() {
		return port;
	}
	
	/**
	 * Sets debug mode on logging
	 * @param debug
	 */
	public static void setDebug(boolean debug){
		logger.setLevel(debug ? Level.DEBUG : Level.WARN);
	}
	
	/**
	 * Basic implementation of the JMI service.
	 */
	public static final class JMIServiceImpl implements
			IMatlabJMIService {
		private final Matlab matlab = new Matlab();
		
		private String outputBuffer = "";

		@Override
		public boolean isMatlabAvailable() {
			return Matlab.isMatlabAvailable();
		}

		@Override
		public Integer evalString(String command) {
			int status = 0;
			try {
				outputBuffer = matlab.eval(command); // returns output
			} catch (Exception e) {
				outputBuffer = e.getMessage();
				status = 1;
			}
			// returns completion status
			return new Integer(status);
		}

		@Override
		public void clearOutputBuffer() {
			outputBuffer="";
		}
		
		@Override
		public String getOutputBuffer() {
			return outputBuffer;
		}
	}
	
}
