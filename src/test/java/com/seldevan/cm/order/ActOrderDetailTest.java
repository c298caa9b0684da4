/*
 * Signs in, opens an accepted order from the order lists and checks the text of its detail page.
 * It then checks that the buyer's call and message buttons start a dial and an SMS intent with the
 * buyer's number. A new order whose tag has bit 2 set shows a fixed hint in place of the remark.
 */
package com.seldevan.cm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActMain;
import com.vellerix.cm.utils.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActOrderDetailTest extends AppTestBase {
	/**
	 * One hour before the base time used by the order list tests; the shown order is expected to
	 * have been placed at T, updated 600000 ms (10 minutes) later and due at T plus one hour.
	 */
	private static final long T = 1765260000000L - 3600000;

	@Test
	public void clickedOrderShowsItsDetailAndTheNumbersDialOrText() throws Exception {
		ActMain main = signIn();
		ViewOrderList list = ViewOrderListTest.lists(main)[1];
		waitFor(() -> texts(main).contains("李四"));
		// The first row of the second list is the accepted order; clicking it starts
		// ActOrderDetail, and that intent is passed on to build the detail activity.
		list.getRefreshableView().getChildAt(0).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActOrderDetail.class.getName(), next.getComponent().getClassName());
		ActOrderDetail detail = Robolectric.buildActivity(ActOrderDetail.class, next).setup().get();
		waitFor(() -> texts(detail).contains("4斤苹果"));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("订单号：21\n订单状态：已接单\n下单时间：" + MyUtils.formatDate(T) + "\n最近更新："
				+ MyUtils.formatDate(T + 600000) + "\n商品\n4斤苹果\n"));
		assertTrue(shown, shown.contains("订单金额：¥48\n运费：\n配送费¥5\n取货信息\n鲜果坊\n02988880001\n拨打\n短信\n南门外大街1号\n送货信息\n"
				+ MyUtils.getTimeExpe(T + 3600000, T) + "前送达\n冯七\n13900000111\n拨打\n短信\n南门小区7栋707\n"));
		assertTrue(shown, shown.contains("配送员\n李四\n13800000011\n拨打\n短信\n备注\n放门口\n"));

		View buyer = detail.findViewById(R.id.oad_wt_buyer);
		buyer.findViewById(R.id.wtel_call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// The call button uses ACTION_DIAL, which only opens the dialer and needs no call
		// permission.
		assertEquals(Intent.ACTION_DIAL + " tel:13900000111", dial.getAction() + " " + dial.getDataString());
		buyer.findViewById(R.id.wtel_msg).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		// The message button opens an SMS composer through ACTION_SENDTO with a smsto: URI.
		assertEquals(Intent.ACTION_SENDTO + " smsto:13900000111", sms.getAction() + " " + sms.getDataString());

		// A new order whose tag has bit 2 shows the fixed hint instead of the buyer's remark.
		ViewOrderListTest.lists(main)[0].getRefreshableView().getChildAt(0).performClick();
		// Built from the intent of the first row in the waiting list, just as the accepted order
		// was.
		ActOrderDetail fresh = Robolectric.buildActivity(ActOrderDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(fresh).contains("2斤苹果"));
		assertTrue(texts(fresh), texts(fresh).contains("备注\n接单后可查看备注\n"));
	}
}
