/*
 * Routes permission results from the MPermissions library to HomepageOldFragment. Request code 0
 * calls requestLocationSuccess on a grant and requestLocationFailed on a denial, and any other
 * code is ignored. needShowRationale returns false for every code, so rationale is never called.
 */
package com.galsatix.smartpark.activityold.fragment;

import com.zhy.m.permission.PermissionProxy;

public class HomepageOldFragment$$PermissionProxy implements PermissionProxy<HomepageOldFragment> {
    @Override
    public void grant(HomepageOldFragment target, int requestCode) {
        switch (requestCode) {
            case 0:
                target.requestLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(HomepageOldFragment target, int requestCode) {
        switch (requestCode) {
            case 0:
                target.requestLocationFailed();
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(HomepageOldFragment target, int requestCode) {
    }
}
