/*
 * Drives the video recovery screens under Robolectric against a temporary folder used as external
 * storage, through the shared Flow helpers. It covers scanning, the folder list, the single-folder
 * view, delete, restore and the restore-folder picker. Every test starts from the six files setUp
 * writes, and only the four video files inside dot-named folders count as found. Rows are ticked
 * by clicking their image view, and file paths are tied to rows through the static
 * ListActivity.image_path, whose first entry lists the first folder's paths in tile order. The
 * last two tests check the size formatter and the first-launch preference on their own.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import pelrenix.reoverdeletedphotos2018.Flow;
import pelrenix.reoverdeletedphotos2018.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the storage set up by Flow.storage; every fixture path and expected path is built
     * relative to it.
     */
    private File sd;

    @Before
    public void setUp() throws Exception {
        sd = Flow.storage(tmp.newFolder("sd"));
        // Sizes 10, 20, 30 and 40 bytes for the four found files add up to the 100 B on the scan
        // screen, while the 50 bytes of e.mp4 are not counted.
        Flow.file(sd, ".hidden/a.mp4", new byte[10]);
        Flow.file(sd, ".hidden/b.avi", new byte[20]);
        Flow.file(sd, ".hidden/c.3gp", new byte[30]);
        Flow.file(sd, ".hidden/notes.txt", "text".getBytes());
        // Upper-case d.MKV in a second hidden folder is still found and deleted, so the extension
        // match ignores case; notes.txt is skipped for its type, and Movies/e.mp4 is skipped
        // because its folder has no leading dot.
        Flow.file(sd, "Movies/.cache/d.MKV", new byte[40]);
        Flow.file(sd, "Movies/e.mp4", new byte[50]);
    }

    private ActivityController<ListActivity> list() throws Exception {
        // Tests that must pause and resume the list keep this controller; the others call get() on
        // it.
        return Flow.list(MainActivity.class);
    }

    @Test
    public void scanCountsVideosInHiddenFoldersOnly() {
        MainActivity main = Flow.scan(MainActivity.class);
        // 100 bytes is under 1024, so the total stays in bytes with no decimal.
        assertEquals("Detected Videos: 4 Video (100 B)", Flow.text(main, R.id.number_text));
        assertTrue(Flow.shown(main, R.id.show_button));
        // The ad shown 4 s after the scan and the ad asked for on back load nothing here.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once both ad timers have run out, a back press finishes the main screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanWithNoHiddenVideoSaysSo() {
        // Renaming .hidden to a name without a dot and deleting the only other hidden video leaves
        // none in any hidden folder, so the scan ends empty with the show button hidden and scan
        // enabled again.
        new File(sd, ".hidden").renameTo(new File(sd, "visible"));
        new File(sd, "Movies/.cache/d.MKV").delete();
        MainActivity main = Flow.scan(MainActivity.class);
        assertEquals("No video found!", Flow.text(main, R.id.number_text));
        assertFalse(Flow.shown(main, R.id.show_button));
        assertTrue(Flow.shown(main, R.id.scan_button) && main.findViewById(R.id.scan_button).isEnabled());
    }

    @Test
    public void resumingDuringAScanKeepsItsProgress() {
        // The whole check lives in Flow and is shared with the audio and image module tests.
        Flow.resumeDuringScan(MainActivity.class);
    }

    @Test
    public void foundFoldersLargestFirstAndSelectAll() throws Exception {
        ListActivity list = list().get();
        assertEquals("Video Folders", list.getSupportActionBar().getTitle());
        List<View> tiles = Flow.tiles(list);
        // .hidden holds three videos and Movies/.cache one, so the larger folder comes first.
        assertEquals(2, tiles.size());
        assertEquals("3 Video", Flow.text(tiles.get(0).findViewById(R.id.folder_count)));
        assertEquals("1 Video", Flow.text(tiles.get(1).findViewById(R.id.folder_count)));
        // The action buttons stay hidden until something is ticked; select all shows them and
        // ticks every tile, and deselect all clears both.
        assertFalse(Flow.shown(list, R.id.btn_layout));
        Flow.click(list, R.id.select_all_btn);
        assertTrue(Flow.shown(list, R.id.btn_layout));
        for (View tile : Flow.tiles(list)) {
            assertEquals(View.VISIBLE, tile.findViewById(R.id.check_img).getVisibility());
        }
        Flow.click(list, R.id.deselect_all_btn);
        assertFalse(Flow.shown(list, R.id.btn_layout));
        assertEquals(View.GONE, Flow.tiles(list).get(0).findViewById(R.id.check_img).getVisibility());
    }

    @Test
    public void deleteAllDeletesEveryFoundFile() throws Exception {
        MainActivity main = Flow.scan(MainActivity.class);
        // Opening the list from the scanned screen lets the later back press return to it and show
        // reopen the list from the same screen.
        ListActivity list = Flow.<ListActivity>show(main).get();
        Flow.click(list, R.id.select_all_btn);
        Flow.click(list, R.id.delete_btn);
        // All four found files go, while the text file and the video outside hidden folders stay
        // on disk.
        assertEquals("4 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(sd, ".hidden/a.mp4").exists());
        assertFalse(new File(sd, "Movies/.cache/d.MKV").exists());
        assertTrue(new File(sd, ".hidden/notes.txt").exists());
        assertTrue(new File(sd, "Movies/e.mp4").exists());
        assertEquals(0, Flow.tiles(list).size());
        list.onBackPressed();
        // Reopening from the same main screen still lists nothing, so the deletion also emptied
        // what the main screen hands to the list.
        assertEquals(0, Flow.tiles(Flow.show(main).get()).size());
    }

    @Test
    public void rescanListsOnlyWhatItFinds() throws Exception {
        Flow.scan(MainActivity.class);
        new File(sd, "Movies/.cache/d.MKV").delete();
        // The earlier scan saw two folders, but Movies/.cache is empty by the time the list opens
        // and only one tile is shown, so the list reflects the files present when it is opened.
        assertEquals(1, Flow.tiles(list().get()).size());
    }

    @Test
    public void restoreAllCopiesEveryFoundFileAndCountsErrors() throws Exception {
        ListActivity list = list().get();
        // The file goes after the list has loaded it, so four copies are tried: three succeed and
        // one fails, which gives the 3 and the 1 in the toast.
        new File(sd, "Movies/.cache/d.MKV").delete();
        Flow.click(list, R.id.select_all_btn);
        Flow.click(list, R.id.restore_btn);
        String dir = Environment.getExternalStorageDirectory() + "/Restored Videos/";
        assertEquals("Restore 3 file(s) to " + dir + "\n    1 error(s)", ShadowToast.getTextOfLatestToast());
        // A name with a video extension keeps exactly that name (it used to get a second one).
        for (String name : new String[] {"a.mp4", "b.avi", "c.3gp"}) {
            assertTrue(name, new File(dir, name).exists());
        }
        // Exactly three entries, so no copy gets an extra file beside it.
        assertEquals(3, new File(dir).list().length);
        // One media-scan broadcast per copied file and none for the failed one.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
        // The progress layout stays up after the restore until its back button is pressed.
        assertTrue(Flow.shown(list, R.id.loading_layout));
        Flow.click(list, R.id.back_btn);
        assertFalse(Flow.shown(list, R.id.loading_layout));
    }

    @Test
    public void folderShowsItsVideosAndTicksThem() throws Exception {
        FolderActivity folder = Flow.folder(list().get(), 0);
        assertEquals("Videos", folder.getSupportActionBar().getTitle());
        List<View> tiles = Flow.tiles(folder);
        assertEquals(3, tiles.size());
        // Clicking the image view toggles that tile's tick, and the action buttons show only while
        // at least one tile is ticked.
        tiles.get(1).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, tiles.get(1).findViewById(R.id.check_img).getVisibility());
        assertTrue(Flow.shown(folder, R.id.btn_layout));
        tiles.get(1).findViewById(R.id.image).performClick();
        assertEquals(View.GONE, tiles.get(1).findViewById(R.id.check_img).getVisibility());
        assertFalse(Flow.shown(folder, R.id.btn_layout));
        Flow.click(folder, R.id.select_all_btn);
        for (View tile : Flow.tiles(folder)) {
            assertEquals(View.VISIBLE, tile.findViewById(R.id.check_img).getVisibility());
        }
        Flow.click(folder, R.id.deselect_all_btn);
        assertEquals(View.GONE, Flow.tiles(folder).get(0).findViewById(R.id.check_img).getVisibility());
        assertFalse(Flow.shown(folder, R.id.btn_layout));
    }

    @Test
    public void deletePickedRemovesItFromDiskGridAndList() throws Exception {
        ActivityController<ListActivity> list = list();
        FolderActivity folder = Flow.folder(list.get(), 0);
        // Read before the click so the file can be checked on disk after its tile is gone.
        String picked = ListActivity.image_path.get(0).get(0);
        Flow.tiles(folder).get(0).findViewById(R.id.image).performClick();
        Flow.click(folder, R.id.delete_btn);
        assertEquals("1 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(picked).exists());
        assertEquals(2, Flow.tiles(folder).size());
        // The list is paused before going back and resumed after Flow.idle, so its resume runs
        // after the deletion; the first tile then reads 2 Video, one fewer than its three.
        list.pause();
        folder.onBackPressed();
        Flow.idle();
        list.resume();
        assertEquals("2 Video", Flow.text(Flow.tiles(list.get()).get(0).findViewById(R.id.folder_count)));
        // The deleted path is also gone from the static path list, not only from the screen.
        assertFalse(ListActivity.image_path.get(0).contains(picked));
    }

    @Test
    public void restorePickedCopiesOnlyTheTickedFiles() throws Exception {
        FolderActivity folder = Flow.folder(list().get(), 0);
        List<View> tiles = Flow.tiles(folder);
        List<String> paths = ListActivity.image_path.get(0);
        // Tiles are found by each path's index in the first folder's list, since their order is
        // not fixed by the file names.
        tiles.get(paths.indexOf(new File(sd, ".hidden/a.mp4").getPath())).findViewById(R.id.image).performClick();
        tiles.get(paths.indexOf(new File(sd, ".hidden/b.avi").getPath())).findViewById(R.id.image).performClick();
        Flow.click(folder, R.id.restore_btn);
        String dir = Environment.getExternalStorageDirectory() + "/Restored Videos/";
        assertEquals("2 Videos Restored to " + dir, ShadowToast.getTextOfLatestToast());
        // Only a.mp4 and b.avi are ticked, so c.3gp must not reach the restore folder.
        assertEquals(2, new File(dir).list().length);
        assertTrue(new File(dir, "a.mp4").exists());
        assertTrue(new File(dir, "b.avi").exists());
        // image is the view that ticks tiles in this module; the audio test passes maincard
        // instead.
        Flow.deleteAfterRestore(folder, ListActivity.image_path.get(0), new File(sd, ".hidden/a.mp4").getPath(),
                new File(sd, ".hidden/b.avi").getPath(), R.id.image);
    }

    @Test
    public void restoreFolderPickerBrowsesCreatesAndSaves() throws Exception {
        // The restore below is checked to write into the folder that pickStorageRoot returns.
        String start = Flow.pickStorageRoot(Flow.start(SettingsActivity.class), "/Restored Videos/", "Movies");
        ListActivity list = list().get();
        Flow.click(list, R.id.select_all_btn);
        Flow.click(list, R.id.restore_btn);
        assertTrue(new File(start, "a.mp4").exists());
        assertTrue(new File(start, "b.avi").exists());
    }

    @Test
    public void pickerOnStorageThatCannotBeListedShowsNoFolder() {
        Flow.pickWithoutStorage(SettingsActivity.class);
    }

    @Test
    public void shareAndRateSendTheStoreLink() {
        Flow.shareAndRate(Flow.start(SettingsActivity.class));
    }

    @Test
    public void convertStorageAtUnitBounds() {
        // Below 1024 the count is shown in bytes; each unit starts at 1024 of the one below, and
        // at 100 of a unit the text keeps one decimal while at 101 it has none.
        assertEquals("1023 B", Scanner.convertStorage(1023));
        assertEquals("1.0 KB", Scanner.convertStorage(1024));
        assertEquals("100.0 KB", Scanner.convertStorage(100 * 1024));
        assertEquals("101 KB", Scanner.convertStorage(101 * 1024));
        assertEquals("1.0 MB", Scanner.convertStorage(1024 * 1024));
        assertEquals("150 MB", Scanner.convertStorage(150L * 1024 * 1024));
        assertEquals("1.0 GB", Scanner.convertStorage(1024L * 1024 * 1024));
    }

    @Test
    public void firstLaunchFlagIsKept() {
        // Each PrefManager is new, so the false read back must be kept outside the instance that
        // set it.
        assertTrue(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
    }
}
