// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.io;

import java.io.Closeable;
import java.io.IOException;

public abstract class IOUtils {

    /**
     * Closes the stream, ignoring null and any exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
