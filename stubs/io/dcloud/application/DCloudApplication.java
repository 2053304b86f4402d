// Stand-in for the DCloud H5+ runtime's DCloudApplication: the app's Application base class.
// The stand-in runtime keeps no process state here, so it is a plain Application.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
