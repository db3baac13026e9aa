package org.apache.a.a.c;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class a implements Serializable, Iterable<EventListener>{
	private final CopyOnWriteArrayList<EventListener> a = new CopyOnWriteArrayList<EventListener>();
	
	public int a() {
		return a.size();
	}
	
	public void a(EventListener listener) {
		a.add(listener);
	}

	public void b(EventListener listener) {
		a.remove(listener);
	}	
	
	public Iterator<EventListener> iterator(){
		return a.iterator();
	}
}
