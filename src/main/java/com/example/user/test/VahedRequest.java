package com.example.user.test;

public class VahedRequest {

    String vahedcrn;
    String shp;
    String username;
    String method;

    public String getVahedcrn() {
        return vahedcrn;
    }

    public void setVahedcrn(String vahedcrn) {
        this.vahedcrn = vahedcrn;
    }

    public String getShp() {
        return shp;
    }

    public void setShp(String shp) {
        this.shp = shp;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
