package com.galsatix.qjtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side of Fresco under Robolectric: Fresco's native libraries (libimagepipeline.so...) are
 * built for Android and can't load in this JVM, so the pipeline runs in its own no-native mode
 * (Java-heap memory chunks, platform decoding), as Fresco does when native code is disabled.
 * Listed in robolectric.properties.
 */
@Implements(className = "com.facebook.imagepipeline.core.ImagePipelineExperiments", isInAndroidSdk = false)
public class ShadowImagePipelineExperiments {

    /**
     * Always true, so Fresco never tries to load its native libraries in this JVM.
     */
    @Implementation
    protected boolean isNativeCodeDisabled() {
        return true;
    }
}
