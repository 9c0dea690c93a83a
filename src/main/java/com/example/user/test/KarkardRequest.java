/*
 * Mutable holder for fdate, karkard and username, all null until set. The names match the keys
 * KarkardTest expects in the Karkard request.
 */
package com.example.user.test;

public class KarkardRequest {

    String fdate;
    String karkard;
    String username;

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getKarkard() {
        return karkard;
    }

    public void setKarkard(String karkard) {
        this.karkard = karkard;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
