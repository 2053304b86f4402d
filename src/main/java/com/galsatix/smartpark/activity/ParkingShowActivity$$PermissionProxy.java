/*
 * Routes MPermissions callbacks for ParkingShowActivity by request code. Code 1 calls
 * requestLocationSuccess when granted and requestLocationFailed when denied. needShowRationale
 * returns false for every code, and rationale does nothing.
 */
package com.galsatix.smartpark.activity;

import com.zhy.m.permission.PermissionProxy;

public class ParkingShowActivity$$PermissionProxy implements PermissionProxy<ParkingShowActivity>{

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            default:
                return false;
        }
    }

    @Override
    public void denied(ParkingShowActivity host, int requestCode) {
        switch (requestCode) {
            // Code 1 is REQUECT_CODE_LOCATION in the activity; any other code is ignored.
            case 1:
                host.requestLocationFailed();
            default:
                break;
        }
    }

    @Override
    public void grant(ParkingShowActivity host, int requestCode) {
        switch (requestCode) {
            case 1:
                host.requestLocationSuccess();
            default:
                break;
        }
    }

    @Override
    public void rationale(ParkingShowActivity host, int requestCode) {
        switch (requestCode) {
            default:
                break;
        }
    }
}
