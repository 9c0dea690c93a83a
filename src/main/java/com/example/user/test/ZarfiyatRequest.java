/*
 * Adds kid, nzg and zg to the inherited ApiRequest fields. All of them stay null until set.
 */
package com.example.user.test;

public class ZarfiyatRequest extends ApiRequest {

    String kid;
    String nzg;
    String zg;

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getNzg() {
        return nzg;
    }

    public void setNzg(String nzg) {
        this.nzg = nzg;
    }

    public String getZg() {
        return zg;
    }

    public void setZg(String zg) {
        this.zg = zg;
    }
}
