package com.talnorex.entity;

/**
 * One saved login, kept as JSON in UserInfoPreferences. isDefault marks the login the
 * login screen fills in.
 */
public class LoginBean {
    private String userName;
    private String password;
    private boolean isDefault;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
