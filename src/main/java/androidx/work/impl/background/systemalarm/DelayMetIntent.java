package androidx.work.impl.background.systemalarm;

import android.content.Context;
import android.content.Intent;

/**
 * The app's way in to CommandHandler's intent builder, which is visible only inside this package.
 */
public final class DelayMetIntent {

	/**
	 * The intent that tells SystemAlarmService the delay of the given work has passed.
	 */
	public static Intent create(Context context, String workSpecId) {
		// This class sits in this package only to reach that method; moving it breaks the call.
		return CommandHandler.createDelayMetIntent(context, workSpecId);
	}
}
