/*
 * Empty common supertype; ActivityMenuDto is the subclass of it shown here.
 */
package net.quatenex.szxy.zjcu.android.entity;

public class BaseMenuDto {
}
