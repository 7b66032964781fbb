// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.io;

import java.io.File;
import java.io.IOException;

/**
 * File helpers, handed on to commons-io.
 */
public abstract class FileUtils {

    /**
     * Copies source to target (creating target's directories); preserveFileDate keeps the source's
     * modification time on the copy.
     */
    public static void copyFile(File source, File target, boolean preserveFileDate) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(source, target, preserveFileDate);
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }
}
