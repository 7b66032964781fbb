// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/**
 * Value types of PreferenceModel entries.
 */
public enum Types {
    BOOLEAN, STRING, INTEGER, LONG, FLOAT
}
