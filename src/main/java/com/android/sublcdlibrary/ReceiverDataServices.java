/*
 * Background service that watches kernel uevents matching AK_SPI_RX. When an event's AK_SPI_RX
 * value is READY, it reads the SPI node and hands the raw text to a static callback. That callback
 * is shared with BaseSubLcd through setOnSubCallback and removeCallback, so one setting applies
 * everywhere. Observation starts in onCreate and stops in onDestroy, and binding returns a
 * LocalBinder that exposes the running service.
 */
package com.android.sublcdlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.UEventObserver;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class ReceiverDataServices extends Service  {
	private static final String TAG = ReceiverDataServices.class.getName();
	private final IBinder mBinder = new LocalBinder();
	private static OnSubCallback call;
	private UEventObserver mEvent;

	public class LocalBinder extends Binder {
		ReceiverDataServices getService() {
			return ReceiverDataServices.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	public static void setOnSubCallback(OnSubCallback c) {
		call = c;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mEvent = new UEventObserver(){
			@Override
			public void onUEvent(UEvent event) {
				Log.e(TAG, "onUEvent mEvent");
				String state = event.get(SubLcdConstant.EVENT_PATH);
				Log.e(TAG, "onUEvent state = " + state);
				// Only the READY value triggers a read; other matching events are just logged.
				if("READY".equals(state)){
					if(call!=null){
						call.onRecive(doReadDataFromSubLCD());
					}
				}			
			}
		};
		mEvent.startObserving(SubLcdConstant.EVENT_PATH);
	}
	@Override
	public void onDestroy() {
		mEvent.stopObserving();
		super.onDestroy();
	}
	public static void startCallback() {

	}
	public static void removeCallback() {
		call = null;
	}
	/**
	 * Unlike BaseSubLcd's reader, this passes through the whole first chunk of up to 1024 bytes,
	 * header bytes included, decoded with the default charset. It returns "" on no data or on
	 * error.
	 */
	private synchronized String doReadDataFromSubLCD() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(SubLcdConstant.SPI_PATH);

			byte[] buffer = new byte[1024];
			int len = -1;
			StringBuilder sb = new StringBuilder();
			if ((len = fis.read(buffer)) > 0) {
				sb.append(new String(buffer, 0, len));
			} else {
				Log.d(TAG, "doReadDataFromSubLCD len = " + len);
			}
			Log.d(TAG, "doReadDataFromSubLCD sb = " + sb.toString());
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
}
