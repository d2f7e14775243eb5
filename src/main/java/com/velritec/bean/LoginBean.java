/*
 * Mutable holder for the account fields sent with a platform login; ThirdPartyLoginDialog fills
 * only the openid.
 */
package com.velritec.bean;

/**
 * 平台登录参数
 */
public class LoginBean {
    private String openid;
    private String unionid;
    private String nickname;
    private String headico;
    private String code;
    private String qq_accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadico() {
        return headico;
    }

    public void setHeadico(String headico) {
        this.headico = headico;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQq_accessToken() {
        return qq_accessToken;
    }

    @Override
    public String toString() {
        // Prints only openid and nickname; code, headico and the access token are left out of the
        // text.
        return "LoginBean{openid=" + openid + ", nickname=" + nickname + "}";
    }
}
