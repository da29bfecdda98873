/*
 * Non-instantiable facade for pushing text to a client's WebSocket connection.
 */
package cc.ixnelio.framework.websocket;

import cc.ixnelio.framework.websocket.internal.WebsocketCache;
import cc.ixnelio.framework.websocket.internal.WebsocketMessage;
import cc.ixnelio.framework.websocket.internal.WebsocketMessageRunnable;

public class WebsocketService {

	private WebsocketService() {
		// private constructor
	}

	/**
	 * 异步发送消息到指定的websocket连接
	 */
	public static void unicast(String clientId, String msg) {
		// The message is queued on the shared unicast executor, so this call returns before
		// delivery and any send failure is never reported to the caller.
		WebsocketMessage message = new WebsocketMessage(msg, clientId);
		WebsocketCache.unicastExecutor.execute(new WebsocketMessageRunnable(message));
	}
}
