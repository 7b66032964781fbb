package net.quatenex.weixinserver.entity;

/**
 * 班级。学生实体只保存和读出它，没有代码用到它的字段。
 */
public class Class {
}
