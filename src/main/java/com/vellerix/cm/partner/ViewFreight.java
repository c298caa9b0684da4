/*
 * Lets the user choose how freight is charged for one partner: the default scheme, one fixed
 * freight for all areas, or separate freights per zone, each picked with a radio button. The
 * constructor derives the current mode from the partner's custom-fee bit and fid, then
 * initSpFreight loads the freight list if needed and shows the chosen freight name. Each tap asks
 * for confirmation, and rqSetShop posts the new fid and tag to the server. Only a successful reply
 * moves the checked button, swaps the visible detail view and writes fid and tag back into the
 * BeanPartner. Per-zone freights are fetched by rqGetPaf, cached on the partner and listed through
 * AdapterZone.
 */
package com.vellerix.cm.partner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.utils.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一的设置界面视图：不同的设置用不同的单位设置
 * 
 */
final class ViewFreight extends LinearLayout {
    private ActPartnerDetail _owner;
    private MainDO _cour;
    private BeanPartner _partner;
    /** 使用标准运费计算方案的单选按钮 */
    private RadioButton rbFreightDef,
    /** 使用统一运费计算方案的单选按钮 */
    rbFreightFix,
    /** 使用对各地管理部/区域采用不同运费计算的单选按钮 */
    rbFreightMulti,
    /** 记录当前正使用着运费计算的单选按钮 */
    _rbFreightCur;
    /** 使用统一运费计算方案时的运费计算方案View */
    private View vFreightFix,
    /** 记录当前需要另外显示其内容的View,如果为null，说明当前用的是默认的 */
    _vParamsVisible;
    /** 使用统一运费时显示的当前运费计算方案的名称 */
    private TextView tvFreightFix;
    /** 使用不同运费时的总运费设置表 */
    private ListView lvAddr;
    /** 统一运费方案在运费方案列表中的位置 */
    private int _iFixFreight = 0;

