/*
 * A Robolectric shadow for the hidden SdkSandboxActivityAuthority whose static
 * isSdkSandboxActivityIntent answers false for every context and intent without consulting the
 * package manager.
 */
package es.fenvonex.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager lacks getSdkSandboxPackageName, which the real check needs when a
 * TabHost starts its content activities; no intent of this app is an SDK sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
