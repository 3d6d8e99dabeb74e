/*
 * Replaces Robolectric's TabHost and TabSpec shadows with ones that declare no @Implementation, so
 * every call runs the framework code.
 */
package com.jallarex.changshabustrip;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shim: Robolectric's own TabHost shadow stacks the tab indicators on the host and never switches the content; this one lets TabHost and its TabSpec run as they are. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
