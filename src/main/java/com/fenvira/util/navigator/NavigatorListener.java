/*
 * Implemented by an activity; NativeCall.navigate passes it parsed page actions on the UI thread.
 */
package com.fenvira.util.navigator;

public interface NavigatorListener {
    void handleNavigation(NavigatorAction action);
}
