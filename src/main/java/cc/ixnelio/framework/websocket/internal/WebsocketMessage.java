/*
 * Message text addressed to one client ID, stamped with the wall-clock time when it is
 * constructed.
 */
package cc.ixnelio.framework.websocket.internal;

/**
 * 待发送的websocket消息，创建后超过EXPIRE_MILLIS即过期
 */
public class WebsocketMessage {

    public static final long EXPIRE_MILLIS = 60 * 1000L;

    private final String message;

    private final String clientId;

    private final long createTime = System.currentTimeMillis();

    public WebsocketMessage(String message, String clientId) {
        this.message = message;
        this.clientId = clientId;
    }

    public String getMessage() {
        return message;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isExpired() {
        // Expiry starts strictly after 60000 ms: a message created at t is still valid at t +
        // 60000 and expired at t + 60001.
        return System.currentTimeMillis() - createTime > EXPIRE_MILLIS;
    }
}
