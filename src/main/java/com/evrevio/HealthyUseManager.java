/*
 * Reads the package names listed by a content provider and answers whether a given package is
 * among them. The lookup runs only when a secure setting switch equals 1; it chooses between two
 * provider URIs by whether a certain package is installed, queries the package column and collects
 * distinct names. A null context, a disabled switch, a missing provider or any exception during
 * the query yields whatever was collected, usually an empty list, so isAppOutOfTime then returns
 * false.
 */
package com.evrevio;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthyUseManager {
    public static final Uri OUT_OF_TIME_APP_LIST_URI =
            Uri.parse("content://com.iqoo.secure.TimeManagerAppProvider/out_of_time_app_list");
    public static final Uri OUT_OF_TIME_APP_LIST_URI_LOCAL =
            Uri.parse("content://com.vivo.familycare.local.TimeManagerAppProvider/out_of_time_app_list");
    public static final Uri OUT_OF_TIME_WIDGET_LIST_URI =
            Uri.parse("content://com.vivo.familycare.local.TimeManagerAppProvider/out_of_time_widget_list");
    public static boolean enabled = true;

    public static boolean isFunctionEnabled(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A missing setting reads as 0, which counts as disabled.
        int status = Settings.Secure.getInt(contentResolver, "key_time_manager_function_switch", 0);
        return status == 1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageInfo info = null;
        try {
            // An unknown package throws NameNotFoundException, leaving info null so the result is
            // false.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (info != null) {
            isInstalled = true;
        }
        return isInstalled;
    }

    public static List<String> getOutOfTimeAppList(Context context) {
        List<String> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        if (!isFunctionEnabled(context)) {
            return list;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            // Use the local provider when its package is installed
            Uri uri = isPackageInstalled(context, "com.vivo.familycare.local") ?
                    OUT_OF_TIME_APP_LIST_URI_LOCAL :
                    OUT_OF_TIME_APP_LIST_URI;
            // An unstable client means the caller is not killed if the provider's process dies;
            // the failure surfaces as an exception caught below.
            client = contentResolver.acquireUnstableContentProviderClient(uri);
            if (client != null) {
                cursor = client.query(uri, new String[]{"package"}, null, null, null);
                if (cursor != null) {
                    int index = cursor.getColumnIndex("package");
                    if (cursor.getCount() > 0) {
                        list.clear();
                    }
                    while (cursor.moveToNext()) {
                        String packageName = cursor.getString(index);
                        // Duplicate rows are kept once: rows a, b, a give [a, b].
                        if (!list.contains(packageName)) {
                            list.add(packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the client it came from.
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (client != null) {
                    client.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public static boolean isAppOutOfTime(Context context, String pakName) {
        if (TextUtils.isEmpty(pakName)) {
            return false;
        }
        List<String> list = getOutOfTimeAppList(context);
        // getOutOfTimeAppList never returns null, so an empty list is the only case this guards.
        if (list != null && list.size() != 0) {
            return list.contains(pakName);
        }
        return false;
    }
}
