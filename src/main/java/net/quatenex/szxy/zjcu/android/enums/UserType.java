/*
 * Maps a numeric user-role code to one of four constants and back, with a Chinese label for
 * display. valueOf and valueOfStr turn a code into a constant, and getValue returns the code that
 * setLastLoginUserInfo stores.
 */
package net.quatenex.szxy.zjcu.android.enums;

public enum UserType {
    STUDENT(1), TEACHER(2), PARENT(3), UNKNOWN(-1);

    private int value = 0;

    /**
     * Any code other than 1, 2 or 3 maps to UNKNOWN, which holds -1. For example, 0 gives UNKNOWN.
     */
    public static UserType valueOf(int value) {
        switch (value) {
            case 1:
                return STUDENT;
            case 2:
                return TEACHER;
            case 3:
                return PARENT;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, so the caller
     * must pass a decimal number.
     */
    public static UserType valueOfStr(String value) {
        return valueOf(Integer.parseInt(value));
    }

    private UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public String toString() {
        // The label follows the stored code, so valueOf(3) gives PARENT, labelled "家长".
        switch (value) {
            case 1:
                return "学生";
            case 2:
                return "教师";
            case 3:
                return "家长";
            default:
                return "未知";
        }
    }

}
