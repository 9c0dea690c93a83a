/*
 * Mutable holder for the username, shp and method strings, all null until set. VahedRequest,
 * ZarfiyatRequest and the empty subclasses inherit these fields.
 */
package com.example.user.test;

public class ApiRequest {

    String username;
    String shp;
    String method;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShp() {
        return shp;
    }

    public void setShp(String shp) {
        this.shp = shp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
