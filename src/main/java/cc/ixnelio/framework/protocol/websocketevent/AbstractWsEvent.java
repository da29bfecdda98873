/*
 * Base class for websocket events: each new instance gets an id from UUIDUtil.randomUUIDNoBar and
 * its creation time in milliseconds. The event name stays empty until a subclass or caller sets
 * it.
 */
package cc.ixnelio.framework.protocol.websocketevent;

import cc.ixnelio.framework.util.UUIDUtil;

public abstract class AbstractWsEvent {
	/**
	 * 命令名称
	 */
	private String eventName = "";

	/**
	 * 命令id(唯一标识)
	 */
	private String eventId = "";

	/**
	 * 时间戳
	 */
	private Long timestamp = 0L;

	public AbstractWsEvent() {
		setEventId(UUIDUtil.randomUUIDNoBar());
		setTimestamp(System.currentTimeMillis());
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

}
