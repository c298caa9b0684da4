/*
 * Defines only intent extra keys for latitude, longitude, address and category, plus two
 * pipe-separated category lists; the activity adds no behaviour to BaseAct.
 */
package com.seldevan.cm.zone;

import com.seldevan.common.activity.BaseAct;

public final class ActMap extends BaseAct {
	public static final String	EXTRA_LAT	= "D";
	public static final String	EXTRA_LNG	= "E";
	public static final String	EXTRA_ADDR	= "F";
	public static final String	EXTRA_CTGR	= "G";
	public static final String	CTGR_ADDR	= "01|02|03|04|0505|0506|0507|0508|0509|06|07|08|09|10|11|12|13|14|17|19|2201|99";
	public static final String	CTGR_SHOP	= "05|06|0901|0902|0906|12|1412|17|19";
}
