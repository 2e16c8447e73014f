/*
 * Keeps two settings in the private "myPrefs" preferences file: whether a custom restore folder is
 * chosen, and that folder's path.
 */
package pelrenix.reoverdeletedphotos2018.recovery_image;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManagement {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "myPrefs";

    // All Shared Preferences Keys
    private static final String KEY_IS_CHECKED = "isChecked";
    private static final String KEY_D_PATH = "d_path";

    // Constructor
    public SessionManagement(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getPath(){
        // return path
        return pref.getString(KEY_D_PATH, KEY_D_PATH);
    }

    public boolean isChecked(){
        return pref.getBoolean(KEY_IS_CHECKED, false);
    }

    public void setChecked(boolean isChecked) {
        editor.putBoolean(KEY_IS_CHECKED, isChecked);
        // commit writes synchronously on the calling thread, so a fresh instance reads the new
        // value at once.
        editor.commit();
    }

    public void setPath(String string) {
        editor.putString(KEY_D_PATH, string);
        editor.commit();
    }
}
