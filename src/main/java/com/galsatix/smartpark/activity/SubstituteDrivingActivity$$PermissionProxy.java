/*
 * Routes location permission results for SubstituteDrivingActivity by request code. For code 1, a
 * grant calls requestLocationSuccess and a denial calls requestLocationFailed. No rationale is
 * asked for, and any other code is ignored.
 */
package com.galsatix.smartpark.activity;

import com.zhy.m.permission.PermissionProxy;

public class SubstituteDrivingActivity$$PermissionProxy implements PermissionProxy<SubstituteDrivingActivity> {
    @Override
    public void grant(SubstituteDrivingActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(SubstituteDrivingActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestLocationFailed();
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Both paths return false, so no rationale is requested for any request code.
        switch (requestCode) {
            case 1:
                return false;
        }
        return false;
    }

    @Override
    public void rationale(SubstituteDrivingActivity target, int requestCode) {
        // The switch has no cases, so a rationale call has no effect on the activity.
        switch (requestCode) {
        }
    }
}
