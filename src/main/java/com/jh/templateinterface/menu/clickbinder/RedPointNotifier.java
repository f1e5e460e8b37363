/*
 * Fans out red-point notifications to registered listeners, by id or by event, in the order they
 * were added. getInstance lazily creates one shared notifier, taking the class lock only on the
 * first calls.
 */
package com.jh.templateinterface.menu.clickbinder;

import com.jh.templateinterface.event.RedPointEvent;

import java.util.ArrayList;
import java.util.List;

public class RedPointNotifier implements INotifyRedPoint {
	
	/**
	 * A plain ArrayList; adding or removing a listener from inside a notify loop throws
	 * ConcurrentModificationException, and a listener added twice is called twice.
	 */
	private List<INotifyRedPoint> listeners = new ArrayList<INotifyRedPoint>();
	private static RedPointNotifier notifier;

	public void addListener( INotifyRedPoint listener) {
		listeners.add(listener);
	}
	public void removeListener( INotifyRedPoint listener) {
		listeners.remove(listener);
	}
	
	public static  RedPointNotifier getInstance() {
		if(notifier == null) {        // singleton  和  DCL
			synchronized (RedPointNotifier.class) {    //  synchronized 锁住 类对象
				if(notifier == null) {
					notifier = new RedPointNotifier();
				}
			}
		}
		return notifier;
	}

	@Override
	public void notifyPress(String id) {
		// Each listener gets the same id.
		for(INotifyRedPoint l : listeners) {
			l.notifyPress(id);
		}
	}
	
	@Override
	public void notifyPress(RedPointEvent e) {
		for(INotifyRedPoint l : listeners) {
			l.notifyPress(e);
		}
	}
}
