package cc.ixnelio.framework.observer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cc.ixnelio.framework.observer.impl.SimpleEventSwitch;
import cc.ixnelio.framework.observer.sample.MyEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventSwitchTest {

	/** Calls seen by the recording handlers, as "handlerName:myName". */
	private static final List<String> CALLS = new ArrayList<>();

	static class FirstHandler implements EventHandler<MyEvent> {
		@Override
		public void handle(MyEvent event) {
			CALLS.add("first:" + event.getMyName());
		}
	}

	static class SecondHandler implements EventHandler<MyEvent> {
		@Override
		public void handle(MyEvent event) {
			CALLS.add("second:" + event.getMyName());
		}
	}

	static class FailingHandler implements EventHandler<MyEvent> {
		@Override
		public void handle(MyEvent event) throws Exception {
			CALLS.add("failing:" + event.getMyName());
			throw new Exception("handler failure");
		}
	}

	static class StringHandler implements EventHandler<String> {
		@Override
		public void handle(String event) {
			CALLS.add("string:" + event);
		}
	}

	static class SubEvent extends MyEvent {
	}

	private final EventSwitch eventSwitch = SimpleEventSwitch.getInstance();

	@BeforeEach
	@AfterEach
	void clear() {
		// The switch is a process-wide singleton with a static handler map.
		eventSwitch.removeHandlers();
		CALLS.clear();
	}

	private static MyEvent event(String name) {
		MyEvent event = new MyEvent();
		event.setMyName(name);
		return event;
	}

	@Test
	void sendDeliversToHandlersOfTheExactEventClassInRegistrationOrder() {
		EventHandler<MyEvent> first = new FirstHandler();
		eventSwitch.registHandler(first);
		eventSwitch.registHandler(new SecondHandler());
		eventSwitch.registHandler(new StringHandler());

		eventSwitch.send(event("a"));
		assertEquals(List.of("first:a", "second:a"), CALLS);

		// Handlers are keyed by exact class: a subclass event reaches no MyEvent handler.
		CALLS.clear();
		eventSwitch.send(new SubEvent());
		eventSwitch.send(Integer.valueOf(1));
		assertEquals(List.of(), CALLS);

		eventSwitch.send("s");
		assertEquals(List.of("string:s"), CALLS);

		// The same handler registered twice runs twice.
		CALLS.clear();
		eventSwitch.registHandler(first);
		eventSwitch.send(event("b"));
		assertEquals(List.of("first:b", "second:b", "first:b"), CALLS);
	}

	@Test
	void failingHandlerDoesNotStopTheOthers() {
		eventSwitch.registHandler(new FailingHandler());
		eventSwitch.registHandler(new FirstHandler());

		PrintStream err = System.err;
		try {
			System.setErr(new PrintStream(new ByteArrayOutputStream(), true)); // swallow the stack trace
			eventSwitch.send(event("x"));
		} finally {
			System.setErr(err);
		}
		assertEquals(List.of("failing:x", "first:x"), CALLS);
	}

	@Test
	void removeHandlerAndRemoveHandlers() {
		EventHandler<MyEvent> first = new FirstHandler();
		EventHandler<MyEvent> second = new SecondHandler();

		// Removing before anything is registered for the event class is a no-op.
		eventSwitch.removeHandler(first);

		eventSwitch.registHandler(first);
		eventSwitch.registHandler(first);
		eventSwitch.registHandler(second);
		eventSwitch.registHandler(new StringHandler());

		// removeHandler drops one registration of that handler only.
		eventSwitch.removeHandler(first);
		eventSwitch.send(event("1"));
		assertEquals(List.of("first:1", "second:1"), CALLS);

		// removeHandlers(eventClass) drops every handler of that event class, and only those.
		CALLS.clear();
		eventSwitch.removeHandlers(MyEvent.class);
		eventSwitch.send(event("2"));
		eventSwitch.send("2");
		assertEquals(List.of("string:2"), CALLS);

		// removeHandlers() drops all.
		CALLS.clear();
		eventSwitch.registHandler(first);
		eventSwitch.removeHandlers();
		eventSwitch.send(event("3"));
		eventSwitch.send("3");
		assertEquals(List.of(), CALLS);
	}

	@Test
	void sampleMainPrintsOneLinePerSampleHandler() throws Exception {
		// Sample registers its handlers in a static initializer on the shared singleton. Loading the
		// observer classes in a fresh class loader gives that initializer a clean switch of its own,
		// whatever other tests have done to the shared one.
		URL classes = Sample.class.getProtectionDomain().getCodeSource().getLocation();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream originalOut = System.out;
		try (URLClassLoader fresh = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())) {
			Class<?> sample = fresh.loadClass(Sample.class.getName());
			System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
			sample.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(originalOut);
		}
		assertEquals(List.of(
				"MyEventHandler 正在处理 MyEvent: myName=Tester",
				"MyEventHandler2 正在处理 MyEvent: myName=Tester"),
				List.of(out.toString(StandardCharsets.UTF_8).split("\\R")));
	}

	@Test
	void webAppStartRegistersBothSampleHandlers() {
		new EventSwitchInit().contextInitialized(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream originalOut = System.out;
		try {
			System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
			eventSwitch.send(event("web"));
		} finally {
			System.setOut(originalOut);
		}
		assertEquals(List.of(
				"MyEventHandler 正在处理 MyEvent: myName=web",
				"MyEventHandler2 正在处理 MyEvent: myName=web"),
				List.of(out.toString(StandardCharsets.UTF_8).split("\\R")));
	}
}
