package com.elnoren.common.bean;

/** The user's diamond balance as the server sends it. */
public class DiamondsBean {

    private String balance;

    public String getBalance() {
        return balance;
    }
}
