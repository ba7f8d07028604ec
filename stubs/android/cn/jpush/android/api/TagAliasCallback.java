// Stand-in for the JPush client SDK (not served): told the result of setAlias (0 is success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
