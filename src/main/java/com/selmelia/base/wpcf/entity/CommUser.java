package com.selmelia.base.wpcf.entity;

/**
 * 通讯用户：用户名和密码
 */
public class CommUser {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 会话关闭后清除密码
     */
    public void dispose() {
        password = null;
    }

    @Override
    public String toString() {
        return "CommUser[" + name + "]";
    }
}
