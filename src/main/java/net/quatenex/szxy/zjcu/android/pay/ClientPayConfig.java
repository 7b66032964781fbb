/*
 * Holds the two Alipay endpoint URLs given at construction and returns them unchanged through the
 * PayConfig getters; nothing else is stored or computed here.
 */
package net.quatenex.szxy.zjcu.android.pay;

import net.quatenex.szxy.zjcu.android.pay.api.PayConfig;

/**
 * 支付配置
 */
public class ClientPayConfig extends PayConfig {

    private final String alipayCheckSignUrl;
    private final String alipayOrderUrl;

    public ClientPayConfig(String alipayCheckSignUrl, String alipayOrderUrl) {
        this.alipayCheckSignUrl = alipayCheckSignUrl;
        this.alipayOrderUrl = alipayOrderUrl;
    }

    @Override
    public String getAlipayCheckSignUrl() {
        return this.alipayCheckSignUrl;
    }

    @Override
    public String getAlipayOrderUrl() {
        return this.alipayOrderUrl;
    }
}
