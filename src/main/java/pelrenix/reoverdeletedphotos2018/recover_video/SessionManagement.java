/*
 * Stores a chosen directory path, and a flag saying whether one has been chosen, in the private
 * "myPrefs" preferences file, through one editor created with the instance.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManagement {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    public SessionManagement(Context context){
        prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }




    public String getPath(){
        // Returns the literal "d_path" until a path is saved, so callers check isChecked first.
        return prefs.getString("d_path","d_path");
    }




    public boolean isChecked(){
        return prefs.getBoolean("isChecked", false);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before the method
     * returns.
     */
    public void setChecked(boolean isChecked){
        editor.putBoolean("isChecked", isChecked);
        editor.commit();
    }

    public void setPath(String Path){
        editor.putString("d_path", Path);
        editor.commit();
    }




}
