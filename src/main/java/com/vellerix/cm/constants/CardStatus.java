package com.vellerix.cm.constants;

/** 钱包卡状态类 */
public interface CardStatus {
	/**
	 * Plain int codes compared by value, so each must stay distinct.
	 */
	int CARD_STATUS_NEW = 0; // 银行卡默认状态：新卡，需核验
	int CARD_STATUS_NORMAL = 1; // 银行卡状态：正常
	int CARD_STATUS_DEF = 2; // 银行卡状态：默认卡
	int CARD_STATUS_REFUSE = 3; // 银行卡状态：卡号校验不匹配，请更改卡号
}
