/*
 * Keeps one shared title-bar empty view height and broadcasts each update to registered listeners.
 * Callers get the shared instance from getInstance, register with addListener, then call
 * onUpdateTitleBarEmptyView to store and send a height, which getEmptyViewHeight later returns.
 */
package com.bradavan.draglayout;

import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

public class FitSystemWindowsHelper {
	/**
	 * Copy-on-write iteration walks a snapshot, so a listener may add or remove itself during its
	 * callback.
	 */
	private CopyOnWriteArrayList<OnSystemWindowsListener> mListeners = null;
	private static FitSystemWindowsHelper mInstance;
	private int mEmptyViewHeight = 0;
	
	private FitSystemWindowsHelper(){
		mListeners = new CopyOnWriteArrayList<OnSystemWindowsListener>();
	}
	
	public static FitSystemWindowsHelper getInstance(){
		if(mInstance == null){
			synchronized (FitSystemWindowsHelper.class) {
				if(mInstance == null){
					mInstance = new FitSystemWindowsHelper();
				}
			}
		}
		return mInstance;
	}
	
	public int getEmptyViewHeight(){
		return mEmptyViewHeight;
	}
	
	public void addListener(OnSystemWindowsListener listener){
		if(listener != null && !mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	public void removeListener(OnSystemWindowsListener listener){
		if(listener != null && mListeners.contains(listener)){
			mListeners.remove(listener);
		}
	}

	public void onUpdateTitleBarEmptyView(int emptyViewHeight) {
		mEmptyViewHeight = emptyViewHeight;
		// The height is stored on every API level, but listeners hear of it only from KitKat up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (OnSystemWindowsListener listener : mListeners) {
				listener.onUpdateTitleBarEmptyView(emptyViewHeight);
			}
		}
	}
	
	public interface OnSystemWindowsListener{
		void onUpdateTitleBarEmptyView(int emptyViewHeight);
	}
}
