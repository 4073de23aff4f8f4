/*
 * Handles uncaught exceptions. Timeouts on the FinalizerWatchdogDaemon thread are ignored; when a
 * context is set, other errors have their stack trace logged under tag "ucc", while an
 * OutOfMemoryError starts OutOfMemoryActivity and kills the process. Every exception that gets as
 * far as the last line is written through ErrorLogger.
 */
package emo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import app.util.ErrorLogger;

import java.util.concurrent.TimeoutException;

public class UC implements Thread.UncaughtExceptionHandler {

	private Context context;
	
	private static final String OOM = "java.lang.OutOfMemoryError";

	public UC(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// 忽略终结器看门狗的超时异常
		if(context!=null && !(t.getName().equals("FinalizerWatchdogDaemon") && e instanceof TimeoutException)){
			String name = e.getClass().getName();
			// Matching by exact class name catches OutOfMemoryError only, not its subclasses.
			if (name.equals(OOM) ) {
				Intent intent=new Intent(context, OutOfMemoryActivity.class);
				context.startActivity(intent);
				Process.killProcess(Process.myPid());
				System.exit(1);
			} 
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<e.getStackTrace().length;i++){
				buffer.append(e.getStackTrace()[i].toString()+"\n");
			}
			Log.i("ucc",buffer+e.getMessage());
		}
		ErrorLogger.writeException(e);
	}

}
