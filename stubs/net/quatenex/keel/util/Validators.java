// Stand-in for the absent keel library (net.quatenex.keel.util.Validators).
package net.quatenex.keel.util;

public abstract class Validators {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
