/*
 * WebSocket endpoint at "/websocket/{clientId}" that allows one live connection per client id.
 * When a connection opens, any session already stored under that id in WebsocketCache.connections
 * is removed and sent a logout event. The new session is then stored in its place, which is where
 * WebsocketService-driven delivery looks sessions up. Incoming messages and errors are only
 * logged.
 */
package cc.ixnelio.framework.websocket;

import cc.ixnelio.framework.websocket.internal.WebsocketCache;

import java.io.IOException;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint("/websocket/{clientId}")
public class WebSocketEndpoint {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketEndpoint.class);
    
	/**
	 * The WebSocket container normally creates one instance per connection, so this logs once per
	 * opened connection.
	 */
	public WebSocketEndpoint() {
		LOGGER.debug("new WebSocketEndpoint()");
	}
	
    @OnOpen
    public void onOpen(@PathParam("clientId") String clientId, Session session) {
		LOGGER.debug("Websocket OnOpen! clientId={}, session={}",clientId, session.getId());
		// The old session must be evicted before the put below; in the reverse order, sendLogout
		// would find and log out the new session.
		sendLogout(clientId);
		WebsocketCache.connections.put(clientId, session);
    }

    @OnClose
    public void onClose(@PathParam("clientId") String clientId, Session session) {
		LOGGER.debug("Websocket OnClose! clientId={}, session={}",clientId, session.getId());
    }

    @OnMessage
    public void onMessage(@PathParam("clientId") String clientId, Session session, String message) {
        LOGGER.debug(message);
    }
    
    @OnError
    public void onError(Throwable t, Session session) throws Throwable {
    	Thread.sleep(500);
        LOGGER.error("Websocket OnError: " + t.toString());
    }
    
	private void sendLogout(String clientId) {
		Session session = WebsocketCache.connections.get(clientId);
		if(session!=null) {
			WebsocketCache.connections.remove(clientId);
			try {
				// A session's basic remote endpoint cannot send from two threads at once, so sends
				// are serialized on the session object.
				synchronized (session) {
					if(session.isOpen()) {
						session.getBasicRemote().sendText("{\"eventName\":\"logout\"}");
						LOGGER.debug("向old websocket session " + session.getId() + " 发送logout命令！");
					}
				}
			}catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
}
