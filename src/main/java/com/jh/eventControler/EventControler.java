/*
 * A process-wide event bus that works by reflection. Subscribers are kept in one shared list, and
 * post picks each subscriber's public methods by name and by a single parameter whose type the
 * event is an instance of.
 */
package com.jh.eventControler;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Event bus between components: post hands an event to every registered subscriber method named
 * onEvent (run at once) or onEventMainThread (run on the main thread) whose parameter accepts it.
 */
public class EventControler {
	private static EventControler instance = new EventControler();
	/**
	 * Guarded by this object's monitor; post copies the list under the lock, so handlers can
	 * register or unregister while an event is delivered.
	 */
	private ArrayList<Object> subscribers = new ArrayList<Object>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventControler getDefault() {
		return instance;
	}

	public synchronized void register(Object subscriber) {
		// A second registration is ignored, so one post calls each matching method of a subscriber
		// only once.
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		ArrayList<Object> current;
		synchronized (this) {
			current = new ArrayList<Object>(subscribers);
		}
		for (final Object subscriber : current) {
			for (final Method method : subscriber.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				// isInstance matching means a method taking a supertype such as Object receives
				// every event.
				if (types.length != 1 || !types[0].isInstance(event)) {
					continue;
				}
				if (method.getName().equals("onEvent")) {
					invoke(method, subscriber, event);
				} else if (method.getName().equals("onEventMainThread")) {
					// The call is queued even when post runs on the main thread, so it runs after
					// post returns and still reaches a subscriber that unregistered in between.
					mainHandler.post(new Runnable() {
						public void run() {
							invoke(method, subscriber, event);
						}
					});
				}
			}
		}
	}

	private void invoke(Method method, Object subscriber, Object event) {
		try {
			method.invoke(subscriber, event);
		} catch (Exception e) {
			// A throwing handler is only logged, and the other subscribers still receive the
			// event.
			e.printStackTrace();
		}
	}
}
