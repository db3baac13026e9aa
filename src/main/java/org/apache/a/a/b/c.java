package org.apache.a.a.b;

import java.io.IOException;

public class c extends IOException {
	private final long a;
	
	public c(String message, long bytesTransferred, IOException exception) {
		super(message, exception);
		a = bytesTransferred;
	}
	
	public long a() {
		return a;
	}
}
