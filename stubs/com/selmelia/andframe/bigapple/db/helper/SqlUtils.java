// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.db.helper;

public abstract class SqlUtils {

    /**
     * Placeholder list for an IN clause: getInSQL(3) gives "(?,?,?)".
     */
    public static String getInSQL(int n) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }
}
