/*
 * Turns a list of OrderBean into rows of the order_item layout and caches each row's views in a
 * ViewHolder stored as the row tag. getView fills the shop, buyer, time, courier and fee fields,
 * then attaches fresh listeners that carry that row's order. A tap stores the order through
 * ActOrderDetail.setOrder and then starts that activity. A long press opens a dialog with buttons
 * to call the courier, the shop and the buyer.
 */
package com.seldevan.cm.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.cm.R;
import com.vellerix.cm.utils.MyUtils;

import java.util.List;

/**
 * 配送订单列表使用的Adapter
 */
final class AdapterOrder extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<OrderBean> mData;
	private Resources resources;

	AdapterOrder(Context context, List<OrderBean> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the OrderBean; code that needs the bean must read it
		// from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		OrderBean bean = mData.get(position);

		// Rows are inflated once and then reused, so every optional view below is set both visible
		// and gone explicitly; otherwise a recycled row would keep the previous order's
		// visibility.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, null);
			viewHolder.tvSn = (TextView) convertView.findViewById(R.id.iol_tv_sn);
			viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.item_order_shop_name_tv);
			viewHolder.tvShopAddr = (TextView) convertView.findViewById(R.id.item_order_shop_addr_tv);
			viewHolder.tvBuyerName = (TextView) convertView.findViewById(R.id.item_order_buyer_name_tv);
			viewHolder.tvOffline = (TextView) convertView.findViewById(R.id.item_order_offline);
			viewHolder.tvBuyerContact4 = (TextView) convertView.findViewById(R.id.item_order_buyer_contact_4);
			viewHolder.tvBuyerAddr = (TextView) convertView.findViewById(R.id.item_order_buyer_addr_tv);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_order_time_tv);
			viewHolder.tvTimeRange = (TextView) convertView.findViewById(R.id.io_tv_time_renge);
			viewHolder.tvNameWorker = (TextView) convertView.findViewById(R.id.iolc_tv_name_worker);
			viewHolder.tvFee = (TextView) convertView.findViewById(R.id.item_order_fee_tv);
			viewHolder.vWorker = convertView.findViewById(R.id.iolc_v_worker);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvShopName.setText(bean.getsName());
		// Concatenating with an empty string turns the int into text; passing the int directly
		// would make setText treat it as a string resource id.
		viewHolder.tvSn.setText(""+bean.getSn());
		viewHolder.tvShopAddr.setText(bean.getsAddr());
		viewHolder.tvBuyerName.setText(bean.getName());
		final String buyerContact = bean.getTel();
		if (bean.getPayMethod() != OrderBean.PAYMETHOD_OFFLINE) {
			viewHolder.tvOffline.setVisibility(View.GONE);
		} else {
			viewHolder.tvOffline.setVisibility(View.VISIBLE);
		}
		// Shows only the last four characters of the buyer phone, e.g. 13800001234 gives 1234; the
		// phone must be non-null and at least four characters long, or substring throws.
		viewHolder.tvBuyerContact4.setText(buyerContact.substring(buyerContact.length() - 4));
		viewHolder.tvBuyerAddr.setText(bean.getAddr());
		viewHolder.tvTime.setText(MyUtils.formatDateNoYear(bean.getOrderTime()));

		if (bean.getTimeExpe() != null) {
			viewHolder.tvTimeRange.setText(new StringBuilder(bean.getTimeExpe()).append(resources
					.getString(R.string.order_detail_time_range)).toString());
			viewHolder.tvTimeRange.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvTimeRange.setVisibility(View.GONE);
		}

		// Here the courier name, not a courier id as on the detail screen, decides whether the
		// courier block appears.
		if (bean.getwName() != null) {
			viewHolder.tvNameWorker.setText(bean.getwName());
			viewHolder.vWorker.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vWorker.setVisibility(View.GONE);
		}

		// Shop-type label, currency sign and courier fee joined with no separator, the same format
		// as the fee line on the detail screen.
		viewHolder.tvFee.setText(new StringBuilder(resources
				.getString(bean.getShopTypeResid()))
				.append(resources.getString(R.string.currency))
				.append(MyUtils.getRealValue(bean.getCourFee())));

		// Listeners are replaced on every bind, because a recycled row would otherwise still open
		// the order it showed before.
		convertView.setOnClickListener(new MyOnClickListener(bean));
		convertView.setOnLongClickListener(new MyOnLongClickListener(bean));
		return convertView;
	}

	/**
	 * 显示弹出层
	 */
	private void showDialogOpt(final OrderBean order) {
		// Each button dials one party: positive the courier, negative the shop, neutral the buyer.
		// The dialog has no title or message, only these buttons.
		new AlertDialog.Builder(mContext)
				.setPositiveButton(R.string.tel_worker,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.call(mContext, order.getwTel());
							}
						})
				.setNegativeButton(R.string.tel_shop,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.call(mContext, order.getsTel());
							}
						})
				.setNeutralButton(R.string.tel_buyer,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.call(mContext, order.getTel());
							}
						}).create().show();
	}

	/**
	 * Holds one row's looked-up views, so reused rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView tvSn;
		private TextView tvShopName;
		private TextView tvShopAddr;
		private TextView tvBuyerName;
		private TextView tvOffline;
		private TextView tvBuyerContact4;
		private TextView tvBuyerAddr;
		private TextView tvTime;
		private TextView tvTimeRange;
		private TextView tvNameWorker;
		private TextView tvFee;
		View vWorker;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private OrderBean order;

		public MyOnClickListener(OrderBean orderBean) {
			order = orderBean;
		}

		@Override
		public void onClick(View v) {
			ActOrderDetail.setOrder(order);
			mContext.startActivity(new Intent(mContext, ActOrderDetail.class));
		}
	}

	private class MyOnLongClickListener implements View.OnLongClickListener {
		private OrderBean order;

		public MyOnLongClickListener(OrderBean orderBean) {
			order = orderBean;
		}

		@Override
		public boolean onLongClick(View v) {
			showDialogOpt(order);
			// Returning true consumes the long press, so the tap listener does not also fire.
			return true;
		}
	}
}
