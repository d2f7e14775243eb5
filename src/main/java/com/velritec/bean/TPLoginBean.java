package com.velritec.bean;

/**
 * 第三方登录参数，由游戏壳的 getTPLoginBean() 给出
 */
public class TPLoginBean {
}
