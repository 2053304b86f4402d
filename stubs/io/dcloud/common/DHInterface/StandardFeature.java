// Stand-in for the DCloud H5+ runtime's StandardFeature: base class of a native feature plug-in.
// SDK.requestAllFeature creates each feature listed in assets/data/dcloud_properties.xml and
// calls onStart; JS then calls its public methods by name:
// plus.bridge.exec(featureName, methodName, [callbackId, ...]) runs
// methodName(IWebview, JSONArray) on the main thread.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {

    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }
}
