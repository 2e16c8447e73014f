/*
 * Checks that the app's launcher entries are exactly the six expected screens: it asks the package
 * manager for MAIN/LAUNCHER activities in the app's own package, starts each through Robolectric's
 * setup() and compares its action bar title with the expected one.
 */
package pelrenix.reoverdeletedphotos2018;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void eachLauncherEntryStartsItsScreen() throws Exception {
        // Keys are class names from their first ".recove" on, which keeps the three modules'
        // MainActivity and SettingsActivity entries apart.
        Map<String, String> titles = new HashMap<>();
        titles.put(".recovery_image.MainActivity", "Recover Images");
        titles.put(".recover_video.MainActivity", "Recover Video");
        titles.put(".recover_audio.MainActivity", "Recover Audio");
        titles.put(".recovery_image.SettingsActivity", "Settings");
        titles.put(".recover_video.SettingsActivity", "Settings");
        titles.put(".recover_audio.SettingsActivity", "Settings");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The count check catches entries added or dropped, since the loop alone would still pass
        // with fewer.
        assertEquals(titles.size(), entries.size());
        for (ResolveInfo entry : entries) {
            String name = entry.activityInfo.name;
            AppCompatActivity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(AppCompatActivity.class)).setup().get();
            // For ...recovery_image.MainActivity the key is ".recovery_image.MainActivity",
            // because the package part holds no ".recove"; an unknown key yields null and fails
            // with the class name as message.
            assertEquals(name, titles.get(name.substring(name.indexOf(".recove"))), screen.getSupportActionBar().getTitle());
        }
    }
}
