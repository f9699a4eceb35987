/** Stand-in for the unserved com.zwj.zwjutils library: file path helper. */
package com.zwj.zwjutils.file;

import java.io.File;

public class FileUtils {

    /** The absolute path of an existing file, or "" when it does not exist. */
    public static String getFilePath(File file) {
        return file != null && file.exists() ? file.getAbsolutePath() : "";
    }
}
