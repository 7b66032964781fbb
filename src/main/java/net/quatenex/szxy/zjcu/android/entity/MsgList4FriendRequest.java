/*
 * Subclass of MsgList that adds no fields or methods, only a serialVersionUID.
 */
package net.quatenex.szxy.zjcu.android.entity;

public class MsgList4FriendRequest extends MsgList {

    private static final long serialVersionUID = -6145513755550704017L;

}
