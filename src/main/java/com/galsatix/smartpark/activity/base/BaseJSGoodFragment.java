/*
 * Base fragment that stores the application object, cast to GlobalApplication, in mContext for
 * subclasses once initBaseData runs; getActivity() must be non-null at that point.
 */
package com.galsatix.smartpark.activity.base;

import android.os.Bundle;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.base.GlobalApplication;

public abstract class BaseJSGoodFragment extends BaseJSJKFragment {
    protected GlobalApplication mContext;

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        super.initBaseData(savedInstanceState);
        mContext = (GlobalApplication) getActivity().getApplicationContext();
    }
}
