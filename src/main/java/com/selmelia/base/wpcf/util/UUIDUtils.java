/*
 * Returns a random UUID as 32 hex characters with dashes removed.
 */
package com.selmelia.base.wpcf.util;

import java.util.UUID;

/**
 * 生成32位小写十六进制id（去掉横线的UUID），也用作消息序列号
 */
public class UUIDUtils {

    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
