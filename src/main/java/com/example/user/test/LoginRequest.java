/*
 * Mutable holder for eshid1, eshid2, oid and maid, all null until set. The field names match the
 * keys LoginTest checks in the login request: main and secondary subscription numbers, then region
 * and city codes.
 */
package com.example.user.test;

public class LoginRequest {

    String eshid1;
    String eshid2;
    String oid;
    String maid;

    public String getEshid1() {
        return eshid1;
    }

    public void setEshid1(String eshid1) {
        this.eshid1 = eshid1;
    }

    public String getEshid2() {
        return eshid2;
    }

    public void setEshid2(String eshid2) {
        this.eshid2 = eshid2;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getMaid() {
        return maid;
    }

    public void setMaid(String maid) {
        this.maid = maid;
    }
}
