/*
 * Contract for a push plugin: start or stop push, set or delete an alias and tags, and report the
 * SDK and plugin versions.
 */
package com.elravik.framework;

import java.util.ArrayList;

public interface InterfacePush {
    void startPush();

    void closePush();

    void setAlias(String alias);

    void delAlias(String alias);

    void setTags(ArrayList<String> tags);

    void delTags(ArrayList<String> tags);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
