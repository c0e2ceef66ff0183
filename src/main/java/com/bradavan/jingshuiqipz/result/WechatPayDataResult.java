/*
 * Holds a pay response's string fields plus a nested WechatAppPayResult, and formats them all on
 * one line for display. toString is its only behaviour, and it lists the fields in declaration
 * order.
 */
package com.bradavan.jingshuiqipz.result;

public class WechatPayDataResult {

    public String msgType;
    public String connectSys;
    public String msgSrc;
    public String merName;
    public String mid;
    public String msgId;
    /**
     * A nested object rather than a string, and the one field here whose value is another class
     * from this package.
     */
    public WechatAppPayResult appPayRequest;
    public String settleRefId;
    public String tid;
    public String totalAmount;
    public String targetMid;
    public String responseTimestamp;
    public String errCode;
    public String targetStatus;
    public String seqId;
    public String merOrderId;
    public String status;
    public String targetSys;
    public String sign;

    @Override
    public String toString() {
        return "WechatPayDataResult{" +
                "msgType='" + msgType + '\'' +
                ", connectSys='" + connectSys + '\'' +
                ", msgSrc='" + msgSrc + '\'' +
                ", merName='" + merName + '\'' +
                ", mid='" + mid + '\'' +
                ", msgId='" + msgId + '\'' +
                ", appPayRequest=" + appPayRequest +
                ", settleRefId='" + settleRefId + '\'' +
                ", tid='" + tid + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", targetMid='" + targetMid + '\'' +
                ", responseTimestamp='" + responseTimestamp + '\'' +
                ", errCode='" + errCode + '\'' +
                ", targetStatus='" + targetStatus + '\'' +
                ", seqId='" + seqId + '\'' +
                ", merOrderId='" + merOrderId + '\'' +
                ", status='" + status + '\'' +
                ", targetSys='" + targetSys + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
