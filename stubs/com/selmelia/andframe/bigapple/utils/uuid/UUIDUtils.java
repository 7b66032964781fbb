// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

public abstract class UUIDUtils {

    /**
     * A random 32-character hex id (safe in file names).
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
