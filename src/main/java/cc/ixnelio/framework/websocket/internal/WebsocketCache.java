/*
 * Holds the shared state for one-to-one websocket sends: a map from client id to Session, and a
 * thread pool that runs the send tasks. Loading the class starts a daemon thread that sweeps the
 * map about once a second and drops closed sessions, pausing 10 ms after each entry.
 * WebsocketMessageRunnable reads sessions here and submits itself to the executor.
 */
package cc.ixnelio.framework.websocket.internal;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebsocketCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebsocketCache.class);

    public static BlockingQueue<Runnable> unicastQueue = new ArrayBlockingQueue<Runnable>(100000);
    /**
     * Threads beyond the 10 core ones start only when all 100000 queue slots are full; if all 20
     * threads are also busy, execute throws RejectedExecutionException.
     */
    public static ThreadPoolExecutor unicastExecutor = new ThreadPoolExecutor(10, 20, 5000L, TimeUnit.MILLISECONDS, unicastQueue);

    public static final Map<String, Session> connections = new ConcurrentHashMap<String, Session>();

    // Daemon thread that periodically drops closed sessions from the cache
    static {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        for (String clientId : connections.keySet()) {
                            Session session = connections.get(clientId);
                            if (!session.isOpen()) {
                                connections.remove(clientId);
                                LOGGER.debug("clean websocket session cache map: clientId = ["
                                        + clientId + "]");
                            }
                            Thread.sleep(10);
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        // Catching here keeps the loop alive after any error, including an
                        // interrupted sleep.
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
