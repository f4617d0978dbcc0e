/*
 * Results of a plugin's special method, which the facades reach by reflection, delivered with a
 * result map.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public interface SpecialMethodListener {
	void onCallSuccess(CallbackStatus status, Map<String, Object> result);

	void onCallFailed(CallbackStatus status, Map<String, Object> result);
}
