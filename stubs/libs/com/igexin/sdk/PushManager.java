// Stand-in for the Getui push SDK (com.igexin.sdk, a push service that cannot exist here): the app's
// push service is started, and its GTIntentService receives a client id made once per install.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Starts the app's push service. */
	public void initialize(Context context, Class<?> userServiceClass) {
		context.startService(new Intent(context, userServiceClass));
	}

	/** Starts the app's GTIntentService with this install's client id. */
	public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
		Intent intent = new Intent(context, intentServiceClass);
		intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context));
		context.startService(intent);
	}

	/** The client id: 32 hex characters, made once and kept in the preferences "getui_stub". */
	private static String clientId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
		String id = sp.getString("clientid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", id).commit();
		}
		return id;
	}
}
