/*
 * Shadows Activity so that getParent returns the real activity's private mParent field, read by
 * reflection, instead of the value Robolectric's shadow keeps.
 */
package com.jallarex.changshabustrip;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host shim: an ActivityGroup's child gets the group as its real parent (Robolectric's own shadow keeps a separate one). */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
	/**
	 * Robolectric injects the shadowed Activity here.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
