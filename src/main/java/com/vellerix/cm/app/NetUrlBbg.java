package com.vellerix.cm.app;

public final class NetUrlBbg {

    ///---------------------公共的
    /**登录*/
    public static final String LOGIN_MAIN="cour/capLogin";//主体休系登录

    ///---------------------订单
    //订单页
    public static final String ORDER_GET_LIST = "order/getListCour";//得到商户的
    public static final String ORDER_GET_DETAIL = "order/getDetailCour";//订单详情
    ///---------------------我的
    public static final String COUR_GET= "cour/get_cour";//获取骑手
}