    public ViewFreight(final ActPartnerDetail owner, final MainDO cour, final BeanPartner partner) {
        super(owner);
        _owner = owner;
        _partner = partner;
        _cour = cour;
        // Starts from the default freight's index so the fixed-freight dialog has a valid
        // preselection before initSpFreight settles the real one.
        _iFixFreight = cour.getFreightDef().getIndex();
        // With attachToRoot true the layout is inflated into this view itself, so v is this
        // layout.
        View v = LayoutInflater.from(owner).inflate(R.layout.partner_v_fee, this, true);
        rbFreightDef = (RadioButton) v.findViewById(R.id.pad_rb_freight_def);
        rbFreightFix = (RadioButton) v.findViewById(R.id.pad_rb_freight_fix);
        rbFreightMulti = (RadioButton) v.findViewById(R.id.pad_rb_freight_multi);
        vFreightFix = v.findViewById(R.id.pvf_v_freight_fix);
        tvFreightFix = (TextView) v.findViewById(R.id.pvf_tv_freight_fix);
        lvAddr = (ListView) v.findViewById(R.id.pad_lv_addr);
        // 标识当前选中了的

        if (MyUtils.and(partner.getTag(), BeanPartner.TAG_FEE_CUSTOM)) {
            if (partner.getFid() != null) {
                _rbFreightCur = rbFreightFix;
                _vParamsVisible = vFreightFix;
            } else {
                _rbFreightCur = rbFreightMulti;
                _vParamsVisible = lvAddr;
            }
            // Default mode has no extra view, so _vParamsVisible stays null.
            _vParamsVisible.setVisibility(View.VISIBLE);
        } else {
            _rbFreightCur = rbFreightDef;
        }
        // setChecked does not fire click listeners, and these are attached afterwards, so no
        // dialog opens during construction.
        _rbFreightCur.setChecked(true);
        initSpFreight(cour, partner);
        // 1. 使用默认运费的处理
        rbFreightDef.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rbFreightCur != rbFreightDef) {
                    // Clearing bit 0 keeps the other tag bits, so tag 5 becomes 4. A null fid is
                    // sent, so the partner later reads as default mode.
                    showDialogSetShop(rbFreightDef, null, null,
                            partner.getTag() & ~BeanPartner.TAG_FEE_CUSTOM, R.string.partner_freight_def);
                }
            }
        });
        // 2. 使用统一运费的更新
        rbFreightFix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rbFreightCur != rbFreightFix) {
                    // The fixed scheme needs a freight choice first, so the list dialog opens
                    // instead of the plain confirmation.
                    showDialogFreightFix();
                }
            }
        });
        // 3. 使用不同区域的运费的更新
        rbFreightMulti.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rbFreightCur != rbFreightMulti) {

                    /* /////////////////////////////////// 运费计算的显示设置 //////////////////////////////////// */
                    if (!cour.isInitedZone()) {
                        owner.rqGetAddr(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                rqGetPaf();
                            }
                        });
                    } else if (partner.getMapZoneFreight() == null) {
                        rqGetPaf();
                    } else {
                        showAddr();
                    }
                    /* /////////////////////////////////// 设置为其运费计算方案 //////////////////////////////////// */
                    showDialogSetShop(rbFreightMulti, lvAddr, null, partner.getTag()
                            | BeanPartner.TAG_FEE_CUSTOM, R.string.sc_cb_freigh_multi);
                }

            }
        });
    }

    /**
     * Needs the freight list. If it is not loaded yet, this asks NetUtil to fetch it and calls
     * itself again from the handler, then settles the fixed-freight index and display.
     */
    private void initSpFreight(final MainDO cour, final BeanPartner partner) {
        if (cour.isFreightUninited()) {
            NetUtil.getInstance().getFreight(_owner, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    initSpFreight(cour, partner);
                }
            });
        } else {
            if (partner.getFid() != null) {
                // Looks up the saved fixed freight by id and uses its index as the dialog's
                // preselected row.
                BeanFreight freightBean = cour.getFreight(partner.getFid());
                _iFixFreight = freightBean.getIndex();
                // The name is filled and the panel shown only when fixed mode is current;
                // otherwise the panel stays hidden.
                if (_rbFreightCur == rbFreightFix) {
                    tvFreightFix.setText(freightBean.getName());
                    vFreightFix.setVisibility(View.VISIBLE);
                }
            } else {
                _iFixFreight = cour.getFreightDef().getIndex();
            }
            // Tapping the fixed-freight panel reopens the choice, so the user can switch to
            // another fixed freight without leaving the mode.
            vFreightFix.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogFreightFix();
                }
            });
            // A partner already on per-zone freight shows its zones at once.
            if (_rbFreightCur == rbFreightMulti) {
                // Here the zone list is always requested before rqGetPaf, unlike the tap handler,
                // which reuses zones that are already loaded.
                _owner.rqGetAddr(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        rqGetPaf();
                    }
                });
            }
        }
    }

    private void showAddr() {
        // A new adapter is built on each call, reading the partner's current zone-freight map.
        lvAddr.setAdapter(new AdapterZone(_owner, _partner));
    }

    /** 提供更方便统一的设置 */
    private void showDialogSetShop(final RadioButton rbFreight, final View vParamsVisible, final Long freightId,
            final int tag, int resMode) {
        Resources res = getResources();
        StringBuilder sMsg = new StringBuilder(getResources().getString(R.string.partner_dm_set));
        // The mode name is inserted just before the template's last character; with a 10-character
        // template it goes in at index 9.
        sMsg.insert(sMsg.length() - 1, res.getString(resMode));
        new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_alert).setMessage(sMsg)
                .setPositiveButton(R.string.set_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirming sends anything to the server, and the buttons move only
                        // after success.
                        rqSetShop(rbFreight, vParamsVisible, freightId, tag);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling unchecks the tapped button so no change shows; _rbFreightCur
                        // is left as it was.
                        rbFreight.setChecked(false);
                    }
                }).create().show();
    }

    /**
     * @param rbFreight
     * @param vParamsVisible
     * @param freightId
     * @param tag
     *            已综合了{@link BeanPartner}中的tag原有的标识位（非运费计算部分）
     */
    private void rqSetShop(final RadioButton rbFreight, final View vParamsVisible, final Long freightId, final int tag) {
        // The request carries the partner's id, the fid only when one is chosen, and the full tag
        // with its other bits kept.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", _partner.getId());
        if (freightId != null) {
            map.put("fid", freightId);
        }
        map.put("tag", tag);

        String url = MyProperUtil.getUrl(_owner, "set_partner");
        new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(_owner) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (BbgJSONUtil.isSuc(response)) {
                    // 将上一次设置的隐藏
                    if (_rbFreightCur != rbFreight) {
                        _rbFreightCur.setChecked(false);
                        _rbFreightCur = rbFreight;
                        if (_vParamsVisible != null) {
                            _vParamsVisible.setVisibility(View.GONE);
                        }
                        _vParamsVisible = vParamsVisible;
                        if (vParamsVisible != null) {
                            vParamsVisible.setVisibility(View.VISIBLE);
                        }
                    }
                    if (rbFreight == rbFreightFix) {
                        // freightId is non-null on this path because only the fixed-freight dialog
                        // passes rbFreightFix.
                        tvFreightFix.setText(_cour.getFreight(freightId).getName());
                    }
                    // 更新对内存中partner所有形式的运费计算方式
                    _partner.setFid(freightId);
                    _partner.setTag(tag);
                    Toast.makeText(_owner, R.string.partner_t_fee, Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the tapped button is unchecked unless it was already the current
                    // mode, as when the fixed freight is only being changed.
                    if (_rbFreightCur != rbFreight) {
                        rbFreight.setChecked(false);
                    }
                }
            }
        });

    }

    private void showDialogFreightFix() {
        // Names are listed in freight-list order, so _iFixFreight is both the checked row and an
        // index into this list.
        List<BeanFreight> mListFreight = _cour.getListFreight();
        int size = mListFreight.size();
        CharSequence[] freightNames = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            freightNames[i] = mListFreight.get(i).getName();
        }

        // Saved so Cancel can undo row taps, which update _iFixFreight immediately.
        final int iFixFreightOld = _iFixFreight;
        new AlertDialog.Builder(_owner).setTitle(R.string.partner_dt_freight_fix)
                .setSingleChoiceItems(freightNames, _iFixFreight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _iFixFreight = which;
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_rbFreightCur != rbFreightFix)
                            rbFreightFix.setChecked(false);
                        _iFixFreight = iFixFreightOld;
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the id of the freight at the selected position and sets the custom
                        // bit, marking fixed mode together with the non-null fid.
                        rqSetShop(rbFreightFix, vFreightFix, _cour.getListFreight().get(_iFixFreight).getId(),
                                _partner.getTag() | BeanPartner.TAG_FEE_CUSTOM);
                    }
                }).create().show();
    }

    private void rqGetPaf() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sends the partner's id under the key pid.
        map.put("pid", _partner.getId());

        String url = MyProperUtil.getUrl(_owner, "get_paf_list");
        new DhNet(url, map).doGet(new NetTask(_owner) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (BbgJSONUtil.isSuc(response)) {
                    // Each element pairs a zone id aid with a freight id; a missing fid falls back
                    // to 0 before being looked up in the cached freight list.
                    JSONArray jArrPafs = BbgJSONUtil.getJSONArray(response.jSON(), "data");
                    JSONObject jo;
                    Long aid, fid;
                    int len = jArrPafs.length();
                    Map<Long, BeanFreight> mapZoneFreight = new HashMap<Long, BeanFreight>(len);
                    for (int i = 0; i < len; i++) {
                        jo = BbgJSONUtil.getJSONObjectAt(jArrPafs, i);
                        aid = BbgJSONUtil.getLong(jo, "aid");
                        fid = BbgJSONUtil.getLong(jo, "fid", 0l);
                        mapZoneFreight.put(aid, _cour.getFreight(fid));
                    }
                    // Cached on the partner, so later taps on the per-zone button show the map
                    // without refetching; if the request fails, nothing is cached or shown.
                    _partner.setMapZoneFreight(mapZoneFreight);
                    showAddr();
                }
            }
        });
    }
}
