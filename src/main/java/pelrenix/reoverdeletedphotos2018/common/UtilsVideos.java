package pelrenix.reoverdeletedphotos2018.common;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/**
 * Static helpers for the video scan.
 */
public class UtilsVideos {

    private static final String[] VIDEO_EXTENSIONS =
            {".mp4", ".avi", ".mpeg", ".mpg", ".mkv", ".flv", ".3gp", ".gif"};

    /** Same roots as {@link UtilsImages#getExternalMounts()}. */
    public static HashSet<String> getExternalMounts() {
        return UtilsImages.getExternalMounts();
    }

    /** True when the file name ends with a video extension, ignoring case. */
    public static boolean isVideoFile(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
