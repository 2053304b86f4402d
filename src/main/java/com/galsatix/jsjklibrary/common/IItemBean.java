package com.galsatix.jsjklibrary.common;

/**
 * 描述：用于界面的Item显示
 */

public interface IItemBean {

    /**
     * 根据viewType获取ViewProvider类文件的完整名称
     *
     * @param viewType
     * @return
     */
    String getViewProviderClass(int viewType);
}
