/*
 * Card type codes for the wallet.
 */
package com.vellerix.cm.constants;

/** 钱包卡类型类 */
public interface CardType {
	int CARD_TYPE_BANK = 0;
	int CARD_TYPE_ALIPAY = 1;
	int CARD_TYPE_WECHAT = 2;
	int CARD_TYPE_BBG = 3;

	/**
	 * Each _CO value is its plain counterpart plus 128 (bit 0x80 set): 128+0, 128+1, 128+2.
	 */
	int CARD_TYPE_BANK_CO = 128;
	int CARD_TYPE_ALIPAY_CO = 129;
	int CARD_TYPE_WECHAT_CO = 130;
}
