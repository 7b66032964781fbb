/*
 * Kinds of value that a stored preference can be saved or read as.
 */
package net.quatenex.szxy.zjcu.android.enums;

/**
 * sharePreference的数据类型，一般用于保存sharePreference
 *
 */
public enum Types {
    BOOLEAN, STRING, INTEGER, LONG, FLOAT

}
