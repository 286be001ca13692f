/*
 * Pairs each authorisation outcome with a fixed integer from 0 to 3; value() returns that integer
 * and equals(int) compares a raw integer to it.
 */
package com.zalvidor.shentu.constants;

public enum WXAuthCode {
    SUCCESS (0),
    NO_APPID (1),
    FAILURE (2),
    CANCEL (3);

    private int value = 0;
    WXAuthCode(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int value){
        return this.value == value;
    }
    
}
