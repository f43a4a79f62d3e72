// Stand-in for the JPush SDK's alias/tags answer (the push service is not part of this build).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
