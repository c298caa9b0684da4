/*
 * Wraps the app's server calls around one shared MainDO record. Each call puts the record's id
 * into its parameters, resolves the URL through MyProperUtil and sends the request with DhNet.
 * When BbgJSONUtil.isSuc judges a response successful, the parsed data is written back into that
 * record, and the caller is told through a Handler message or a callback interface. Only
 * optFunction tells its caller about failed responses.
 */
package com.vellerix.cm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.partner.BeanPartner;
import com.vellerix.cm.partner.DBPartner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetUtil {
    /**
     * Set once from MainDO.getIns() when the single instance is built; every request reads its id
     * and stores results here.
     */
    public MainDO mCour;

    private NetUtil() {
        mCour = MainDO.getIns();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static NetUtil _netUtil = null;

    /**
     * Creates the instance lazily on first use and returns the same one afterwards.
     */
    public static NetUtil getInstance() {
        if (_netUtil == null) {
            _netUtil = new NetUtil();
        }
        return _netUtil;
    }

    /**
     * Parsing and the handler message both happen in doInBackground, and doInUI does nothing. Each
     * freight item is built with its index in the array. On success, the handler receives arg1 = 1
     * with a null obj.
     */
    public void getFreight(Context context, final Handler handler) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mCour.getId());
        params.put("isSb",false);
        String url = MyProperUtil.getUrl(context,"get_freight_list");
        new DhNet(url, params).doGetInDialog(new NetTask(context) {
            @Override
            public void doInUI(Response response, Integer transfer) {
            }

            @Override
            public void doInBackground(Response response) {
                if (BbgJSONUtil.isSuc(response)) {
                    JSONArray array = JSONUtil.getJSONArray(response.jSON(), "data");
                    mCour.setFreightNotInited(false);
                    for (int i = 0; i < array.length(); i++) {
                        mCour.addFreigth(new BeanFreight(JSONUtil.getJSONObjectAt(array, i), i));
                    }
                    sendMessage(handler, null, 1);
                }
            }
        });
    }

    public interface HandlerNetSuc {
        void handle();
    }

    public void getPartnerList(final Context mContext, final HandlerNetSuc handler) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cid", mCour.getId());
        String url = MyProperUtil.getUrl(mContext, "get_partner_list");
        new DhNet(url, map).doGet(new NetTask(mContext) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // The new list replaces the record's partners before handler.handle() runs, and
                // the DBPartner batch write follows the callback.
                if (BbgJSONUtil.isSuc(response)) {
                    JSONArray array = JSONUtil.getJSONArray(response.jSON(), "data");
                    List<BeanPartner> listPartner = new ArrayList<BeanPartner>(array.length());

                    for (int i = 0; i < array.length(); i++) {
                        listPartner.add(new BeanPartner(JSONUtil.getJSONObjectAt(array, i)));
                    }
                    mCour.setListPartner(listPartner);
                    handler.handle();
                    DBPartner.getIns(mContext).batchInsertOrUpdate();
                }
            }
        });
    }

    public interface HandlerNet {
        void handleSuc(JSONObject jsonObject);
        void handleFailure(JSONObject jsonObject);
    }

    /**
     * The parameters go as one JSON string under "data" via packPostData. On success, the record's
     * tag becomes the response's "data" int, or stays unchanged if that is missing, and the
     * server's message is toasted before handleSuc runs. Otherwise handleFailure gets the JSON
     * body, which is null when none came back.
     */
    public void optFunction(final Context mContext, int optType, int tag, boolean open, final HandlerNet handler) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fk", mCour.getId());
        map.put("optType", optType);
        map.put("open",open);
        map.put("rqType", AppContext.ORG_TYPE);
        map.put("tag",tag);
        String url = MyProperUtil.getUrl(mContext, "opt_function");
        new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(mContext) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (BbgJSONUtil.isSuc(response)) {
                    mCour.setTag(BbgJSONUtil.getInt(response.jSON(),"data",mCour.getTag()));
                    Toast.makeText(mContext,BbgJSONUtil.getString(response.jSON(),"message"),Toast.LENGTH_SHORT).show();
                    handler.handleSuc(response.jSON());
                } else {
                    handler.handleFailure(response.jSON());
                }
            }
        });
    }

    private void sendMessage(Handler netHandler, Object obj, int arg1) {
        // Message.obtain reuses a pooled Message rather than allocating a new one.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.arg1 = arg1;
        netHandler.sendMessage(msg);
    }

}
