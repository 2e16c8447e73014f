/*
 * Keeps a first-launch flag in a private preferences file, which reads as true until
 * setFirstTimeLaunch(false) has been committed.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	private static final String PREF_NAME = "androidhive-welcome";

	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

	public PrefManager(Context context) {
		this.context = context;
		pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * commit writes to disk synchronously on the calling thread.
	 */
	public void setFirstTimeLaunch(boolean isFirstTime) {
		editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
		editor.commit();
	}

	public boolean isFirstTimeLaunch() {
		return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
	}
}
