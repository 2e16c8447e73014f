/*
 * Stores one flag, whether the app is launching for the first time, in a private
 * shared-preferences file. The flag reads true until setFirstTimeLaunch(false) has been stored.
 */
package pelrenix.reoverdeletedphotos2018.recovery_image;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences prefs;

    SharedPreferences.Editor editor;
    Context context;
    int mode = Context.MODE_PRIVATE;

    // Shared pref file name
    private static final String PREF_NAME = "androidhive-welcome";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // Constructor
    public PrefManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the new value is saved before the method returns.
        editor.commit();
    }

}
