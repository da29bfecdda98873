/*
 * Dispatches events to handlers grouped by event class. registHandler reads the event type from
 * the handler's first generic interface and appends the handler to that type's list. send looks up
 * the list for the event's exact runtime class and calls each handler in registration order. The
 * map is a public static ConcurrentHashMap, so every caller shares one registry whichever instance
 * they hold.
 */
package cc.ixnelio.framework.observer.impl;

import cc.ixnelio.framework.observer.EventHandler;
import cc.ixnelio.framework.observer.EventSwitch;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("all")
public class SimpleEventSwitch implements EventSwitch {

	/**
	 * 保存事件处理器的Map。
	 * 每个Map的键是事件类型，值是对应的事件处理器。
	 */
	public static Map<Class<?>, List<EventHandler<?>>> handlerMap = new ConcurrentHashMap<Class<?>, List<EventHandler<?>>>();
	
	private static SimpleEventSwitch instance = new SimpleEventSwitch();

	public static SimpleEventSwitch getInstance() {
		if (instance == null) {
			instance = new SimpleEventSwitch();
		}
		return instance;
	}

	private SimpleEventSwitch() {}

	/**
	 * 透过反射得到一个事件处理器能处理的事件类型
	 * 事件处理器的实现类总是定义为： 事件处理器实现某个事件类型定义的事件，
	 * 所以，这里取第一个接口的泛型参数作为事件类型
	 * @param handler
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private <T> Class<T> getHandlerParameterizedType(EventHandler<T> handler) {
		Type[] types = handler.getClass().getGenericInterfaces();
		// The handler's own class must list a parameterized interface first; for example
		// MyEventHandler implements EventHandler<MyEvent>, so MyEvent.class is returned.
		ParameterizedType parameterizedType = (ParameterizedType) types[0];
		Class<T> clazz = (Class<T>) parameterizedType.getActualTypeArguments()[0];  //取得具体的泛型
		return clazz;
	}

	/**
	 * @param handler
	 *            要注册的事件处理器 将事件处理器注册到Map中，用事件类型做键。
	 */
	@Override
	public <T> void registHandler(EventHandler<T> handler) {
		Class<T> clazz = getHandlerParameterizedType(handler); //取得handler具体的类型
		List<EventHandler<?>> handlerList = handlerMap.get(clazz); //通过泛型从map中取得handlerList
		// The first handler for a type creates its list; registering the same handler again adds
		// it twice, so it then runs twice per event.
		if (handlerList == null) {
			handlerList = new ArrayList<EventHandler<?>>();
			handlerMap.put(clazz, handlerList);
		}
		handlerList.add(handler);
	}

	/**
	 * @param handler 要从switch中移除的某一个事件处理器
	 */
	@Override
	public <T> void removeHandler(EventHandler<T> handler) {
		Class<T> clazz = getHandlerParameterizedType(handler);
		List<EventHandler<?>> handlerList = handlerMap.get(clazz);
		if (handlerList == null) {
			return;
		}
		// Removes one matching entry; the list stays in the map even when it becomes empty.
		handlerList.remove(handler);
	}

	/**
	 * 移除一组事件处理器
	 * 
	 * @param clazz 事件类型，该类型的所有事件处理器都被移除
	 */
	@Override
	public <T> void removeHandlers(Class<T> clazz) {
		handlerMap.remove(clazz);
	}

	/**
	 * 移除所有的handler
	 */
	@Override
	public void removeHandlers() {
		handlerMap.clear();
	}

	/**
	 * 发送事件到指定的事件处理器，事件处理器处理该事件
	 * @param event
	 * &lt; T &gt;指定一个泛型的位置
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> void send(T event) {
		// Exact class match: an instance of a subclass of MyEvent does not reach handlers
		// registered for MyEvent.
		List<EventHandler<?>> handlerList = handlerMap.get(event.getClass());
		if (handlerList == null) {
			return;
		}
		for (EventHandler handler : handlerList) {
			// Each handler's exception is printed and swallowed so the remaining handlers still
			// run.
			try {
				
				handler.handle(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
