/*
 * Stores app settings, account fields and a session id as typed values in one preferences file.
 * Each getter supplies its own default when the key is missing. Most setters commit at once;
 * putList uses apply, and persistSid commits together with its timestamp.
 */
package app.backup2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Thin wrapper over the private "CalvaZaApp" preferences. One editor is shared by all setters,
 * so pending puts from one call go out with the next commit.
 */
public final class AppPreferences {

	public final SharedPreferences data;
	public final SharedPreferences.Editor editor;

	public AppPreferences(Context context) {
		data = context.getSharedPreferences("CalvaZaApp", Context.MODE_PRIVATE);

		editor = data.edit();
	}

	public SharedPreferences getData() {
		return data;
	}

	public void setAppVersion(int UPLOAD_VERSION_CODE) {
		editor.putInt("app_version", UPLOAD_VERSION_CODE);
		editor.commit();
	}

	public int getAppVersion() {
		return data.getInt("app_version", 0);
	}

	public void setLastSorting(int LAST_SORTING) {
		editor.putInt("last_sorting", LAST_SORTING);
		editor.commit();
	}

	public int getLastSorting() {
		return data.getInt("last_sorting", 1);
	}

	public void setNavigationVoiceEnabled(boolean NAVIGATION_VOICE_ENABLED) {
		editor.putBoolean("NAVIGATION_VOICE_ENABLED", NAVIGATION_VOICE_ENABLED);
		editor.commit();
	}

	public boolean isNavigationVoiceEnabled() {
		return data.getBoolean("NAVIGATION_VOICE_ENABLED", true);
	}

	public void setAppStartedNum(int APP_STARTED_NUM) {
		editor.putInt("APP_STARTED_NUM", APP_STARTED_NUM);
		editor.commit();
	}

	public int getAppStartedNum() {
		return data.getInt("APP_STARTED_NUM", 0);
	}

	public void enableKmMode() {
		editor.putBoolean("distanceMetric",
				true);
		editor.commit();
	}

	public void disableKmMode() {
		editor.putBoolean("distanceMetric",
				false);
		editor.commit();
	}

	public boolean isKmModeOn() {
		return data.getBoolean(
				"distanceMetric", true);
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	/**
	 * Joins the items with a three-character separator into one string. An item that contains that
	 * separator would read back as several items, and an empty list is stored as "".
	 */
	public void putList(String key, ArrayList<String> stringList) {
		String[] myStringList = stringList.toArray(new String[stringList
				.size()]);
		// apply writes asynchronously, unlike the commit calls in the other setters.
		editor.putString(
				key,
				TextUtils.join("\u201a\u2017\u201a",
						myStringList)).apply();
	}

	public ArrayList<String> getList(String key) {
		// A missing key reads as "", and TextUtils.split returns an empty array for "", so the
		// result is an empty list.
		String[] myList = TextUtils.split(
				data.getString(key, ""),
				"\u201a\u2017\u201a");
		return new ArrayList<String>(Arrays.asList(myList));
	}

	public void setUserPremium(int premium) {
		editor.putInt("USER_PREMIUM", premium);
		editor.commit();
	}

	public int getUserPremium() {
		return data.getInt("USER_PREMIUM", 0);
	}

	/**
	 * "unlimited" (in any case) is stored as -1 and "" as 0; any other text must parse as an int,
	 * or Integer.parseInt throws NumberFormatException.
	 */
	public void setUserPremiumExpDate(String premiumExpDate) {
		if (premiumExpDate.equalsIgnoreCase("unlimited")) {
			premiumExpDate = "-1";
		} else if (premiumExpDate.isEmpty()) {
			premiumExpDate = "0";
		}
		setUserPremiumExpDate(Integer.parseInt(premiumExpDate));
	}

	public void setUserPremiumExpDate(int premiumExpDate) {
		editor.putInt("USER_PREMIUM_EXP_DATE", premiumExpDate);
		editor.commit();
	}

	public int getUserPremiumExpDate() {
		return data.getInt("USER_PREMIUM_EXP_DATE", 0);
	}

	public void setUserName(String userName) {
		editor.putString("USER_NAME", userName);
		editor.commit();
	}

	public String getUserName() {
		return data.getString("USER_NAME", "");
	}

	public void setUserPassword(String userPassword) {
		editor.putString("USER_PASSWORD", userPassword);
		editor.commit();
	}

	public String getUserPassword() {
		return data.getString("USER_PASSWORD", "");
	}

	public void setRouteMode(int _routeMode) {
		editor.putInt("routeMode", _routeMode);
		editor.commit();
	}

	public void setSpeechSpeed(int _speed) {
		editor.putInt("TTS_SPEECH_SPEED", _speed);
		editor.commit();
	}

	public int getRouteMode() {
		return data.getInt("routeMode", 1);
	}

	public int getSpeechSpeed() {
		return data.getInt("TTS_SPEECH_SPEED", 2);
	}

	public void setUserLoggedIn(int _logged) {
		editor.putInt("USER_LOGGED_IN", _logged);
		editor.commit();
	}

	public int getUserLoggedIn() {
		return data.getInt("USER_LOGGED_IN", 0);
	}

	public void setRatingPopupShowed(boolean _isShowed) {
		editor.putBoolean("RATING_POPUP_SHOWED", _isShowed);
		editor.commit();
	}

	public boolean isRatingPopupShowed() {
		return data.getBoolean("RATING_POPUP_SHOWED", false);
	}
	
	/**
	 * No commit here: the put stays pending in the shared editor until persistSidTime commits it
	 * along with the time.
	 */
	public void persistSid(String sid)	{
		editor.putString("SID_ID", sid);
		persistSidTime();
	}
	
	public void persistSidTime()	{
		editor.putString("SID_TIME", String.valueOf(System.currentTimeMillis()));
		editor.commit();
	}
	
	/**
	 * Returns the sid only while the stored time is less than 60*60*1000 = 3,600,000 ms old. For
	 * example, saved at T it is returned at T+3,599,999 but not at T+3,600,000. A missing time
	 * gives "".
	 */
	public String getPersistSid()	{
		String SidTime = data.getString("SID_TIME", "");
		if (!SidTime.equals(""))
			if (System.currentTimeMillis() - Long.parseLong(SidTime) < 60 * 60 * 1000)
				return data.getString("SID_ID", "");
		return "";
	}
}
