package org.apache.a.a.b;

import java.util.EventListener;

public interface d extends EventListener {
	void a(long totalBytesTransferred, int bytesTransferred, long streamSize);
}
