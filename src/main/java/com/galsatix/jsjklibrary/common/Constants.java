/*
 * Result codes that request callbacks put in Message.what, plus one mutable static string.
 */
package com.galsatix.jsjklibrary.common;

public class Constants {

	public static final int OK = 0;
	public static final int ERR = -1;
	
	/**云镜账户使用jjid 或者 完整的username**/
	public static String CLOUD_JID;
}
