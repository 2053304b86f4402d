package io.dcloud;

import com.galsatix.smartpark.R;

/**
 * DCloud 5+ SDK约定由集成的工程提供本类，把SDK要用的资源id告诉SDK。
 */
public class RInformation {

    /**
     * WebApp加载完成前显示的启动图
     */
    public static int DRAWABLE_SPLASH = R.drawable.splash;
}
