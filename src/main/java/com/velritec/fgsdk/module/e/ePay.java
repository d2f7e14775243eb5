/*
 * Lists payment channels, each bound to a numeric code, 0 to 45 consecutively and then 10001 to
 * 10004, which getOrdinal returns.
 */
package com.velritec.fgsdk.module.e;

public enum ePay {
    H5PAY(0),
    ALIPAY(1),
    WECHATSCANPAY(2),
    WECHATSPUBILCPAY(3),
    YYBPAY(4),
    WECHATAPPPAY(5),
    SAMSUNGPAY(6),
    ANZHIPAY(7),
    HAOYOUPAY(8),
    OTHER_1(9),
    OTHER_2(10),
    OPPOPAY(11),
    VIVOPAY(12),
    XIAOMIPAY(13),
    HUAWEIPAY(14),
    MEIZUPAY(15),
    ALIJYPAY(16),
    BAIDUPAY(17),
    QIHOOPAY(18),
    TTPAY(19),
    MMPAY(20),
    LHHPAY(21),
    JIUYAOPAY(22),
    COOLPADPAY(23),
    LENOVOPAY(24),
    MZWPAY(25),
    DANGLEPAY(26),
    XIAO7PAY(27),
    YXFanPAY(28),
    TEST29(29),
    TEST30(30),
    TEST31(31),
    TEST32(32),
    TEST33(33),
    TEST34(34),
    TEST35(35),
    TEST36(36),
    TEST37(37),
    TEST38(38),
    PAPAYOUXIPAY(39),
    LHHHWPAY(40),
    GUOPANPAY(41),
    LEYOUPAY(42),
    HULUXIAPAY(43),
    TEST44(44),
    XIANTUPAY(45),
    HTC(10001),
    CCPAY(10002),
    LULIPAY(10003),
    QUANQUANPAY(10004);

    /**
     * Assigned code, distinct from the declaration position: CCPAY is at position 47 but
     * getOrdinal() gives 10002, so values sent or stored should come from getOrdinal.
     */
    private int ordinal;

    ePay(int value) {
        ordinal = value;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
