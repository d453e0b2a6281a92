package com.talnorex.entity;

import java.io.Serializable;

/**
 * Address of the push server, given in the login answer.
 */
public class IPPortBean implements Serializable {
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
