/*
 * Runs a small publish-subscribe bus keyed by the Event enum. Subscribers subclass EventHandler,
 * override the callback for their event and register with addEventHandler. notifyEvent takes a
 * snapshot of the registered list under the class lock and delivers on the main thread: directly
 * if it is already there, or by posting otherwise. The static map is the shared state, so every
 * register, remove and snapshot goes through the same class monitor.
 */
package com.jh.contact.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * In-process events of the contact component: a handler registers for some events and overrides
 * the callbacks it wants; notifyEvent calls them on the main thread.
 */
public class EventHandler {

	public enum Event {
		onChatChanged, onAdHomeChatChanged
	}

	/**
	 * One list per event, created on first registration; the contains check keeps a handler at
	 * most once per event, compared by equals.
	 */
	private static final Map<Event, List<EventHandler>> handlers = new EnumMap<Event, List<EventHandler>>(Event.class);

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void onChatChanged(Object... args) {
	}

	public void onAdHomeChatChanged(Object... args) {
	}

	public static synchronized void addEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			List<EventHandler> list = handlers.get(event);
			if (list == null) {
				list = new ArrayList<EventHandler>();
				handlers.put(event, list);
			}
			if (!list.contains(handler)) {
				list.add(handler);
			}
		}
	}

	public static synchronized void removeEventHandler(Event[] events, EventHandler handler) {
		if (events == null) {
			return;
		}
		for (Event event : events) {
			List<EventHandler> list = handlers.get(event);
			if (list != null) {
				list.remove(handler);
			}
		}
	}

	public static void notifyEvent(final Event event, final Object... args) {
		final List<EventHandler> list;
		synchronized (EventHandler.class) {
			List<EventHandler> registered = handlers.get(event);
			// The copy lets handlers unregister during delivery, and a posted call sees the list
			// as it was at notify time.
			list = registered == null ? new ArrayList<EventHandler>() : new ArrayList<EventHandler>(registered);
		}
		Runnable call = new Runnable() {
			public void run() {
				for (EventHandler handler : list) {
					if (event == Event.onChatChanged) {
						handler.onChatChanged(args);
					} else {
						handler.onAdHomeChatChanged(args);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
		} else {
			mainHandler.post(call);
		}
	}
}
