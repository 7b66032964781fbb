/*
 * Integer request and result identifiers counting up from BASE_ID: RQF_PAY is 1, the install and
 * download cases 2 to 4.
 */
package net.quatenex.szxy.zjcu.android.pay.alipay;

/**
 * 标识
 */
public final class AlixId {

    public final static int BASE_ID = 0x0;

    public final static int RQF_PAY = BASE_ID + 1;

    public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
    public final static int RQF_DOWNLOAD_FAILED = BASE_ID + 3;
    public final static int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;

}
