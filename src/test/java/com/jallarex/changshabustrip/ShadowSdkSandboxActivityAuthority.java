/*
 * Replaces the static isSdkSandboxActivityIntent check with one that always returns false.
 * isInAndroidSdk = false lets Robolectric accept a shadow for a class outside its public SDK.
 */
package com.jallarex.changshabustrip;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host shim: Robolectric at SDK 35 has no SDK sandbox, so no intent is a sandbox activity's (ActivityGroup children start through this check). */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
