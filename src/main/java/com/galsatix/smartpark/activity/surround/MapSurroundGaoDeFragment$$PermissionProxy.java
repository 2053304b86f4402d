/*
 * Passes permission results to the map fragment by request code. A grant for code 1 or 3 calls the
 * matching success method, and a denial calls the matching failure method. Other codes do nothing,
 * and rationale handling is left empty.
 */
package com.galsatix.smartpark.activity.surround;

import com.zhy.m.permission.PermissionProxy;

public class MapSurroundGaoDeFragment$$PermissionProxy implements PermissionProxy<MapSurroundGaoDeFragment> {
	public MapSurroundGaoDeFragment$$PermissionProxy() {
	}

	@Override
	public void grant(MapSurroundGaoDeFragment target, int requestCode) {
		switch(requestCode) {
		case 1:
			target.requestLocationSuccess();
			break;
		case 3:
			target.requestAccessLocationSuccess();
		}

	}

	@Override
	public void rationale(MapSurroundGaoDeFragment target, int requestCode) {
	}

	@Override
	public void denied(MapSurroundGaoDeFragment target, int requestCode) {
		switch(requestCode) {
		case 1:
			target.requestLocationFailed();
			break;
		case 3:
			target.requestAccessLocationFailed();
		}

	}

	@Override
	public boolean needShowRationale(int requestCode) {
		return false;
	}
}
