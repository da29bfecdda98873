/*
 * When the web application starts, the container calls contextInitialized, which registers two
 * MyEvent handlers on the switch from SimpleEventSwitch.getInstance(). That switch is kept in a
 * public static field so other code can send events through it.
 */
package cc.ixnelio.framework.observer;

import cc.ixnelio.framework.observer.impl.SimpleEventSwitch;
import cc.ixnelio.framework.observer.sample.MyEvent;
import cc.ixnelio.framework.observer.sample.MyEventHandler;
import cc.ixnelio.framework.observer.sample.MyEventHandler2;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EventSwitchInit implements ServletContextListener {
	public static EventSwitch eventSwitch = SimpleEventSwitch.getInstance();
	
	/**
	 * Nothing is removed on shutdown, so the registered handlers stay on the switch.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
	
	}
	
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		EventHandler<MyEvent> myEventHandler = new MyEventHandler();
		EventHandler<MyEvent> myEventHandler2 = new MyEventHandler2();
		eventSwitch.registHandler(myEventHandler);
		eventSwitch.registHandler(myEventHandler2);
	}

}
