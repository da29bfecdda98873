/*
 * Tests the websocket endpoint and unicast delivery against mocked javax.websocket sessions,
 * seeding and reading the static WebsocketCache.connections map directly. Each test uses its own
 * client id because that map is shared by all tests. Verifications wait with Mockito timeout or
 * after, so a send that completes later than the call is still seen.
 */
package cc.ixnelio.framework.websocket;

import static org.mockito.ArgumentMatchers.anyString;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cc.ixnelio.framework.websocket.internal.WebsocketCache;
import cc.ixnelio.framework.websocket.internal.WebsocketMessage;
import cc.ixnelio.framework.websocket.internal.WebsocketMessageRunnable;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.junit.jupiter.api.Test;

/**
 * The websocket endpoint and unicast: mocked javax.websocket sessions stand in for the container.
 */
class WebsocketTest {

    /**
     * Builds a session that reports itself open and returns the given remote, so sends can be
     * verified on the remote mock; every such session has the same id "s".
     */
    static Session openSession(RemoteEndpoint.Basic remote) {
        Session session = mock(Session.class);
        when(session.isOpen()).thenReturn(true);
        when(session.getId()).thenReturn("s");
        when(session.getBasicRemote()).thenReturn(remote);
        return session;
    }

    @Test
    void aSecondConnectionOfTheSameClientLogsTheFirstOut() throws Exception {
        RemoteEndpoint.Basic first = mock(RemoteEndpoint.Basic.class);
        RemoteEndpoint.Basic second = mock(RemoteEndpoint.Basic.class);
        WebSocketEndpoint endpoint = new WebSocketEndpoint();
        endpoint.onOpen("twice", openSession(first));
        Session latest = openSession(second);
        // Opening a second session under the same client id should send logout to the first remote
        // only and leave the newer session in the cache.
        endpoint.onOpen("twice", latest);

        verify(first).sendText("{\"eventName\":\"logout\"}");
        verify(second, never()).sendText(anyString());
        org.junit.jupiter.api.Assertions.assertSame(latest, WebsocketCache.connections.get("twice"));
    }

    @Test
    void unicastReachesAnOpenSessionAndWaitsForALateOne() throws Exception {
        RemoteEndpoint.Basic open = mock(RemoteEndpoint.Basic.class);
        WebsocketCache.connections.put("open", openSession(open));
        WebsocketService.unicast("open", "hello");
        // timeout(2000) polls for up to two seconds instead of failing straight away.
        verify(open, timeout(2000)).sendText("hello");

        RemoteEndpoint.Basic late = mock(RemoteEndpoint.Basic.class);
        // The message is sent before any session exists for "late"; the session is registered 200
        // ms later, and the test expects the pending message to reach it.
        WebsocketService.unicast("late", "later");
        Thread.sleep(200);
        WebsocketCache.connections.put("late", openSession(late));
        verify(late, timeout(2000)).sendText("later");
    }

    @Test
    void aSendThatFailsOnTheOldSessionIsRetriedOnTheSessionTheClientOpenedMeanwhile() throws Exception {
        RemoteEndpoint.Basic broken = mock(RemoteEndpoint.Basic.class);
        Session reconnected = openSession(mock(RemoteEndpoint.Basic.class));
        // The first send on the broken remote registers the reconnected session and then throws,
        // as a client that reconnects mid-send would; the retry is expected to use the new
        // session.
        doAnswer(call -> {
            WebsocketCache.connections.put("again", reconnected);
            throw new IOException("closed");
        }).when(broken).sendText("hi");
        WebsocketCache.connections.put("again", openSession(broken));
        WebsocketService.unicast("again", "hi");
        verify(reconnected.getBasicRemote(), timeout(2000)).sendText("hi");
        assertSame(reconnected, WebsocketCache.connections.get("again"));
    }

    @Test
    void anExpiredMessageIsDropped() throws Exception {
        RemoteEndpoint.Basic remote = mock(RemoteEndpoint.Basic.class);
        WebsocketCache.connections.put("expired", openSession(remote));
        WebsocketMessage message = new WebsocketMessage("old", "expired");
        Field createTime = WebsocketMessage.class.getDeclaredField("createTime");
        createTime.setAccessible(true);
        // Backdates createTime by EXPIRE_MILLIS plus 1 ms, so the message is just past expiry.
        createTime.setLong(message, System.currentTimeMillis() - WebsocketMessage.EXPIRE_MILLIS - 1);
        WebsocketCache.unicastExecutor.execute(new WebsocketMessageRunnable(message));
        // after(300).never() waits the full 300 ms, then asserts that no text was sent.
        verify(remote, after(300).never()).sendText(anyString());
    }
}
