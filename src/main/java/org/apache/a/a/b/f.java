package org.apache.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class f {
	public static final long a(InputStream in, OutputStream out, 
			int bufferSize, long total, d listener, 
			boolean needsFlush) throws c {
		byte[] buffer = new byte[bufferSize];
		int n;
		long transferred = 0;
		
		try {
			while((n = in.read(buffer)) != -1) {
				if (n == 0) { // need to make sure we're not at eof
					n = in.read(); 
					if (n < 0) { 
						return transferred;
					}
					out.write(n);
					if(needsFlush){
						out.flush();
					}
					
					transferred += 1;
					if(listener != null){
						listener.a(transferred, 1, total);
					}
					
					continue;
				}
	
				out.write(buffer, 0, n);
				if(needsFlush){
					out.flush();
				}
				transferred += n;
				if(listener != null){
					listener.a(transferred, n, total);
				}
			}
		} catch (IOException ioex) {
			throw new c("IOException caught while copying.", transferred, ioex);
		}
		
		return transferred;
	}

	public static void a(Socket connection) {
		if(connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}		
	}
}
