/*
 * Listens on the configured XSplit port and starts one XSplitConnection thread for each accepted
 * socket, keeping them all in clients. When scenes are requested and no connection is running, it
 * posts ScenesRequest instead. shutdown stops every connection and closes both sockets.
 */
package app.actions2;

import app.actions.xsplit.events.RequestScenesEvent;
import app.actions.xsplit.events.ScenesRequest;
import app.core.utilities.Pref;
import app.events2.EventBus2;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TouchPortal server component that accepts XSplit plugin connections.
 */
public final class XSplitServer extends Thread {

	private ServerSocket serverSocket;
	private Socket clientSocket;
	private int port;

	private ArrayList<XSplitConnection> clients = new ArrayList<XSplitConnection>();

	private AtomicBoolean running = new AtomicBoolean(true);
	
	public XSplitServer() {
		
		port = Pref.getInstance().getXSplitPort();
		
		EventBus2.getInstance().register(this);
	}
	
	@Override
	public final void run() {

		try {

			serverSocket = new ServerSocket(port);

			// accept blocks here. Closing serverSocket in shutdown makes it throw, which ends the
			// loop through the catch.
			while (running.get()) {
				
				// Listen to connections
				clientSocket = serverSocket.accept();
				
				// Start an XSplit communication thread
				XSplitConnection xsplitCommunicationThread = new XSplitConnection(clientSocket);
				
				// Add to threads list
				clients.add(xsplitCommunicationThread);
				
				// Start thread
				xsplitCommunicationThread.start();
			}

		} catch (IOException e) {

			running.set(false);
		}
	}
	
	/**
	 * Ended connections stay in clients but report false, so they do not count as running.
	 */
	@Subscribe
	public final void onRequestXSplitScenes(RequestScenesEvent xsplitRequestScenesEvent) {
	
		// Post a ScenesRequest only when no XSplit connection is running
		
		// Not running?
		boolean notRunning = true;
		
		for (XSplitConnection client : clients) {
					

			if (client.isRunning()) {
				
				notRunning = false;
			}
		}
		
		if (notRunning) {
			
			EventBus2.getInstance().post(new ScenesRequest());
		}
	}
	
	public final void shutdown() {
	
		EventBus2.getInstance().unregister(this);
	
		for (XSplitConnection client : clients) {
			
			client.shutdown();
			client.interrupt();
		}
		
		if (serverSocket != null) {
			
			try {
			
				serverSocket.close();
				serverSocket = null;
		
			} catch (IOException e) {
			}
		}
		
		
		try {
			
			// clientSocket is null if no plugin ever connected. The resulting exception is caught
			// below, so shutdown still clears running.
			clientSocket.close();
			clientSocket = null;
	
		}
		catch(Exception e) {
			
		}
		
		running.set(false);
	}	
}
