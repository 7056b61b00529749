/*
 * A started service that posts one EvmeLixEvent on the default EventBus and stops itself; binding
 * is not supported.
 */
package com.weltenix.screenon.evmelix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.evmelix.EvmeLixEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by MainTileService.onStartListening. Reaching onStartCommand proves the system still
 * lets the app start; the EvmeLixEvent cancels the pending EvmeLixActivity launch.
 */
public class DozeCheckService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		EventBus.getDefault().post(new EvmeLixEvent());
		stopSelf(startId);
		// Not sticky, so the system does not recreate the service after killing it, and each start
		// posts exactly one event.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
