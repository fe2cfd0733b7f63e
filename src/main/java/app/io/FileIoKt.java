/*
 * Static entry points that pass text reads, text writes and file copies straight through to
 * FileTextUtils and FileCopyUtils with unchanged arguments; no logic of their own is added.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public final class FileIoKt extends FileCopyUtils {

    public static String readText(File file, Charset charset, int mask, Object arg) throws IOException {
        return FileTextUtils.readText(file, charset, mask, arg);
    }

    public static void writeText(File file, String str, Charset charset, int mask, Object arg) {
        FileTextUtils.writeText(file, str, charset, mask, arg);

    }

    public static File copyTo(File file, File target, boolean overwrite, int bufferSize, int maxDepth, Object o) throws IOException {
        return FileCopyUtils.copyTo(file, target, overwrite, bufferSize, maxDepth, o);

    }
}
