/*
 * Maps a numeric sign-in state code to one of four constants and back, with a Chinese label for
 * display. valueOf and valueOfStr turn a code into a constant, getValue returns the code, and
 * toString or getDescription gives the label.
 */
package net.quatenex.szxy.zjcu.android.enums;

public enum SignStateType {
    NORMAL(1), LEAVE(2), ABSENT(3), UNKNOW(-1);

    private int value = 0;

    /**
     * Any code other than 1, 2 or 3 maps to UNKNOW, which holds -1. For example, 0 and 7 both give
     * UNKNOW.
     */
    public static SignStateType valueOf(int value) {
        switch (value) {
            case 1:
                return NORMAL;
            case 2:
                return LEAVE;
            case 3:
                return ABSENT;
            default:
                return UNKNOW;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text such as "2a", so
     * only well-formed numbers reach the switch.
     */
    public static SignStateType valueOfStr(String value) {
        return valueOf(Integer.parseInt(value));
    }

    private SignStateType(int value) {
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
        // The label is chosen by the stored code, so valueOf(2) gives LEAVE and its label "请假".
        switch (value) {
            case 1:
                return "正常";
            case 2:
                return "请假";
            case 3:
                return "缺席";
            default:
                return "未知";
        }
    }

}
