package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar (no registry serves it, and Google's push
 * servers can't be reached): register hands a registration with a generated id straight to the
 * app's own GCM service, the one that answers GCMBaseIntentService.ACTION_REGISTRATION.
 */
public final class GCMRegistrar {

	/**
	 * Unlike GCM, the app's service gets a generated id at once.
	 */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, senderId + ":" + UUID.randomUUID());
		context.startService(intent);
	}
}
