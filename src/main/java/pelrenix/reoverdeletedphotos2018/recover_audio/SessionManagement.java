/*
 * Stores in a private preferences file whether a custom restore folder has been chosen and the
 * path of that folder.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManagement {

    SharedPreferences preferences;
    /**
     * A single editor is kept and reused for every write.
     */
    SharedPreferences.Editor editor;

    public SessionManagement(Context context) {
        preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getPath() {
        // Returns the literal "d_path" when nothing was saved, so callers check isChecked first.
        return preferences.getString("d_path", "d_path");
    }


    public boolean isChecked() {
        return preferences.getBoolean("isChecked", false);
    }

    public void setChecked(boolean ischecked) {
        editor.putBoolean("isChecked", ischecked);
        // commit writes synchronously, so a new SessionManagement created right after this call
        // reads the new value.
        editor.commit();
    }

    public void setPath(String name) {
        editor.putString("d_path", name);
        editor.commit();
    }
}
