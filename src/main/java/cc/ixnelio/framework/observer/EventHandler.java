package cc.ixnelio.framework.observer;

/**
 * 事件处理器
 * @param <T>
 */
public interface EventHandler<T> {
	/**
	 * Implementations may throw any checked exception to the caller.
	 */
	void handle(T event) throws Exception;
}
