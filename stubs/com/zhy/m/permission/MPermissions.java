// Stand-in for MPermissions: asks Android for the permissions not yet granted (through the
// activity or support fragment, so the result returns to the caller's onRequestPermissionsResult),
// and hands results to the committed <Class>$$PermissionProxy of the host, found by reflection.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MPermissions {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            proxyOf(activity).grant(activity, requestCode);
        } else if (!showRationale(activity, activity, requestCode, missing)) {
            ActivityCompat.requestPermissions(activity, missing, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        String[] missing = missing(fragment.getActivity(), permissions);
        if (missing.length == 0) {
            proxyOf(fragment).grant(fragment, requestCode);
        } else if (!showRationale(fragment, fragment.getActivity(), requestCode, missing)) {
            fragment.requestPermissions(missing, requestCode);
        }
    }

    /**
     * Grant only when every asked permission was granted; an empty result (request cancelled)
     * counts as denied.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            proxyOf(target).grant(target, requestCode);
        } else {
            proxyOf(target).denied(target, requestCode);
        }
    }

    private static String[] missing(Context context, String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * When the proxy wants a rationale for this code and Android says one should be shown, the
     * proxy's rationale method runs instead of the request.
     */
    private static boolean showRationale(Object target, Activity activity, int requestCode, String[] permissions) {
        PermissionProxy<Object> proxy = proxyOf(target);
        if (!proxy.needShowRationale(requestCode)) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                proxy.rationale(target, requestCode);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxyOf(Object target) {
        String name = target.getClass().getName() + "$$PermissionProxy";
        try {
            Class<?> proxyClass = Class.forName(name, true, target.getClass().getClassLoader());
            return (PermissionProxy<Object>) proxyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot load " + name, e);
        }
    }
}
