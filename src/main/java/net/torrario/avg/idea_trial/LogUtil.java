/*
 * Sends each non-null message to the Android verbose log under one fixed tag.
 */
package net.torrario.avg.idea_trial;

import android.util.Log;

public class LogUtil {
	public static final void log(final String msg) {
		if(msg != null){
			Log.v("avg.idea", msg);
		}
	}
}
