/*
 * Collects static helpers for the app's screens: text checks, conversion between integer cents and
 * yuan text, percent and two-decimal formatting, and date formatting in the default time zone. It
 * also checks phone numbers, places calls and texts, builds POST bodies whose JSON sits under a
 * "data" key, and shows a clipboard dialog. Money moves as an int count of hundredths: getIntValue
 * turns typed text into it, and getRealValue turns it back for display.
 */
package com.vellerix.cm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MyUtils extends com.seldevan.common.util.MyUtils {
    /**
     * Only null and "" count as empty here, while notEmpty also rejects whitespace-only text, so "
     * " is neither isEmpty nor notEmpty.
     */
    public static boolean isEmpty(String text) {
        return text == null || "".equals(text);
    }


    public static boolean notEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * x is in tenths of a percent: 125 gives "12.5%" and 120 gives "12%", with the ".0" left off.
     */
    public static StringBuilder getRadio(int x) {
        int first = x % 10;
        StringBuilder rs = new StringBuilder().append(x / 10);
        if (first != 0) {
            rs.append(".").append(first);
        }
        return rs.append("%");
    }

    /**
     * The whole map becomes one JSON string under the single key "data", e.g. {a=1} gives
     * data={"a":1}.
     */
    public static Map<String, Object> packPostData(Map<String, Object> map) {
        JSONObject jo = new JSONObject(map);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("data", jo.toString());
        return map2;
    }

    public static Map<String, Object> packPostData(JSONObject jo) {
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("data", jo.toString());
        return map2;
    }

    public static void call(Context context, String tel) {
        if (tel == null) {
            Toast.makeText(context, R.string.t_tel_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without CALL_PHONE, the permission is requested with request code 23 and no call is
        // placed, so the caller must call again once it is granted; context must be an Activity
        // for this cast.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, 23);
            Toast.makeText(context, R.string.t_tel_permission, Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = Uri.parse("tel:" + tel);
        Intent call = new Intent();
        call.setAction(Intent.ACTION_CALL);
        call.setData(uri);
        context.startActivity(call); //激活呼叫程序
    }

    public static void sendSms(Context context, String tel) {
        Uri smsUri = Uri.parse("smsto:" + tel);
        Intent sms = new Intent(Intent.ACTION_SENDTO, smsUri);
        context.startActivity(sms);
    }

    /**
     * Gives exactly two decimals from Float.toString, where index counts the characters from the
     * dot to the end: 1.5 ("1.5", index 2) gets a trailing 0, 1.25 stays as it is, and 2.345
     * recurses on (int)(234.5)/100 = 2.34, truncating rather than rounding.
     */
    public static StringBuilder parseDot2(float s) {
        String tmp = Float.toString(s);
        int index = tmp.length() - tmp.indexOf('.');
        StringBuilder rs = new StringBuilder();
        if (index == 3) {
            rs.append(tmp);
        } else if (index < 3) {
            rs.append(tmp).append("0");
        } else {
            rs = parseDot2((int) (s * 100) / 100.0f);
        }
        return rs;
    }

    public static Integer getIntValue(EditText et) {
        String s = et.getText().toString().trim();
        return getIntValue(s);
    }

    /**
     * Converts yuan text to integer cents: "12.5" gives 1250; "" or text that is no number, such
     * as ".", gives null.
     */
    public static Integer getIntValue(String tmp) {
        Float value = getFloatValue(tmp);
        // Rounding to the nearest cent absorbs float error, so a product such as 1249.9999 still
        // gives 1250.
        return value == null ? null : Math.round(value * 100);
    }

    /**
     * "12.5" gives 12.5; "" or text that is no number, such as ".", gives null.
     */
    public static Float getFloatValue(String tmp) {
        try {
            return Float.valueOf(tmp);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns midnight at the start of today in the default time zone, in epoch milliseconds.
     */
    public static long getTodayBegin() {
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, 0);
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        calender.set(Calendar.MILLISECOND, 0);
        return calender.getTimeInMillis();
    }

    public static String formatTime(long time) {
        String s = null;
        // A time of zero or less gives null instead of text; otherwise the time of day is shown as
        // "HH:mm" in the default time zone.
        if (time <= 0) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Time t = new Time(time);
            s = sdf.format(t);
        }
        return s;
    }

    public static String formatDateNoYear(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    public static String formatDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    public static String getFormatDateNoTime(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(date));
    }

    @Deprecated
    public static String parse(float s) {
        // Float text such as "12.0" becomes "12", while "12.5" is kept as it is.
        String sTemp = "" + s;
        if (sTemp.endsWith(".0")) {
            sTemp = sTemp.replace(".0", "");
        }
        return sTemp;
    }


    /**
     * 真实价格, 整数转小数
     */
    public static String getRealValue(int value) {
        // Converts cents to yuan text: 1250 gives "12.5" and 1200 gives "12".
        return parse(value / 100f);
    }

    public static String getRealValue(Integer value) {
        // Null or a negative value gives an empty string rather than a number.
        return value != null && value > -1 ? parse(value / 100f) : "";
    }

    public static void showRealValue(TextView tv, int value) {
        tv.setText(getRealValue(value));
    }

    public static void showRealValue(TextView tv, Integer value) {
        tv.setText(getRealValue(value));
    }

    /**
     * contact must not be null. Three forms pass. The first is 11 characters whose first character
     * is in the class [0,1] and whose rest are digits. The second is 12 characters starting with 0
     * whose hyphen splits it into 3+8 or 4+7 digits, e.g. "010-12345678". The third is 7 to 8
     * digits that do not start with 0.
     */
    public static boolean isPhonenum(String contact) {
        boolean result = false;
        int length = contact.length();

        if (contact.matches("[0,1][0-9]+") && length == 11) {
            result = true;
        } else if (contact.matches("[0][0-9]+[-]?[0-9]+") && length == 12) {
            String[] s = contact.split("-");
            if ((s[0].length() == 3 && s[1].length() == 8)
                    || (s[0].length() == 4 && s[1].length() == 7))
                result = true;
        }
        else if (contact.matches("[1-9][0-9]+") && contact.length() > 6 && contact.length() < 9) {
            result = true;
        }
        return result;
    }

    /**版本号 */
    public static StringBuilder getVersion(Context mContext) {
        Resources mResources = mContext.getResources();
        StringBuilder sbServer=new StringBuilder(mResources.getString(R.string.app_name));
        sbServer.append(mResources.getString(AppContext.config.getServerName()));
        try {
            sbServer.append(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sbServer;
    }

    /**
     * Puts cont on the clipboard and shows it in a dialog. The dialog's paste button sends the
     * user to the home screen, and cancel just closes it.
     */
    public static void copy(final Activity mContext, String cont) {
        //复制
        ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cbm.setText(cont);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dt_copy)
                .setMessage(cont)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.dbt_paste, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //ACTION_MAIN 装到桌面的icon：
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        // FLAG_ACTIVITY_CLEAR_TOP 如果activity已存在，则在其之上的所有activity销毁
                        // 这种效果，就类似于在Home screen触发一个item一样。
                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addCategory(Intent.CATEGORY_HOME);
                        mContext.startActivity(home);
                    }
                })
                .create()
                .show();
    }
}
