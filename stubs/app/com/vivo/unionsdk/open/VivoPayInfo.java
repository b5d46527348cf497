/*
 * Stand-in for the vivo union SDK's order description (the SDK is not rebuilt here).
 */
package com.vivo.unionsdk.open;

/**
 * Builder writes each setter's value into one VivoPayInfo that build returns as is, so every build
 * call on a Builder gives back that same object.
 */
public class VivoPayInfo {
    String appId;
    String cpOrderNo;
    String notifyUrl;
    String orderAmount;
    String productDesc;
    String productName;
    String extInfo;
    String vivoSignature;
    String extUid;

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            info.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            info.productDesc = productDesc;
            return this;
        }

        public Builder setProductName(String productName) {
            info.productName = productName;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            info.extInfo = extInfo;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            info.extUid = extUid;
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
