/*
 * Sample handler that the switch files under MyEvent and that prints the event's name.
 */
package cc.ixnelio.framework.observer.sample;

import cc.ixnelio.framework.observer.EventHandler;

public class MyEventHandler implements EventHandler<MyEvent> {

	/**
	 * 定义处理的方法
	 */
	@Override
	public void handle(MyEvent event) {
		System.out.println("MyEventHandler 正在处理 MyEvent: myName=" + event.getMyName());
		
	}

}
