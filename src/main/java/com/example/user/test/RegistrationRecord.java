/*
 * Mutable holder for a person's record: fname, lname, username, mellicode, mtell, oid and mid.
 * Every field is a package-private string that stays null until its setter runs. There is no
 * constructor or validation, so a length rule such as the 10-digit check on btn18's mellicode1
 * field is not enforced here.
 */
package com.example.user.test;

public class RegistrationRecord {

    String fname;
    String lname;
    String username;
    String mellicode;
    String mtell;
    String oid;
    String mid;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMellicode() {
        return mellicode;
    }

    public void setMellicode(String mellicode) {
        this.mellicode = mellicode;
    }

    public String getMtell() {
        return mtell;
    }

    public void setMtell(String mtell) {
        this.mtell = mtell;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
