package com.galsatix.smartpark.activity.surround;

import com.zhy.m.permission.PermissionProxy;

/**
 * Only request code 1 is routed: grant and denied ignore every other code, and no rationale is
 * ever shown before asking.
 */
public class MapSurroundFragment$$PermissionProxy implements PermissionProxy<MapSurroundFragment> {

    @Override
    public void grant(MapSurroundFragment target, int requestCode) {
        if (requestCode == 1)
            target.requestLocationSuccess();
    }

    @Override
    public void denied(MapSurroundFragment target, int requestCode) {
        if (requestCode == 1)
            target.requestLocationFailed();
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(MapSurroundFragment target, int requestCode) {

    }
}
