package org.apache.a.a.b;

import java.util.EventListener;

public class b implements d {
	private final org.apache.a.a.c.a a = new org.apache.a.a.c.a();
	
	@Override
	public void a(long transferred, int n, long total) {
		for(EventListener listener : a) {
			((d) listener).a(transferred, n, total);
		}
	}
	
	public void a(d progressListener) {
		a.a(progressListener);
	}
	
	public void b(d progressListener) {
		a.b(progressListener);
	}
}
