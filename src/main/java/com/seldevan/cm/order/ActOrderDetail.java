/*
 * Shows one delivery order's full detail screen from an OrderBean handed over through the static
 * setOrder slot before the activity starts. onCreate sets the layout and calls initData. When the
 * bean already holds its goods list, initData draws at once. Otherwise it first fetches the detail
 * from the server and draws in the response handler. drawDetails fills each view from the bean and
 * hides the shop phone, courier block or time range when their data are missing.
 */
package com.seldevan.cm.order;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.vellerix.cm.R;
import com.vellerix.cm.app.NetUrlBbg;
import com.vellerix.cm.constants.OrderStatus;
import com.vellerix.cm.constants.PayMethod;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.widget.ListViewBBG;
import com.vellerix.cm.widget.WdTel;

import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public final class ActOrderDetail extends BaseAct implements OrderStatus {
	/**
	 * Shared by every instance and replaced by each setOrder call; it must be set before onCreate
	 * runs, or initData fails on null.
	 */
	private static OrderBean _orderBean;

	@Inject
	private EventBus eventBus;
	@InjectView(id = R.id.oad_tv_sn)
	private TextView tvOrderNo;
	@InjectView(id = R.id.oad_tv_time)
	private TextView tvTime;
	@InjectView(id = R.id.oad_tv_time_last)
	private TextView tvTimeLast;
	@InjectView(id = R.id.oad_tv_status)
	private TextView tvStatus;
	@InjectView(id = R.id.od_lv_goods)
	private ListViewBBG lvGoods;
	@InjectView(id = R.id.id_order_details_paymethod)
	private TextView tvPayMethod;
	@InjectView(id = R.id.id_order_details_total)
	private TextView tvTotal;
	@InjectView(id = R.id.id_order_details_tag)
	private TextView tvFreight;
	@InjectView(id = R.id.id_order_details_get_name)
	private TextView tvGetName;
	@InjectView(id = R.id.oad_wt_shop)
	private WdTel wtShop;
	@InjectView(id = R.id.id_order_details_get_addr)
	private TextView tvGetAddr;
	@InjectView(id = R.id.aod_tv_time_range)
	private TextView tvTimeRange;
	@InjectView(id = R.id.id_order_details_send_name)
	private TextView tvSendName;
	@InjectView(id = R.id.oad_wt_buyer)
	private WdTel wtBuyer;
	@InjectView(id = R.id.id_order_details_send_addr)
	private TextView tvSendAddr;
	@InjectView(id = R.id.aodc_v_worker)
	private View vWorker;
	@InjectView(id = R.id.aodc_tv_name_worker)
	private TextView tvNameWorker;
	@InjectView(id = R.id.oad_wt_cour)
	private WdTel wtCour;
	@InjectView(id = R.id.id_order_details_remark)
	private TextView tvRemark;

	/**
	 * Package-private hand-off called just before this activity is started, since the starting
	 * Intent carries no order data.
	 */
	static void setOrder(OrderBean orderBean) {
		_orderBean = orderBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_act_detail);

		initData();
	}

	/**
	 * A null goods list triggers a server fetch of the detail before drawing; any non-null list,
	 * even an empty one, is drawn straight from the stored bean.
	 */
	private void initData() {
		if (_orderBean.getGoodsList() == null) {
			rqGetDetail();
		} else {
			drawDetails();
		}
	}

	/**
	 * Several views use append, which adds to the label text the layout already holds, so this
	 * must run only once per created view or the values repeat.
	 */
	private void drawDetails() {
		final OrderBean order = _orderBean;
		lvGoods.setAdapter(new AdapterOrderGoods(this, order.getGoodsList()));

		// Only PAYMETHOD_SELF changes this text. Other values keep the layout's text.
		if (order.getPayMethod() == PayMethod.PAYMETHOD_SELF) {
			tvPayMethod.setText(R.string.pay_method_self);
		}
		final Resources res = getResources();
		tvTotal.append(MyUtils.getRealValue(order.getTotal()));
		// Built as the shop-type label, then the currency sign, then the courier fee, joined with
		// no separator.
		tvFreight.setText(new StringBuilder(res.getString(order
				.getShopTypeResid())).append(res.getString(R.string.currency))
				.append(MyUtils.getRealValue(order.getCourFee())));
		tvGetName.setText(order.getsName());
		if (MyUtils.isEmpty(order.getsTel())) {
			wtShop.setVisibility(View.GONE);
		} else {
			wtShop.setText(order.getsTel());
		}
		tvGetAddr.setText(order.getsAddr());

		// The time range view keeps its layout visibility unless an expected time is present.
		if (_orderBean.getTimeExpe() != null) {
			tvTimeRange.setText(new StringBuilder(order.getTimeExpe())
					.append(res.getString(R.string.order_detail_time_range)));
			tvTimeRange.setVisibility(View.VISIBLE);
		}
		tvSendName.setText(order.getName());
		wtBuyer.setText(order.getTel());
		tvSendAddr.setText(order.getAddr());
		// A courier id decides whether the courier name and phone are shown; without one the whole
		// courier block is hidden.
		if (order.getCwid() != null) {
			tvNameWorker.setText(order.getwName());
			wtCour.setText(order.getwTel());
		} else {
			vWorker.setVisibility(View.GONE);
		}
		tvTime.append(MyUtils.formatDate(order.getOrderTime()));
		tvTimeLast.append(MyUtils.formatDate(order.getTimeLast()));
		tvOrderNo.append(Integer.toString(order.getSn()));
		tvStatus.append(res.getString(order.getStatusResid()));

		// For ORDER_STATUS_SEND where the tag has ORDER_TAG_TYPE_WORK, a fixed hint replaces the
		// buyer remark.
		if (order.getStatus() == ORDER_STATUS_SEND
				&& MyUtils.and(order.getTag(), OrderBean.ORDER_TAG_TYPE_WORK)) {
			tvRemark.setText(R.string.od_tv_remark_hint);
		} else {
			tvRemark.setText(order.getRemark());
		}
	}

	/**
	 * The query carries id, status and type, e.g. ORDER_GET_DETAIL?id=12&status=3&type=1. The
	 * no-argument Handler binds to the thread running onCreate, so drawDetails runs there. On a
	 * failed response nothing is drawn and the screen keeps its layout texts.
	 */
	private void rqGetDetail() {
		final OrderBean order = _orderBean;
		NetBbg.getBbgUi(new StringBuilder(NetUrlBbg.ORDER_GET_DETAIL).append("?id=")
				.append(order.getId()).append("&status=")
				.append(order.getStatus()).append("&type=")
				.append(order.getType()), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					_orderBean.setDetail(BbgJSONUtil.getJSONObject(
							(JSONObject) msg.obj, "data"));
					drawDetails();
				}
			}
		});
	}
}
