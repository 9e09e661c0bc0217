/*
 * Shadow for Android 34 and up that drops one leading '@' from a resource name before the usual
 * Robolectric identifier lookup, so names like "@drawable/x" resolve as on a device.
 */
package com.drabevan.android;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/** The host's part: Android's getIdentifier skips a leading '@' in "@drawable/name"; Robolectric's does not. */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAtResourceNames extends ShadowArscAssetManager14 {
    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        // Only one leading '@' is removed; names without one pass through unchanged.
        String plain = name.startsWith("@") ? name.substring(1) : name;
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, plain, defType, defPackage);
    }
}
