package com.tordera.map2p.model;

/**
 * Reply of loginForOrderList: result code, customer id (NA02) and first name (NA03), each as an
 * array, and the session id.
 */
public class EchoAuthBean {
    private String[] code;
    private String[] NA02;
    private String[] NA03;
    private String sid;

    public String[] getCode() {
        return code;
    }

    public String[] getNA02() {
        return NA02;
    }

    public String[] getNA03() {
        return NA03;
    }

    public String getSid() {
        return sid;
    }
}
