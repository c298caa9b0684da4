/*
 * Holds the numeric order type codes as byte constants, grouped into payment and card codes,
 * water, shop, wholesale, composite, and help or repair orders. Because the interface declares
 * only constant fields, any class can read them as OrderType.X or inherit them by implementing it.
 */
package com.seldevan.cm.order;

public interface OrderType {
	byte	TYPE_PAY_CODE				= 1;
	byte	TYPE_PAY_SCAN				= 2;
	byte	TYPE_CARD_SHOP				= 3;
	byte	TYPE_ORG_BUY_SHOP			= 5;

	// water order
	byte	TYPE_WATER_ON				= 11;
	byte	TYPE_WATER_OFF				= 12;
	byte	TYPE_WATER_SHOP_ON			= 13;
	byte	TYPE_WATER_SHOP_OFF			= 14;
	byte	TYPE_WATER_DEALER_ON		= 15;
	byte	TYPE_WATER_DEALER_OFF		= 16;
	byte	TYPE_WATER_DEALER_SHOP_ON	= 17;
	byte	TYPE_WATER_DEALER_SHOP_OFF	= 18;
	byte	TYPE_WATER_CHARGE			= 19;
	byte	TYPE_WATER_BUCKET			= 20;

	// shop order
	byte	TYPE_SHOP_ON				= 21;
	/**
	 * Each lessor variant in this group is its plain counterpart plus one: 21/22, 23/24 and 25/26.
	 */
	byte	TYPE_SHOP_OFF_SCAN			= 23;
	byte	TYPE_SHOP_OFF_CODE			= 25;
	byte	TYPE_SHOP_LESSOR_ON			= 22;
	byte	TYPE_SHOP_LESSOR_OFF_SCAN	= 24;
	byte	TYPE_SHOP_LESSOR_OFF_CODE	= 26;
	byte	TYPE_SHOP_OFF_SELF_HELP		= 27;
	byte	TYPE_SHOP_ADVANCE			= 28;
	byte	TYPE_SHOP_LESSOR_SELF_HELP	= 28;

	// wholesale order
	byte TYPE_WHOLESALE = 40;

	// composite order
	byte	TYPE_CT_COUR_ON				= 60;
	byte	TYPE_CT_COUR_OFF			= 61;
	byte	TYPE_CT_COUR_ON_LESSOR		= 62;
	byte	TYPE_CT_COUR_OFF_LESSOR		= 63;

	byte	TYPE_CT_INSHOP_ON			= 64;
	byte	TYPE_CT_INSHOP_SCAN			= 65;
	byte	TYPE_CT_INSHOP_OFF			= 66;

	byte	TYPE_CT_TAKEN_ON			= 67;
	byte	TYPE_CT_TAKEN_SCAN			= 68;
	byte	TYPE_CT_TAKEN_OFF			= 69;

	byte	TYPE_CT_TEAM_ON				= 70;
	byte	TYPE_CT_TEAM_OFF			= 71;
	byte	TYPE_CT_TEAM_ON_LESSOR		= 72;
	byte	TYPE_CT_TEAM_OFF_LESSOR		= 73;

	byte	TYPE_CT_DESK_SINGLE			= 76;
	byte	TYPE_CT_DESK_GROUP			= 77;

	byte	TYPE_CT_ADVANCE_ON			= 82;
	byte	TYPE_CT_ADVANCE_OFF			= 83;

	/**
	 * 126 and 127 sit at the top of the signed byte range, whose largest value is 127.
	 */
	byte	TYPE_HELP_COUR				= 126;
	byte	TYPE_HELP_BUY				= 127;

	byte	TYPE_REPAIR					= 125;	// repair order
	byte	TYPE_BGYPSL					= 124;
}
