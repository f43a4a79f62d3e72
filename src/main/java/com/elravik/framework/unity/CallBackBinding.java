/*
 * Immutable pair of a Unity game object name and the method name to call on it; only code in this
 * package can create one, through the package-private constructor.
 */
package com.elravik.framework.unity;

public class CallBackBinding {
    static {
        com.edog.ELibrary.getLibrary().i1("MjU4");
    }

    private String mGameObjectName;
    private String mFunctionName;

    CallBackBinding(String gameObjectName, String callBackName) {
        this.mGameObjectName = gameObjectName;
        this.mFunctionName = callBackName;
    }

    public String getGameObjectName() {
        return mGameObjectName;
    }

    public String getFunctionName() {
        return mFunctionName;
    }
}
