/*
 * Sample event carrying one name, which is "default name" until set.
 */
package cc.ixnelio.framework.observer.sample;

/**
 * 定义一个简单的事件
 */
public class MyEvent {

	private String myName = "default name";

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}
}
