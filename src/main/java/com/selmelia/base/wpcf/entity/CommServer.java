package com.selmelia.base.wpcf.entity;

/**
 * 通讯服务器：地址、端口和名称
 */
public class CommServer {
    private String address;
    private int port;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
