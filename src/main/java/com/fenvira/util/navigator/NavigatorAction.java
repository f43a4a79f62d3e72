package com.fenvira.util.navigator;

/**
 * A navigation asked for by a page, read with Gson, e.g. {"param":"<url>"}.
 */
public class NavigatorAction {
    private String param;

    public String getParam() {
        return param;
    }
}
