package com.tordera.map2p;

/**
 * Up to three stock texts of one product; a missing one is null.
 */
public class Qty {
    private String n1;
    private String n2;
    private String n3;

    public String getN1() {
        return n1;
    }

    public String getN2() {
        return n2;
    }

    public String getN3() {
        return n3;
    }
}
