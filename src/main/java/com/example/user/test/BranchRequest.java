/*
 * Holds one set of request strings, each stored and returned through its own getter and setter
 * pair with no validation, conversion or defaulting. Nothing in the class links one field to
 * another, so any subset may be filled, and the caller decides which values are set before the
 * object is used.
 */
package com.example.user.test;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field null
 * until the setters fill it.
 */
public class BranchRequest {


    /**
     * These fields have package-private access, so any class in com.example.user.test can read or
     * write them directly, bypassing the accessors; both routes see the same stored value.
     */
    String cid;
    String amal;
    String shs;
    String phone;
    String est;
    String mobile;
    String postId;
    String melliCode;
    String address;
    String firstName;
    String lastName;
    String fatherName;
    String mojavez;
    String bname;
    String bcd;
    String parna;
    String ct;
    String pstd;
    String eml;
    String coderah;
    String payanno;
    String aianm;
    String arsehm;
    String arseht;

    /**
     * Every getter returns the stored reference unchanged, so a field never set reads back as
     * null, and an empty string passed to a setter is kept as is rather than turned into null.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Each setter overwrites the previous value without checks, so the last call wins and null is
     * accepted.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getBcd() {
        return bcd;
    }

    public void setBcd(String bcd) {
        this.bcd = bcd;
    }




    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getEml() {
        return eml;
    }

    public void setEml(String eml) {
        this.eml = eml;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The melliCode getter and setter are separated by the parna pair, but each accessor still
     * reads or writes only its own field.
     */
    public String getMelliCode() {
        return melliCode;
    }

    public String getParna() {
        return parna;
    }

    public void setParna(String parna) {
        this.parna = parna;
    }

    public void setMelliCode(String melliCode) {
        this.melliCode = melliCode;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPstd() {
        return pstd;
    }

    public void setPstd(String pstd) {
        this.pstd = pstd;
    }

    public String getShs() {
        return shs;
    }

    public void setShs(String shs) {
        this.shs = shs;
    }

    public String getAmal() {
        return amal;
    }

    public void setAmal(String amal) {
        this.amal = amal;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEst() {
        return est;
    }

    public void setEst(String est) {
        this.est = est;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMojavez() {
        return mojavez;
    }

    public void setMojavez(String mojavez) {
        this.mojavez = mojavez;
    }

    public String getCoderah() {
        return coderah;
    }

    public void setCoderah(String coderah) {
        this.coderah = coderah;
    }

    public String getPayanno() {
        return payanno;
    }

    public void setPayanno(String payanno) {
        this.payanno = payanno;
    }

    public String getAianm() {
        return aianm;
    }

    public void setAianm(String aianm) {
        this.aianm = aianm;
    }

    public String getArsehm() {
        return arsehm;
    }

    public void setArsehm(String arsehm) {
        this.arsehm = arsehm;
    }

    public String getArseht() {
        return arseht;
    }

    public void setArseht(String arseht) {
        this.arseht = arseht;
    }
}
