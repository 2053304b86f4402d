/*
 * Robolectric shadow for Fresco's SoLoader.init. It first points the application's
 * nativeLibraryDir at the absolute path of target/native-libs, then runs SoLoader's own init with
 * the same context and flags.
 */
package com.galsatix.qjtc;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host side of Fresco under Robolectric: a device sets ApplicationInfo.nativeLibraryDir, which
 * SoLoader reads; Robolectric leaves it null. Listed in robolectric.properties.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        context.getApplicationInfo().nativeLibraryDir = new File("target/native-libs").getAbsolutePath();
        reflector(SoLoaderReflector.class).init(context, flags);
    }

    @ForType(className = "com.facebook.soloader.SoLoader")
    interface SoLoaderReflector {
        @Static
        @Direct
        void init(Context context, int flags);
    }
}
