/*
 * Builds request URLs by appending a property from the appConfigDebug.properties asset to a server
 * base address. The static block stores the base once and keeps its length, so getUrl can cut the
 * shared builder back to the base before each append.
 */
package com.vellerix.cm.utils;

import android.content.Context;

import com.vellerix.cm.app.AppContext;

import java.io.InputStream;
import java.util.Properties;

public final class MyProperUtil {
    private static StringBuilder sbUrl;
    private static int lengthUrl;

    static {
        sbUrl =new StringBuilder(AppContext.config.getIp());
        lengthUrl=sbUrl.length();
    }

    private static Properties urlProps;

    public static Properties getProperties(Context context, String path) {
        Properties props = new Properties();
        // On any read error the stack trace is printed and the empty Properties is still stored
        // and returned; a missing key then appends the text "null".
        try (InputStream in = context.getAssets().open(path)) {
            props.load(in);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        MyProperUtil.urlProps = props;
        return MyProperUtil.urlProps;
    }

    public static String getUrl(Context context,String key) {
        sbUrl.delete(lengthUrl,sbUrl.length());
        sbUrl.append(getProperties(context, "appConfigDebug.properties").getProperty(key));
        return sbUrl.toString();
    }

    public static String getUrlBbg(Context context,String key) {
        return AppContext.config.getIpBbg() + getProperties(context, "appConfigDebug.properties").getProperty(key);
    }
}
