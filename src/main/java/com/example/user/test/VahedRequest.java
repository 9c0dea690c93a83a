/*
 * Adds vahedcrn to the username, shp and method fields inherited from ApiRequest.
 */
package com.example.user.test;

public class VahedRequest extends ApiRequest {

    String vahedcrn;

    public String getVahedcrn() {
        return vahedcrn;
    }

    public void setVahedcrn(String vahedcrn) {
        this.vahedcrn = vahedcrn;
    }
}
