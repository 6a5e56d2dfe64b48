package com.veltator.e.bean;

/**
 * WeChat's OAuth access-token reply (/sns/oauth2/access_token); fields are named as its JSON keys.
 */
public class WxAccess {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
