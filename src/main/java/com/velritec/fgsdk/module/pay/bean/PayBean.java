/*
 * Mutable holder for one order's payment parameters, filled through setters before a payment.
 * money is a double, so amounts with cents are binary approximations, e.g. 0.1 is not exact.
 * paytype is an integer code whose values are not defined here.
 */
package com.velritec.fgsdk.module.pay.bean;

/**
 * 支付参数
 */
public class PayBean {
    private String orderid;
    private String uid;
    private double money;
    private int goodsnum;
    private String goodsdesc;
    private String goodsname;
    private int paytype;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }
}
