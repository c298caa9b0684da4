/*
 * Order tab fragment that builds four ViewOrderList pages, one per order status, and shows them in
 * a ViewPager tied to a TabLayout. It registers itself with PushMessageReceiver while its view
 * exists. When a push reports a courier order id it has not seen before, it reloads the first
 * page, which holds ORDER_STATUS_SEND orders.
 */
package com.seldevan.cm.order;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerix.cm.R;
import com.vellerix.cm.adapter.AdapterPagerView;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.constants.OrderStatus;
import com.vellerix.cm.receiver.PushMessageReceiver;

import java.util.HashSet;
import java.util.Set;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 主-订单
 */
public final class FgOrder extends Fragment implements PushMessageReceiver.HandlerNewOrder {
    @InjectView(id = R.id.mt1_tabs)
    private TabLayout mOrderTab;
    @InjectView(id = R.id.mt1_viewpager)
    private ViewPager mViewPager;
    /**
     * Kept in its own field so handlerNewOrder can reload it.
     */
    private ViewOrderList _vNew;
    private MainDO mCour = MainDO.getIns();
    /**
     * Courier order ids already handled; ids are only added, never removed, for the fragment's
     * lifetime.
     */
    private Set<Long> _setIdNew = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        return inflater.inflate(R.layout.main_tab_01, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection has to run before initTabLayout, which uses the injected tab and pager views.
        InjectUtil.inject(FgOrder.this);
        initTabLayout();

        // Registered after the pages exist, so a push can reload _vNew.
        PushMessageReceiver.setHandlerNewOrder(FgOrder.this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered here so pushes after the view is destroyed no longer reach this fragment.
        PushMessageReceiver.setHandlerNewOrder(null);
    }

    /**
     * 初始化tab
     */
    private void initTabLayout() {
        Context mContext = getContext();
        _vNew = new ViewOrderList(mContext, 3, mCour, OrderStatus.ORDER_STATUS_SEND);
        ViewOrderList[] viewList = {_vNew, new ViewOrderList(mContext, 3, mCour, OrderStatus.ORDER_STATUS_COUR_ORDER),
                new ViewOrderList(mContext, 3, mCour, OrderStatus.ORDER_STATUS_COUR_GOODS),
                new ViewOrderList(mContext, 3, mCour, OrderStatus.ORDER_STATUS_COUR_ARRIVE)
        };
        // Tab titles come from R.array.tab_order and match the pages by index.
        final AdapterPagerView adapterPage =
                new AdapterPagerView(viewList, getResources().getStringArray(R.array.tab_order));

        mOrderTab.setTabsFromPagerAdapter(adapterPage);
        mViewPager.setAdapter(adapterPage);
        mOrderTab.setTabGravity(TabLayout.GRAVITY_FILL);
        // Links tab selection and page swipes in both directions.
        mOrderTab.setupWithViewPager(mViewPager);
    }

    @Override
    public void handlerNewOrder(Long orderId, int orderType, Long orderCourId) {
        // Repeat pushes for the same courier order id are ignored; e.g. two pushes with id 42
        // reload the list once.
        if (!_setIdNew.contains(orderCourId)) {
            _setIdNew.add(orderCourId);
            _vNew.reload();
        }
    }
}
