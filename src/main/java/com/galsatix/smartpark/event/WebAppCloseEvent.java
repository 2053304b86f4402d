/*
 * One boolean, fixed by the constructor and returned unchanged by getCloseWebApp; no setter
 * exists.
 */
package com.galsatix.smartpark.event;

public class WebAppCloseEvent {
    private boolean isCloseWebApp;

    public WebAppCloseEvent(boolean isCloseWebApp) {
        this.isCloseWebApp = isCloseWebApp;
    }

    public boolean getCloseWebApp() {
        return isCloseWebApp;
    }

}
