package cc.ixnelio.framework.observer;

/**
 * 事件开关
 */
public interface EventSwitch {
	/**
	 * 注册事件处理器
	 * @param handler
	 */
	<T> void registHandler(EventHandler<T> handler);

	/**
	 * 删除事件处理器
	 */
	<T> void removeHandler(EventHandler<T> handler);

	<T> void removeHandlers(Class<T> handlerClass);

	/**
	 * 删除所有事件处理器
	 */
	void removeHandlers();

	/**
	 * 发送事件
	 */
	<T> void send(T event);
}
