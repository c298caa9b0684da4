/*
 * Manages a merchant's workers: it loads the courier record and the worker list, lists the
 * workers, and lets the user search an account, add a worker, dismiss one or open one's detail
 * screen. The MainDO singleton holds the courier data and the worker list, and workerList is taken
 * from it in showWorker. List positions from clicks, dialogs and ActWorker all index into
 * workerList. A search sends the typed username to the server, and the reply code decides which
 * dialog opens. The add dialog validates its fields, posts them through addorSetWorker, appends
 * the resulting bean to workerList and opens ActWorker at its new last index.
 */
package com.vellerix.cm.hr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.NetBbg;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.app.NetUrlBbg;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActHr extends BaseAct implements Job {
    /**
     * Created only in showWorker, once a worker list is available; until then it is null.
     */
    private AdapterWorker adapterWorker;
    @InjectView(id = R.id.ash_et_username) private EditText etUsername;
    @InjectView(id = R.id.id_hr_lv_workers) private ListView lvWorkers;

    @InjectView(click = "onClickCallBack", id = R.id.ah_bt_new) private TextView btNew;
    @InjectView(click = "onClickCallBack", id = R.id.ash_bt_search) private TextView btSearch;
    @InjectView(id = R.id.ha_tv_wages_worker) private TextView tvWagesWorker;
    @InjectView(id = R.id.ha_tv_wages_manager) private TextView tvWagesManager;
    @InjectView(id = R.id.ha_tv_wages_addr_manager) private TextView tvWagesAddrManager;

    private MainDO mCour = MainDO.getIns();
    /**
     * Positions from the list view, the option dialogs and the index sent to ActWorker all refer
     * to this list's order.
     */
    private List<BeanWorker> workerList;
    private Resources mResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_act);
        mResource = getResources();
        // A null name is taken to mean the courier has not been loaded yet, so both the worker
        // list and the courier are fetched. Otherwise the cached wages are shown, and workers are
        // fetched only if MainDO has no list yet.
        if (mCour.getName() == null) {
            rqGetListWorker();
            rqGetCour();
        } else {
            showWages();
            if (mCour.getListWorker() != null) {
                showWorker();
            } else {
                rqGetListWorker();
            }
        }
    }

    /**
     * Shows the worker, manager and address-manager rates from the courier record, each formatted
     * by MyUtils.getRadio.
     */
    private void showWages() {
        tvWagesWorker.setText(MyUtils.getRadio(mCour.getWorkerRadio()));
        tvWagesManager.setText(MyUtils.getRadio(mCour.getManagerRadio()));
        tvWagesAddrManager.setText(MyUtils.getRadio(mCour.getAddrRadio()));
    }

    /**
     * Each call takes the list again from MainDO and builds a fresh adapter, so a reload replaces
     * both.
     */
    private void showWorker() {
        workerList = mCour.getListWorker();
        adapterWorker = new AdapterWorker(this, workerList);
        lvWorkers.setAdapter(adapterWorker);
        lvWorkers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogOpt(position);
                // Returning true consumes the long press, so the item click does not also open the
                // detail screen.
                return true;
            }
        });
        lvWorkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoActWorker(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK redraws the rows from the current workerList; nothing is fetched again.
        if (resultCode == RESULT_OK) {
            adapterWorker.notifyDataSetChanged();
        }
    }

    private void gotoActWorker(int posi) {
        Intent intent = new Intent(this, ActWorker.class);
        // The index into workerList is passed under INTENT_POSI, so it only names the right worker
        // while the list order is unchanged.
        intent.putExtra(ActWorker.INTENT_POSI, posi);
        // Request code 0 is the only one this activity uses; onActivityResult does not check it.
        startActivityForResult(intent, 0);
    }

    public void onClickCallBack(View view) {
        switch (view.getId()) {
            case R.id.ah_bt_new:// 添加
                showDialogWorker(null, "");
                break;
            case R.id.ash_bt_search:// 检查用户是否注册
                searchUser();
                break;
        }
    }

    private void rqGetCour() {
        // The request path is COUR_GET plus "?cid=" and the courier id. The response's "data"
        // object is loaded into MainDO before the wages are drawn from it.
        NetBbg.getBbgUi(new NetBbg.GetBbg() {
            @Override
            public void response(JSONObject jo) {
                mCour.set(JSONUtil.getJSONObject(jo, "data"));
                showWages();
            }

            @Override
            public StringBuilder urlPathAndData() {
                return new StringBuilder(NetUrlBbg.COUR_GET)
                        .append("?cid=").append(mCour.getId());
            }
        });
    }

    /**
     * Queries workers by courier id ("fk") and organisation type ("rqT"). On success, each element
     * of "data" becomes a BeanWorker, and the list is stored in MainDO before showWorker reads it
     * back. After that, DBWorker.batchInsertOrUpdate runs with no list argument.
     */
    private void rqGetListWorker() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fk", mCour.getId());
        params.put("rqT", AppContext.ORG_TYPE);
        String url = MyProperUtil.getUrl(this, "get_worker_list");
        new DhNet(url, params).doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (BbgJSONUtil.isSuc(response)) {
                    JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
                    int length = ja.length();
                    // Sized up front to the array length, since exactly that many beans are added.
                    List<BeanWorker> list = new ArrayList<BeanWorker>(length);
                    for (int i = 0; i < length; i++) {
                        list.add(new BeanWorker(BbgJSONUtil.getJSONObjectAt(ja, i)));
                    }
                    mCour.setListWorker(list);
                    showWorker();
                    DBWorker.getIns(ActHr.this).batchInsertOrUpdate();
                }
            }
        });
    }

    private void searchUser() {// 一搜
        // The username is trimmed before sending; a blank entry shows a toast and sends no
        // request.
        final String username = etUsername.getText().toString().trim();
        if (MyUtils.notEmpty(username)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", username);
            params.put("fk", mCour.getId());// 添加后保存的商户号
            params.put("rqType", AppContext.ORG_TYPE);// 从商务圈进行检验
            String url = MyProperUtil.getUrl(this, "check_username");
            new DhNet(url, params).doGet(new NetTask(this) {
                @SuppressLint("InflateParams")
                @Override
                public void doInUI(Response response, Integer transfer) {
                    JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
                    // If the reply has no "code", it is read as 125, so it takes the
                    // existing-account branch and builds a bean from whatever "data" holds.
                    switch (BbgJSONUtil.getInt(response.jSON(), "code", 125)) {
                        case 680:// 未注册
                            // Opens the new-account form with the typed username filled in.
                            showDialogWorker(null, username);// 1、添加用户
                            break;
                        case 664:
                            // Builds a message from the left quote, name, mark, job label and the
                            // "already exists" text. This only informs the user; nothing is added.
                            StringBuilder sb = new StringBuilder(mResource.getString(R.string.double_quote_left))
                                    .append(JSONUtil.getString(jo, "name"))
                                    .append(JSONUtil.getString(jo, "mark"))
                                    .append(getResources().getString(
                                            BeanWorker.getJobResid(BbgJSONUtil.getInt(jo,
                                                    "job", 0))))
                                    .append(mResource.getString(R.string.ash_d_worker_exist));
                            new AlertDialog.Builder(ActHr.this)
                                    .setTitle(R.string.dialog_alert)
                                    .setMessage(sb.toString())
                                    .setPositiveButton(R.string.known, null).create().show();
                            break;
                        case 125:
                            // Builds a bean from the returned id, name and tel plus the typed
                            // username, and opens the form in existing-account mode.
                            showDialogWorker(new BeanWorker(BbgJSONUtil.getLong(jo,
                                    "id").longValue(),
                                    username, BbgJSONUtil.getString(jo, "name"),
                                    BbgJSONUtil.getString(jo, "tel")), "");
                            break;
                        case 665:// 由商户的主账户添加或设置管理员
                            // Shows the server's "msg" text as it is.
                            new AlertDialog.Builder(ActHr.this)
                                    .setTitle(R.string.dialog_alert)
                                    .setMessage(JSONUtil.getString(response.jSON(), "msg"))
                                    .setPositiveButton(R.string.known, null).create().show();
                            break;
                        // Any other code is ignored without feedback.
                        default:
                            break;
                    }
                }
            });
        } else {
            toast(R.string.ash_t_no_account);
        }
    }

    /**
     * The negative button leads to the dismiss confirmation; the positive button calls the
     * worker's tel.
     */
    private void showDialogOpt(final int position) {// 长按
        new AlertDialog.Builder(this)
                .setNegativeButton(R.string.dr_d_fire_worker, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialogDel(position);
                    }
                })
                .setPositiveButton(R.string.dt_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyUtils.call(ActHr.this, workerList.get(position).getTel());
                    }
                }).create().show();
    }

    private void showDialogDel(final int posi) {
        // The confirmation text is the status message followed by the worker's name.
        StringBuilder sbMsg = new StringBuilder(getResources().getString(R.string.hr_d_set_status_msg))
                .append(workerList.get(posi).getName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_alert).setMessage(sbMsg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rqSetStatus(posi);
                    }
                }).create().show();
    }

    // 设置工人状态、商户移除工人
    private void rqSetStatus(final int posi) {
        // Posts the worker id with the dismissal status, packed by packPostData. The position was
        // captured when the dialog opened, so removal assumes the list order has not changed since
        // then.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", workerList.get(posi).getId());
        map.put("status", WorkerStatus.WORKER_STATUS_DIMISSION);// 移除状态
        map.put("rqType", AppContext.ORG_TYPE);
        String url = MyProperUtil.getUrl(this, "set_worker_status");
        new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // Only code 123 removes the row and shows the success toast; any other code leaves
                // the list as it is, with no message.
                if (123 == JSONUtil.getInt(response.jSON(),
                        "code")) {// 移除
                    workerList.remove(posi);
                    adapterWorker.notifyDataSetChanged();
                    toast(R.string.hr_t_fire_suc);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showDialogWorker(final BeanWorker worker, String account) {
        @SuppressWarnings("static-access")
        final View v = LayoutInflater.from(this).inflate(R.layout.hr_dialog_add, null);
        final EditText etAccount = (EditText) v.findViewById(R.id.hda_et_account);
        final EditText etName = (EditText) v.findViewById(R.id.hda_et_name);
        final EditText etTel = (EditText) v.findViewById(R.id.hda_et_tel);
        final EditText etNum = (EditText) v.findViewById(R.id.hda_et_num);
        final EditText etTime = (EditText) v.findViewById(R.id.hda_et_time);
        final EditText etRadio = (EditText) v.findViewById(R.id.hda_et_radio);
        final View vNum = v.findViewById(R.id.hda_v_num);
        final CheckBox cbNum = (CheckBox) v.findViewById(R.id.hda_cb_num);
        final CheckBox cbSunday = (CheckBox) v.findViewById(R.id.hda_cb_sunday);
        final CheckBox cbMonday = (CheckBox) v.findViewById(R.id.hda_cb_monday);
        final CheckBox cbTuesday = (CheckBox) v.findViewById(R.id.hda_cb_tuesday);
        final CheckBox cbWednesday = (CheckBox) v.findViewById(R.id.hda_cb_wednesday);
        final CheckBox cbThursday = (CheckBox) v.findViewById(R.id.hda_cb_thursday);
        final CheckBox cbFriday = (CheckBox) v.findViewById(R.id.hda_cb_friday);
        final CheckBox cbSaturday = (CheckBox) v.findViewById(R.id.hda_cb_saturday);
        // The count and time fields stay hidden until the checkbox is ticked, and only then are
        // they read on submit.
        cbNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                vNum.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // The default share is 100, which is divided by 100 on submit, so a worker added with the
        // default gets a taxRadio of 1.0.
        etRadio.setText("100");
        // A null worker shows the new-account form with editable account, name and tel; a non-null
        // worker shows that user's account and name as fixed text.
        if (worker == null) {
            v.findViewById(R.id.hda_v_regist).setVisibility(View.VISIBLE);// 注册账户
            etAccount.setText(account);
        } else {
            v.findViewById(R.id.hda_v_exist).setVisibility(View.VISIBLE);// 员工账户
            ((TextView) v.findViewById(R.id.hda_tv_username)).setText(worker.getAccount());// 账户
            ((TextView) v.findViewById(R.id.hda_tv_name)).setText(worker.getName());// 名字
        }
        // The positive button gets a null listener here, and its real handler is set on the button
        // after show. A listener set directly on the button does not dismiss the dialog, so a
        // validation failure returns and leaves the form open.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.hr_dt_add_worker)
                .setView(v)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(R.string.bt_add_confirm, null).create();
        dialog.show();// 在builder.create()后,不然点掉后自动关闭
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<String, Object>();
                // For a new account, the account, name and tel are checked in that order, and the
                // first failure shows a toast and stops. For an existing user, only uid and id are
                // sent.
                if (worker == null) {
                    String username = com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etAccount);
                    if ("".equals(username)) {
                        etAccount.requestFocus();
                        toast(R.string.t_account_null);
                        return;
                    }
                    String name = etName.getText().toString().trim();
                    if ("".equals(name)) {
                        toast(R.string.arn_t_name_null);
                        return;
                    }
                    String tel = com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etTel);
                    if (!MyUtils.isPhonenum(tel)) {
                        toast(R.string.t_tel_error);
                        return;
                    }
                    map.put("account", username);
                    map.put("name", name);
                    map.put("tel", tel);
                } else {
                    map.put("uid", worker.getUid());
                    map.put("id", worker.getId());
                }
                // A null result means the share text could not be read as a number. For example,
                // "80" becomes 80f and is sent as 0.8.
                Float workerFee = MyUtils.getFloatValue(etRadio.getText().toString().trim());
                if (workerFee == null) {
                    Toast.makeText(ActHr.this, R.string.aci_t_worker_fee_error, Toast.LENGTH_SHORT).show();
                } else {
                    // This branch is reached only with a share that is a number, since an empty or
                    // non-numeric one shows a toast and sends nothing.
                    map.put("taxRadio", workerFee / 100);
                    // With the checkbox ticked, both count and time span must be non-empty before
                    // either is parsed and added.
                    if (cbNum.isChecked()) {
                        String numTemp = etNum.getText().toString();
                        if ("".equals(numTemp)) {
                            Toast.makeText(ActHr.this, R.string.hda_t_num_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String timeSpanTmp = etTime.getText().toString();
                        if ("".equals(timeSpanTmp)) {
                            Toast.makeText(ActHr.this, R.string.hda_t_time_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        map.put("num", Integer.valueOf(numTemp));
                        map.put("timeSpan", Integer.valueOf(timeSpanTmp));
                    }
                    // The spinner position is passed through getJob.
                    int position = ((Spinner) v.findViewById(R.id.hda_sp_job)).getSelectedItemPosition();
                    // getJob returns JOB_COUR for every position.
                    map.put("job", getJob(position));
                    map.put("weekday", getWeekday());
                    // Together with fk, this tags the request with the organisation type and the
                    // owning courier id.
                    map.put("rqType", AppContext.ORG_TYPE);// 工人后台区分
                    map.put("fk", mCour.getId());
                    // The dialog is passed along so it is dismissed only after the server accepts
                    // the worker.
                    addorSetWorker(map, worker, dialog);
                }
            }

            // Builds a bitmask in which each ticked day sets bit 1 << Calendar day constant, from
            // SUNDAY=1 (value 2) to SATURDAY=7 (value 128); bit 0 is never set. For example,
            // Monday and Wednesday give 4 | 16 = 20, and no ticks give 0.
            private int getWeekday() {
                int weekday = 0;
                weekday = setWeekday(weekday, cbSunday, Calendar.SUNDAY);
                weekday = setWeekday(weekday, cbMonday, Calendar.MONDAY);
                weekday = setWeekday(weekday, cbTuesday, Calendar.TUESDAY);
                weekday = setWeekday(weekday, cbWednesday, Calendar.WEDNESDAY);
                weekday = setWeekday(weekday, cbThursday, Calendar.THURSDAY);
                weekday = setWeekday(weekday, cbFriday, Calendar.FRIDAY);
                return setWeekday(weekday, cbSaturday, Calendar.SATURDAY);
            }

            private int setWeekday(int weekday, CheckBox cb, int dayInWeek) {
                // The shift binds tighter than |, so this is weekday | (1 << dayInWeek).
                return cb.isChecked() ? weekday | 1 << dayInWeek : weekday;
            }
        });
    }

    /**
     * Every spinner position maps to JOB_COUR.
     */
    private int getJob(int position) {
        switch (position) {
            default: return JOB_COUR;
        }
    }

    private void addorSetWorker(final Map<String, Object> map, final BeanWorker worker, final AlertDialog dialogWorker) {
        // The whole map goes out as one JSON string under the "data" parameter, not as separate
        // form fields.
        final JSONObject joRq = new JSONObject(map);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", joRq.toString());// 先放在参数
        String url = MyProperUtil.getUrl(this, "add_worker");
        new DhNet(url, params).doPost(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // On failure, the server's "msg" is shown and the add dialog stays open, so the
                // user can correct the input and submit again.
                if (BbgJSONUtil.isSuc(response)) {
                    etUsername.setText("");
                    dialogWorker.dismiss();
                    JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");// 查用新建对象
                    BeanWorker workerNew;
                    if (worker == null) {
                        // The account, name and tel keys exist only when worker was null, which is
                        // exactly this branch. The uid comes from the reply and falls back to 0 if
                        // it is missing.
                        workerNew = new BeanWorker(BbgJSONUtil.getLong(jo, "uid", 0L),
                                map.get("account").toString(),
                                map.get("name").toString(), map.get("tel").toString());
                    } else {
                        workerNew = worker;
                    }
                    // setInfo gets the request JSON and setRsAdd gets the reply's "data", both
                    // applied to the same bean.
                    workerNew.setInfo(joRq);
                    workerNew.setRsAdd(jo);
                    // The bean is appended at the end, so size() - 1 is its position when the
                    // detail screen opens next.
                    workerList.add(workerNew);
                    toast(R.string.hda_t_add_worker_suc);
                    adapterWorker.notifyDataSetChanged();// 其他字段不显示
                    gotoActWorker(workerList.size() - 1);
                } else {
                    showDialogAddWorkerError(BbgJSONUtil.getString(response.jSON(), "msg"));
                }
            }
        });
    }

    private void showDialogAddWorkerError(String msg) {
        new AlertDialog.Builder(this).
                setTitle(R.string.dialog_alert)
                .setMessage(msg)
                .setPositiveButton(R.string.known, null).
                create().show();
    }

    @Override
    protected void toast(int resId) {
        // Shows a short toast from a string resource.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void toast(String msg) {
        // Same as the resource overload, but takes literal text.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void log(String msg) {
        // Writes info-level log lines under the tag "ActHr".
        Log.i("ActHr", msg);
    }
}
