package net.garletor.garletor.model;

/**
 * Stored under AppUtils.userInfoKey after a login; its token is sent as the auth_token cookie.
 */
public class LoginModel {

    public String auth_token;

}
