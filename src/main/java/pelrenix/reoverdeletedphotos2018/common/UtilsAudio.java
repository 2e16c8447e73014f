package pelrenix.reoverdeletedphotos2018.common;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/**
 * Static helpers for the audio scan.
 */
public class UtilsAudio {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".aac"};

    /** Same roots as {@link UtilsImages#getExternalMounts()}. */
    public static HashSet<String> getExternalMounts() {
        return UtilsImages.getExternalMounts();
    }

    /** True when the file name ends with .mp3, .wav or .aac, ignoring case. */
    public static boolean isAudioFile(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
