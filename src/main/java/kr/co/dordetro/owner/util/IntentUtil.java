/*
 * Returns an Intent string extra, or the given default when the extra is absent or null.
 */
package kr.co.dordetro.owner.util;

import android.content.Intent;

public class IntentUtil {
	
	public static String getStringExtra(Intent intent, String key, String defaultValue) {
		String val = intent.getStringExtra(key);
		if (val != null) {
			return val;
		} else {
			return defaultValue;
		}
	}

}
