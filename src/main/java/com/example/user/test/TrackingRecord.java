/*
 * Mutable holder for codeMelli, codePosti, codePeygiri and flag, all package-private strings that
 * stay null until set. The class performs no validation, so callers decide each field's format.
 */
package com.example.user.test;

public class TrackingRecord {

    String codeMelli;
    String codePosti;
    String codePeygiri;
    String flag;

    public String getCodeMelli() {
        return codeMelli;
    }

    public void setCodeMelli(String codeMelli) {
        this.codeMelli = codeMelli;
    }

    public String getCodePosti() {
        return codePosti;
    }

    public void setCodePosti(String codePosti) {
        this.codePosti = codePosti;
    }

    public String getCodePeygiri() {
        return codePeygiri;
    }

    public void setCodePeygiri(String codePeygiri) {
        this.codePeygiri = codePeygiri;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
