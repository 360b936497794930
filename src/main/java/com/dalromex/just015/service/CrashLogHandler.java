/*
 * Uncaught-exception handler that logs each stack frame of the failing throwable as class:method
 * (file:line) through Logger. It then hands the same thread and throwable to the handler given at
 * construction, if there is one.
 */
package com.dalromex.just015.service;

import com.voipswitch.util.Logger;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
	final SipService service;
    private Thread.UncaughtExceptionHandler defaultHandler;
   
    public CrashLogHandler(SipService service, Thread.UncaughtExceptionHandler defaultHandler) {    	
    	this.service = service;    		
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exc) {
		// A null throwable or a null stack skips logging but still reaches the chained handler
		// below.
		if(exc != null) {
			StackTraceElement[] stack = exc.getStackTrace();

			if(stack != null) {
				for(StackTraceElement elem : stack) {
					Logger.error(String.format("%s:%s (%s:%d)",
							elem.getClassName(),
							elem.getMethodName(),
							elem.getFileName(),
							elem.getLineNumber()));
				}
			}
		}

        // Without this chaining, the earlier handler would never see the crash; with a null
        // default handler, the throwable is only logged.
        if(defaultHandler != null) {
            defaultHandler.uncaughtException(thread, exc);
        }
    }	
}
