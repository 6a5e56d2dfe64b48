package com.veltator.e.bean;

import java.util.List;

/**
 * WeChat's user-info reply (/sns/userinfo); fields are named as its JSON keys and reach the page
 * inside RetBean.
 */
public class WxUserInfo {
    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public List<String> privilege;
    public String unionid;
}
