/*
 * Sends one WebsocketMessage to its client's Session, taken from WebsocketCache, as a task on
 * WebsocketCache.unicastExecutor. An expired message is logged and dropped. When the client has no
 * open session, or the send throws, the task waits 5 ms and submits itself again, and each retry
 * checks expiry before it tries again.
 */
package cc.ixnelio.framework.websocket.internal;

import java.io.IOException;

import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebsocketMessageRunnable implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebsocketMessageRunnable.class);

    private WebsocketMessage websocketMessage;

    public WebsocketMessageRunnable(WebsocketMessage websocketMessage) {
        this.setWebsocketMessage(websocketMessage);
    }

    @Override
    public void run() {
        // This check runs first on every run, including requeued ones, so expiry is what ends the
        // retries for a client that never connects.
        if (websocketMessage.isExpired()) {
            LOGGER.warn("websocket 消息超时： clientid={}, msg={}", websocketMessage.getClientId(), websocketMessage.getMessage());
            return;
        }
        String clientId = websocketMessage.getClientId();
        Session session = WebsocketCache.connections.get(clientId);
        if (session != null && session.isOpen()) {
            try {
                // Several pool threads may hold messages for the same client at once, and locking
                // the session keeps their blocking sendText calls on the basic remote from
                // overlapping.
                synchronized (session) {
                    session.getBasicRemote().sendText(websocketMessage.getMessage());
                    LOGGER.debug("websocket 单发成功！clientId={}, message={}", websocketMessage.getClientId(), websocketMessage.getMessage());
                }
            } catch (IOException e) {
                LOGGER.error("websocket 单发失败！ clientId={}", websocketMessage.getClientId());
                LOGGER.error(e.getMessage(), e);
                // The broken session is removed before requeueing, so the retry waits in the
                // branch below until a new session is registered for this client. A session the
                // client has opened since stays.
                WebsocketCache.connections.remove(clientId, session);
                try {
                    session.close();
                } catch (IOException e1) {
                    LOGGER.error(e1.getMessage(), e1);
                }
                WebsocketCache.unicastExecutor.execute(this);
                try {
                    // The sleep holds this pool thread briefly and slows the retry loop for a
                    // client whose sends keep failing.
                    Thread.sleep(5L);
                } catch (InterruptedException e1) {
                    LOGGER.error(e1.getMessage(), e1);
                }
            }
        } else {
            // No open session for this client yet: requeue the message
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e);
            }
            // The same instance is resubmitted, so its message and expiry carry over to the next
            // run.
            WebsocketCache.unicastExecutor.execute(this);
            LOGGER.debug("websocket 重排！clientId={}, msg={}", websocketMessage.getClientId(), websocketMessage.getMessage());
        }
    }

    public WebsocketMessage getWebsocketMessage() {
        return websocketMessage;
    }

    public void setWebsocketMessage(WebsocketMessage websocketMessage) {
        this.websocketMessage = websocketMessage;
    }
}
