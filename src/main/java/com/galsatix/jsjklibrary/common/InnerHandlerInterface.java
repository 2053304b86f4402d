/*
 * Single-method contract for code that acts on a Message passed to it.
 */
package com.galsatix.jsjklibrary.common;

import android.os.Message;

public interface InnerHandlerInterface {
	/**
	 * 此方法完成界面dialog和页面布局的显示、隐藏，界面数据的设置，加载，刷新等操作
	 * 
	 * @param msg
	 *            message
	 */
	public void innerHandlerDo(final Message msg);
}
