package com.vellerix.cm.constants;

/** 跑手标签 */
public interface CourTag {
	/**
	 * Each tag is a single bit (0x40, 0x2000), so tags can be tested independently.
	 */
	int TAG_LAYER_ADDR = 0x40; // 路线坐标标签
	int TAG_FREIGHT_MULTI = 0x2000; // 运费标签：多次配送
}
