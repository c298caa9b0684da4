package com.vellerix.cm.constants;

/** 支付方式类 */
public interface PayMethod {
	/** 线下交易 */
	int PAYMETHOD_OFFLINE = 0x01;
	/** 支付宝 */
	int PAYMETHOD_ZHIFUBAO = 0x02;
	/** 微信 */
	int PAYMETHOD_WECHAT = 0x04;
	/** 银联 */
	int PAYMETHOD_YINLIAN = 0x08;
	/** bbg钱包支付 */
	int PAYMETHOD_BBG = 0x10;
	/** 自提支付 */
	int PAYMETHOD_SELF = 0x20;
	/** 余额 */
	int PAYMETHOD_CARD = 0x40;
	/** 采购平台余额支付 */
	int PAYMETHOD_ORG_BUY = 0x80;
	
	// 默认 微信、支付宝
	int PAYMETHOD_DEF = PAYMETHOD_ZHIFUBAO + PAYMETHOD_WECHAT;
}
