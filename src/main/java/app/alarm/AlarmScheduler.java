/*
 * Schedules and cancels exact wake-up alarms keyed by a work spec id, keeping the work spec id to
 * alarm request code mapping in the WorkDatabase's SystemIdInfo table. setAlarm reuses a stored
 * code or allocates a new one and stores it. cancelAlarm looks the code up, cancels through
 * cancelAlarmById and deletes the row. Android matches PendingIntents by request code plus intent,
 * so setting and cancelling must both pass the same alarm id and the same DelayMetIntent for a
 * work spec.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;

import androidx.work.impl.utils.IdGenerator;

import androidx.work.Logger;

import androidx.work.impl.WorkManagerImpl;

public final class AlarmScheduler {
	public final static String TAG = Logger.tagWithPrefix("Alarms");

	/**
	 * Touches only the AlarmManager, never the database. If no matching alarm was ever scheduled,
	 * the lookup yields null and nothing happens.
	 */
	public static void cancelAlarmById(Context context, String workSpecId, int alarmId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE: only look up an already scheduled alarm, null if there is none
		PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, androidx.work.impl.background.systemalarm.DelayMetIntent.create(context, workSpecId), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		// getSystemService can return null, so both checks guard the cancel call.
		if (pendingIntent != null && alarmManager != null) {
			Logger.get().debug(TAG, String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, alarmId));
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Does nothing when no SystemIdInfo row exists. The alarm is cancelled before the row is
	 * removed, because the row holds the only record of the request code needed for the cancel.
	 */
	public static void cancelAlarm(Context context, WorkManagerImpl workManager, String workSpecId) {
		WorkDatabase workDatabase = workManager.getWorkDatabase();
		SystemIdInfoDao systemIdInfoDao = workDatabase.systemIdInfoDao();
		SystemIdInfo systemIdInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);
		if (systemIdInfo != null) {
			cancelAlarmById(context, workSpecId, systemIdInfo.systemId);
			Logger.get().debug(TAG, String.format("Removing SystemIdInfo for workSpecId (%s)", workSpecId));
			systemIdInfoDao.removeSystemIdInfo(workSpecId);
		}

	}

	/**
	 * triggerAt is wall-clock epoch milliseconds, because the alarm uses RTC_WAKEUP. A work spec
	 * that already has an id keeps it. Otherwise a new id is allocated and stored first.
	 */
	public static void setAlarm(Context context, WorkManagerImpl workManager, String workSpecId, long triggerAt) {
		WorkDatabase workDatabase = workManager.getWorkDatabase();
		SystemIdInfoDao systemIdInfoDao = workDatabase.systemIdInfoDao();
		SystemIdInfo systemIdInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);
		if (systemIdInfo != null) {
			int alarmId = systemIdInfo.systemId;
			// Clears any alarm already pending for this id before it is rescheduled.
			cancelAlarmById(context, workSpecId, alarmId);
			alarmId = systemIdInfo.systemId;
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
			// extras. FLAG_IMMUTABLE stops the receiver from altering it.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, androidx.work.impl.background.systemalarm.DelayMetIntent.create(context, workSpecId), flags);
			if (alarmManager != null) {
				// setExact with RTC_WAKEUP wakes the device at triggerAt instead of waiting for it
				// to be awake.
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			}
		}
		else {
			// The id is inserted before scheduling, so a later cancelAlarm can find the request
			// code.
			int alarmId = new IdGenerator(workDatabase).nextAlarmManagerId();
			systemIdInfoDao.insertSystemIdInfo(new SystemIdInfo(workSpecId, alarmId));
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, androidx.work.impl.background.systemalarm.DelayMetIntent.create(context, workSpecId), flags);
			if (alarmManager != null) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			}
		}

	}

}
