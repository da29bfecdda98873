/*
 * Second sample handler for MyEvent; with both registered, each receives every MyEvent sent.
 */
package cc.ixnelio.framework.observer.sample;

import cc.ixnelio.framework.observer.EventHandler;

public class MyEventHandler2 implements EventHandler<MyEvent> {

	/**
	 * 定义处理的方法
	 */
	@Override
	public void handle(MyEvent event) {
		System.out.println("MyEventHandler2 正在处理 MyEvent: myName=" + event.getMyName());
	}

}
