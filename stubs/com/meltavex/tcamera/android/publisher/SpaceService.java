// Stand-in for the publisher's background service: started and stopped by the photo picker, it does no work.
package com.meltavex.tcamera.android.publisher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain stand-in of the publisher's background service that the picker keeps running while it is
 * open; it holds nothing and does no work of its own.
 */
public class SpaceService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
