/*
 * Carries a user's session and profile strings in private fields: token, identifiers, names,
 * mobile number, three nampicture values, shp and method. Each field is exposed only through a
 * matching getter and setter. No accessor checks or transforms its value, so the object holds
 * exactly what the last setter call stored.
 */
package com.example.user.test;

public class UserInfo {

    /**
     * token is declared below its accessors, and field order does not affect access. Like every
     * field here, it reads null until setToken is called.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String token;



    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }
    public String getFatherName() {
        return fatherName;
    }

    /**
     * setRegionId sits between getFatherName and setFatherName, but each accessor touches only its
     * own field.
     */
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
    public String getRegionId() {
        return regionId;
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

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * These fields are private, unlike BranchRequest's, so code outside the class can change them
     * only through the setters.
     */
    private String nationalId;

    private String userName;

    private String officeId;
    private String regionId;
    private String firstName;
    private String lastName;
    private String fatherName;

    private String mobileNumber;
    /**
     * The three nampicture fields are independent, so setting one leaves the other two unchanged.
     */
    private String nampicture1;
    private String nampicture2;
    private String nampicture3;
    private String shp;
    private String method;

    public String getNampicture1() {
        return nampicture1;
    }

    public void setNampicture1(String nampicture1) {
        this.nampicture1 = nampicture1;
    }

    public String getNampicture2() {
        return nampicture2;
    }

    public void setNampicture2(String nampicture2) {
        this.nampicture2 = nampicture2;
    }

    public String getNampicture3() {
        return nampicture3;
    }

    public void setNampicture3(String nampicture3) {
        this.nampicture3 = nampicture3;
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
