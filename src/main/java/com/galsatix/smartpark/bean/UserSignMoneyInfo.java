/*
 * Carries a single makeMoneyCount string, which stays null until set and is never parsed.
 */
package com.galsatix.smartpark.bean;

public class UserSignMoneyInfo {
    private String makeMoneyCount;

    public String getMakeMoneyCount() {
        return makeMoneyCount;
    }

    public void setMakeMoneyCount(String makeMoneyCount) {
        this.makeMoneyCount = makeMoneyCount;
    }

}
