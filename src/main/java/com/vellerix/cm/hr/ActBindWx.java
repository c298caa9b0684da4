/*
 * Shows whether the current user already has a bound receiving account, and otherwise offers a
 * link the user can copy to bind one. On create it asks the server for the receiver; on success it
 * hides the bind panel and shows the account nickname, and on any other response it builds an
 * OAuth authorize link from the intent id and the courier's fid. The copy button puts that link on
 * the clipboard and sets isCopyed. Once a copy has been made and the screen has been paused, every
 * later resume runs the query again, so the bound account appears when the user returns.
 */
package com.vellerix.cm.hr;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public final class ActBindWx extends BaseAct {
    /**
     * Intent extra key for the long id that goes into the link; if it is absent or 0, no link is
     * built.
     */
    static final String INTENT_NAME_UID = "A";
    /**
     * Neither flag is ever reset. After one copy followed by one pause, every later resume sends a
     * new query.
     */
    private boolean isCopyed, isPaused;// isPaused单独使用无用，确保圈是暂停产生的
    @InjectView(id = R.id.fa_tv_account) private TextView tvAccount;
    @InjectView(id = R.id.fa_tv_link) private TextView tvLink;
    @InjectView(id = R.id.fa_v_account) private View vAccount;
    @InjectView(id = R.id.fa_v_bind) private View vBind;
    @InjectView(id = R.id.fa_bt_copy, click = "onClickCallBack") private TextView tvCopy;
    /**
     * Shared MainDO instance; its fid becomes part of the link's redirect.
     */
    private MainDO mCour = MainDO.getIns();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_act_bind_wx);
        rqGetReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are needed. onResume also runs right after onCreate on first start, and
        // isCopyed is still false then, so the request is not sent twice.
        if (isCopyed && isPaused) {
            rqGetReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Called only when the receiver query does not succeed. With id 0, tvLink keeps whatever text
     * the layout gave it.
     */
    private void initView() {
        long id = getIntent().getLongExtra(INTENT_NAME_UID, 0);
        if (id != 0) {
            StringBuilder sbLink = new StringBuilder("https://open.weixin.qq.com/connect/oauth2/")
                    .append("authorize?")
                    .append("appid=YOUR_WX_APP_ID")
                    .append("&redirect_uri=https://shop.vendor.example/business/")
                    .append("wx_client_authority_success?")
                    .append("sid=0")
                    .append("@@@5@@@").append(id)
                    .append("@@@").append(mCour.getFid())
                    .append("&response_type=code")
                    .append("&scope=snsapi_userinfo")
                    .append("&state=smIAfMJ7yN9S")
                    .append("&component_appid=YOUR_WX_COMPONENT_APP_ID")
                    .append("#wechat_redirect");
            tvLink.setText(sbLink);
        }
    }

    @SuppressWarnings("deprecation")
    public void onClickCallBack(View v) {
        // Uses the text-only android.content.ClipboardManager API, which is why the method
        // suppresses deprecation warnings.
        ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies exactly what tvLink shows, so if the link was never built, the layout's text is
        // copied instead.
        cbm.setText(tvLink.getText().toString());
        Toast.makeText(this, R.string.t_copy_link, Toast.LENGTH_SHORT).show();
        isCopyed = true;
    }

    private void rqGetReceiver() {//查询是否绑定微信
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", MainDO.getIns().getUid());
        String url = MyProperUtil.getUrl(this, "get_wx_receiver");
        new DhNet(url, map).doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // Success switches to the account panel and shows "nickname" from the "data"
                // object; any other outcome builds and shows the link instead.
                if (BbgJSONUtil.isSuc(response)) {
                    vBind.setVisibility(View.GONE);
                    vAccount.setVisibility(View.VISIBLE);
                    JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
                    tvAccount.setText(BbgJSONUtil.getString(jo, "nickname"));
                } else
                    initView();
            }
        });
    }
}
