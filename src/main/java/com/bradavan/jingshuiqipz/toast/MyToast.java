/*
 * Shows short toasts from any thread by posting to a main-thread handler and reusing one shared
 * Toast, whose text each call replaces; the constructor must run first to set the static context.
 */
package com.bradavan.jingshuiqipz.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class MyToast {
	
	static Toast toast;
	static Context context;
	static Handler handler = new Handler(Looper.getMainLooper());
	public MyToast(Context context){
		MyToast.context = context;
	}
	
	public static void showToas(int msgId){
		showToas(context.getString(msgId));
	}

	public static void showToas(final String msg) {

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The Toast is built once, on the first message; later calls only swap its text
				// before showing it again.
				if(toast == null){
					toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				}
				toast.setText(msg);
				toast.show();
				
			}
		});
	
	}
}
