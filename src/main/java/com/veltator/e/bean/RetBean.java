/*
 * Carries one WxUserInfo, reachable both through the public field and its accessors.
 */
package com.veltator.e.bean;

public class RetBean {
    public WxUserInfo userinfo;

    public WxUserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(WxUserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
