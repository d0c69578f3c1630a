/* Stand-in for the maker's unpublished API library (com.lorvelia.api): the signed-in user. */
package com.lorvelia.api.entity.user;

public class TUser {
    public String userId;
    public String accountId;
    public String token;
    public String phoneId;
    public String nick;
    public String avatar;
    public String phoneNumber;

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
