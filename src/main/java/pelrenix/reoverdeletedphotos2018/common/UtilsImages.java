package pelrenix.reoverdeletedphotos2018.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Static helpers for finding storage roots and recognising image files by content.
 */
public class UtilsImages {

    private static final byte[] JPEG_SIGNATURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};

    private static final byte[] PNG_SIGNATURE =
            {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    /** Returns the external storage roots to scan; currently only the primary one. */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<>();
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return mounts;
    }

    /** True when the file starts with the JPEG signature FF D8 FF. */
    public static boolean isJPEG(File file) {
        return startsWith(file, JPEG_SIGNATURE);
    }

    /** True when the file starts with the 8-byte PNG signature. */
    public static boolean isPNG(File file) {
        return startsWith(file, PNG_SIGNATURE);
    }

    /** True for JPEG or PNG content, whatever the file name or extension. */
    public static boolean isImageFile(File file) {
        return isJPEG(file) || isPNG(file);
    }

    /** True when the file's first bytes equal the signature; false if shorter or unreadable. */
    private static boolean startsWith(File file, byte[] signature) {
        byte[] head = new byte[signature.length];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            return false;
        }
        return Arrays.equals(head, signature);
    }
}
