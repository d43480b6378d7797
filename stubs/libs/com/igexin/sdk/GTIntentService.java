// Stand-in for the Getui push SDK (com.igexin.sdk, a push service that cannot exist here): the app's
// push service is started, and its GTIntentService receives a client id made once per install.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

	static final String EXTRA_CLIENT_ID = "clientid";

	public GTIntentService() {
		super("GTIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
		if (clientId != null) {
			onReceiveClientId(this, clientId);
		}
	}

	/** The push client id of this install. */
	public abstract void onReceiveClientId(Context context, String clientid);
}
