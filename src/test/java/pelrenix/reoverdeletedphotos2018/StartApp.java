/*
 * Looks up the requested class among the launcher activities of the app's package and builds it
 * with that same launcher intent plus FLAG_ACTIVITY_NEW_TASK through Robolectric's setup(). It
 * then prints a heading followed by the visible non-empty texts of its view tree.
 */
package pelrenix.reoverdeletedphotos2018;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Starts the app the way a phone's launcher does, under Robolectric, and prints what the screen
 * shows. Not a test: run it by name (see README).
 * -Dactivity: a launcher activity (default: the image MainActivity); -Dstorage: external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "pelrenix.reoverdeletedphotos2018.recovery_image.MainActivity");
        // An absent or empty property keeps Robolectric's default external storage, and a relative
        // path is resolved against the working directory. It is set before the activity is built,
        // so the screen already reads it in its first lifecycle calls.
        String storage = System.getProperty("storage");
        if (storage != null && !storage.isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            // Only an exact, fully qualified match counts; a short name or a non-launcher class
            // falls through to the exception below.
            if (info.activityInfo.name.equals(name)) {
                launch.setClassName(info.activityInfo.packageName, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
                System.out.println("== " + name + " ==");
                print(activity.getWindow().getDecorView());
                return;
            }
        }
        throw new IllegalArgumentException(name + " is not a launcher activity");
    }

    /**
     * Walks the tree depth first and prints a view's text before its children's. A view that is
     * not VISIBLE is skipped with all its descendants, so nothing inside a hidden layout is
     * printed, even where its own children are visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
