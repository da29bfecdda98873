/*
 * Shows the switch in use: the static block registers two MyEvent handlers when the class is first
 * initialized, so they are in place before main calls myFunction, which sends one event named
 * "Tester".
 */
package cc.ixnelio.framework.observer;

import cc.ixnelio.framework.observer.impl.SimpleEventSwitch;
import cc.ixnelio.framework.observer.sample.MyEvent;
import cc.ixnelio.framework.observer.sample.MyEventHandler;
import cc.ixnelio.framework.observer.sample.MyEventHandler2;

public class Sample {
	/**
	 * The switch comes from getInstance, the same call EventSwitchInit uses for its public field.
	 */
	private static EventSwitch	eventSwitch	= SimpleEventSwitch.getInstance();

	static {
		// 注册两个处理器MyEventHandler和MyEventHandler2
		EventHandler<MyEvent> myEventHandler = new MyEventHandler();
		EventHandler<MyEvent> myEventHandler2 = new MyEventHandler2();
		eventSwitch.registHandler(myEventHandler);
		eventSwitch.registHandler(myEventHandler2);
	}

	public static void myFunction() {
		MyEvent myEventElement = new MyEvent();
		myEventElement.setMyName("Tester");
		eventSwitch.send(myEventElement);
	}

	public static void main(String[] args) {
		myFunction();
	}
}
