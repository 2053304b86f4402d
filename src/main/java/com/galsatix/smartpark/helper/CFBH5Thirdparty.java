/*
 * One-method callback contract that receives a result as a string.
 */
package com.galsatix.smartpark.helper;

public interface CFBH5Thirdparty {
	public void callback(String jsonObject);
}
