package net.quatenex.weixinserver.entity.unicard;

/**
 * 短信发送场合。学生实体只保存和读出该值，没有代码用到具体的场合。
 */
public enum SmsSendOccasionEnum {
}
