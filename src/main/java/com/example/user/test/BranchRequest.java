package com.example.user.test;

public class BranchRequest {


    String cid;
    String amal;
    String shs;
    String ph;
    String est;
    String mb;
    String pst;
    String mlcd;
    String adr;
    String fsh;
    String lsh;
    String fpsh;
    String url;
    String bname;
    String bcd;
    String prn;
    String ct;
    String pstd;
    String eml;
    String coderah;
    String payanno;
    String aianm;
    String arsehm;
    String arseht;

    public String getAdr() {
        return adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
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

    public String getFpsh() {
        return fpsh;
    }

    public void setFpsh(String fpsh) {
        this.fpsh = fpsh;
    }

    public String getFsh() {
        return fsh;
    }

    public void setFsh(String fsh) {
        this.fsh = fsh;
    }

    public String getLsh() {
        return lsh;
    }

    public void setLsh(String lsh) {
        this.lsh = lsh;
    }

    public String getMlcd() {
        return mlcd;
    }

    public String getPrn() {
        return prn;
    }

    public void setPrn(String prn) {
        this.prn = prn;
    }

    public void setMlcd(String mlcd) {
        this.mlcd = mlcd;
    }

    public String getPst() {
        return pst;
    }

    public void setPst(String pst) {
        this.pst = pst;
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

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getEst() {
        return est;
    }

    public void setEst(String est) {
        this.est = est;
    }

    public String getMb() {
        return mb;
    }

    public void setMb(String mb) {
        this.mb = mb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
