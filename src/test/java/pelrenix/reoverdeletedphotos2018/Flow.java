package pelrenix.reoverdeletedphotos2018;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: files on a temporary external storage, starting screens as the app starts them,
 * and reading and tapping what they show. Background tasks run in line, their results on idle().
 */
public final class Flow {
    public static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
    public static final byte[] PNG = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0};

    private Flow() {
    }

    /** Makes root the external storage and runs AsyncTasks on the calling thread. */
    public static File storage(File root) {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return root;
    }

    /** Writes content to root/path, making its folders. */
    public static File file(File root, String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that from last asked for, with its intent. */
    public static ActivityController<? extends Activity> next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Starts a scan that is still running when the main screen pauses and resumes (as an ad shown
     * over it does): the screen keeps showing the scan's progress, then its result.
     */
    public static void resumeDuringScan(Class<? extends Activity> main) {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(main).setup();
        click(screen.get(), R.id.scan_button);
        screen.pause().resume();
        assertTrue(shown(screen.get(), R.id.loader_layout));
        assertTrue(shown(screen.get(), R.id.number_text));
        background.forEach(Runnable::run);
        idle();
        assertTrue(shown(screen.get(), R.id.show_button));
    }

    /** Taps scan on a module's main screen and returns the screen. */
    public static <T extends Activity> T scan(Class<T> main) {
        T screen = start(main);
        click(screen, R.id.scan_button);
        return screen;
    }

    /** Scans, taps the results button and returns the folder list that opens. */
    public static <T extends Activity> ActivityController<T> list(Class<? extends Activity> main) throws ClassNotFoundException {
        return show(scan(main));
    }

    /** Taps the results button of a scanned main screen and returns the folder list that opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> show(Activity main) throws ClassNotFoundException {
        click(main, R.id.show_button);
        return (ActivityController<T>) next(main);
    }

    /** Taps a folder's tile in the list and returns the folder screen that opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T folder(Activity list, int tile) throws ClassNotFoundException {
        tiles(list).get(tile).findViewById(R.id.image).performClick();
        return (T) next(list).get();
    }

    /**
     * On a folder screen that has just restored the files one and two of its list paths, ticks the
     * later of their rows (tapping its view tap) and deletes it: that file alone leaves the disk
     * and the screen, and no row is left ticked.
     */
    public static void deleteAfterRestore(Activity folder, List<String> paths, String one, String two, int tap) {
        List<String> kept = new ArrayList<>(paths);
        int at = Math.max(paths.indexOf(one), paths.indexOf(two));
        String gone = kept.remove(at);
        tiles(folder).get(at).findViewById(tap).performClick();
        click(folder, R.id.delete_btn);
        assertEquals("1 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(gone).exists());
        for (String path : kept) {
            assertTrue(path, new File(path).exists());
        }
        List<View> rows = tiles(folder);
        assertEquals(kept.size(), rows.size());
        for (View row : rows) {
            assertEquals(View.GONE, row.findViewById(R.id.check_img).getVisibility());
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lays the grid out and returns its tiles in adapter order. */
    public static List<View> tiles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            tiles.add(grid.findViewHolderForAdapterPosition(i).itemView);
        }
        return tiles;
    }
    /** With external storage that cannot be listed, the restore folder picker opens with no folder. */
    public static void pickWithoutStorage(Class<? extends Activity> settings) {
        storage(new File(Environment.getExternalStorageDirectory(), "missing"));
        click(start(settings), R.id.directory_layout);
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount());
    }

    /**
     * On a settings screen whose restore folder shows defaultDir under external storage: browses
     * into a folder gone since it was listed (no folder shown) and back, into folder and back, creates "sample" twice, cancels, then confirms the start folder.
     * Returns that folder's path.
     */
    public static String pickStorageRoot(Activity settings, String defaultDir, String folder) {
        String start = Environment.getExternalStorageDirectory().toString();
        assertEquals(start + defaultDir, text(settings, R.id.directory_path));
        new File(start, "gone").mkdir();
        click(settings, R.id.directory_layout);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView folders = picker.findViewById(R.id.list);
        assertEquals(start, text(picker.findViewById(R.id.path_text)));
        new File(start, "gone").delete();
        shadowOf(folders).performItemClick(((ArrayAdapter<String>) folders.getAdapter()).getPosition("gone"));
        assertEquals(0, folders.getCount());
        picker.findViewById(R.id.back).performClick();
        shadowOf(folders).performItemClick(((ArrayAdapter<String>) folders.getAdapter()).getPosition(folder));
        assertEquals(start + "/" + folder + "/", text(picker.findViewById(R.id.path_text)));
        picker.findViewById(R.id.back).performClick();
        picker.findViewById(R.id.back).performClick();
        assertEquals(start, text(picker.findViewById(R.id.path_text)));
        for (int i = 0; i < 2; i++) {
            picker.findViewById(R.id.add).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(new File(start, "sample").isDirectory());
        assertEquals("Already Exist", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals(start + defaultDir, text(settings, R.id.directory_path));
        click(settings, R.id.directory_layout);
        picker.findViewById(R.id.confrom_btn).performClick();
        idle();
        assertEquals(start + "/", text(settings, R.id.directory_path));
        return start;
    }

    /**
     * The share row sends the store link as text; the rate row opens the store's page, in the
     * store app or, with none, on the web.
     */
    public static void shareAndRate(Activity settings) {
        click(settings, R.id.share_layout);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=pelrenix.reoverdeletedphotos2018"));
        click(settings, R.id.rate_layout);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=pelrenix.reoverdeletedphotos2018", rate.getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pelrenix.reoverdeletedphotos2018"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(settings.getApplication()).checkActivities(true);
        click(settings, R.id.rate_layout);
        assertEquals(web.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
