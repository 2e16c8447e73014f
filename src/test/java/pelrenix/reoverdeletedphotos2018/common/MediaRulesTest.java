/*
 * Checks the media type rules: images are told apart by their first bytes whatever the file is
 * called, while videos and audio are told by the last extension of the name alone, in any case.
 * Runs as a plain JUnit test and writes sample files into a temporary folder through Flow.file.
 */
package pelrenix.reoverdeletedphotos2018.common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import pelrenix.reoverdeletedphotos2018.Flow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MediaRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imagesGoByTheirLeadingBytes() throws Exception {
        File root = tmp.getRoot();
        File jpeg = Flow.file(root, "photo", Flow.JPEG);
        // The .jpg name on PNG bytes, like the extensionless JPEG above, shows that the extension
        // plays no part for images.
        File png = Flow.file(root, "picture.jpg", Flow.PNG);
        assertTrue(UtilsImages.isJPEG(jpeg) && UtilsImages.isImageFile(jpeg) && !UtilsImages.isPNG(jpeg));
        assertTrue(UtilsImages.isPNG(png) && UtilsImages.isImageFile(png) && !UtilsImages.isJPEG(png));
        assertFalse(UtilsImages.isImageFile(Flow.file(root, "text.jpg", "not an image".getBytes())));
        // Too short for the PNG signature, though it starts like one.
        assertFalse(UtilsImages.isPNG(Flow.file(root, "short.png", new byte[] {(byte) 0x89, 0x50, 0x4E})));
        assertFalse(UtilsImages.isJPEG(Flow.file(root, "empty.jpg", new byte[0])));
        // Unreadable: a folder and a missing file.
        assertFalse(UtilsImages.isImageFile(tmp.newFolder("folder.jpg")));
        assertFalse(UtilsImages.isImageFile(new File(root, "missing.jpg")));
    }

    @Test
    public void videosAndAudioGoByTheirExtensionInAnyCase() {
        for (String name : new String[] {"a.mp4", "a.avi", "a.mpeg", "a.mpg", "a.mkv", "a.flv", "a.3gp", "A.GIF"}) {
            assertTrue(name, UtilsVideos.isVideoFile(new File(name)));
        }
        // Only the final extension counts, and a bare "mp4" has no dot to mark one.
        assertFalse(UtilsVideos.isVideoFile(new File("a.mp4.txt")));
        assertFalse(UtilsVideos.isVideoFile(new File("mp4")));
        for (String name : new String[] {"a.mp3", "a.wav", "A.AAC"}) {
            assertTrue(name, UtilsAudio.isAudioFile(new File(name)));
        }
        assertFalse(UtilsAudio.isAudioFile(new File("a.mp3.bak")));
        // A video extension is not accepted as audio.
        assertFalse(UtilsAudio.isAudioFile(new File("a.mp4")));
    }
}
