/*
 * Mutable holder for an email, a free-text suggest field and four answers que1 to que4, all
 * strings. Every field is package-private and stays null until set. The class performs no
 * validation or defaulting.
 */
package com.example.user.test;

public class Suggestion {

    String email;
    String suggest;
    String que1;
    String que2;
    String que3;
    String que4;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getQue1() {
        return que1;
    }

    public void setQue1(String que1) {
        this.que1 = que1;
    }

    public String getQue2() {
        return que2;
    }

    public void setQue2(String que2) {
        this.que2 = que2;
    }

    public String getQue3() {
        return que3;
    }

    public void setQue3(String que3) {
        this.que3 = que3;
    }

    public String getQue4() {
        return que4;
    }

    public void setQue4(String que4) {
        this.que4 = que4;
    }
}
