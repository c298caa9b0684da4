package com.vellerix.cm.constants;

/**
 * 订单状态
 *
 */
public interface OrderStatus {
	/**
	 * Most codes are byte and two are int, but every value is below 128, so all fit a byte and
	 * compare equal to the int status fields. Declaration order is not numeric order: 21 and 43
	 * appear late, so don't infer the order progression from position.
	 */
	byte ORDER_STATUS_UNPAID = 0; // 未付款（未上传票据）
	byte ORDER_STATUS_UNVERIFY = 1; // 已上传票据，待核验
	byte ORDER_STATUS_VERIFYING = 2; // 票据核验中
	byte ORDER_STATUS_VERIFY_DISAGREE = 3; // 票据已拒绝
	byte ORDER_STATUS_NEW = 4; // 票据已通过，等到接单

	byte ORDER_STATUS_SAW = 6; // 商家已查看

	int ORDER_STATUS_MAKING = 11; // 出餐中
	int ORDER_STATUS_MAKED = 12; // 已出餐等待配送
	byte ORDER_STATUS_SHOP_HAND_OUT = 14; // 交由商家配送

	byte ORDER_STATUS_SEND = 17; // 配送中
	byte ORDER_STATUS_COUR_ORDER = 19; // 骑士已接单

	byte ORDER_STATUS_COUR_OUT_TIME = 30; // 超时发货

	byte ORDER_STATUS_ELE_ACCEPT = 33; // 配送站已接单
	byte ORDER_STATUS_ELE_DISPATCH = 35; // 配送站已调度

	byte ORDER_STATUS_COUR_MIDDLE_WORKER = 45; // 中转
	byte ORDER_STATUS_COUR_LAST_WORKER = 47; // 配送站已接单
	byte ORDER_STATUS_COUR_LAST_STATION = 49; // 抵达配送站

	byte ORDER_STATUS_COUR_FIRST_STATION = 43; // 回配送站
	byte ORDER_STATUS_COUR_ARRIVE = 60; // 抵达送货地点等待收货
	byte ORDER_STATUS_COUR_FINISH = 65; // 送货完毕

	byte ORDER_STATUS_GOT_GOODS = 70; // 用户已收货，等待核验
	byte ORDER_STATUS_GOT_GOODS2 = 71; // 已无需核验，待确认
	byte ORDER_STATUS_FINISH = 85; // 配送订单完结

	byte ORDER_STATUS_COUR_GOODS = 21; // 骑士接货

	byte ORDER_STATUS_CANCEL_APPLY = 89; // 商家已确认取消订单，未收货（介于出货和自然完结中间）
	byte ORDER_STATUS_REFUNDING = 90; // 订单退款中
	byte ORDER_STATUS_REJECT2 = 88; // 钱退到消费者，被拒绝接单
	byte ORDER_STATUS_CANCEL_SECCESS = 91; // 配送订单已取消，到达消费者
	byte ORDER_STATUS_REBACK_STOCK = 92; // 个人配送回商家

	byte ORDER_STATUS_DADA_GOODS_BACK = 37; // 跑腿商品退回中
	byte ORDER_STATUS_DADA_GOODS_BACK_FINISH = 39; // 跑腿商品退回完毕
	
	
}
