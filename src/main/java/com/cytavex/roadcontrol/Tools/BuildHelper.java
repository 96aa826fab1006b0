/*
 * Builds a multi-line text of "key = value" lines, each ending in "\n": the app version from
 * PackageManager, then the device's Build fields and Android release.
 */
package com.cytavex.roadcontrol.Tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Describes the app and the device for the crash report.
 */
public class BuildHelper {

    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("versionName = ").append(pi.versionName).append("\n");
            sb.append("versionCode = ").append(pi.versionCode).append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves a single "versionName = unknown" line and no
            // versionCode line.
            sb.append("versionName = unknown\n");
        }
        sb.append("BRAND = ").append(Build.BRAND).append("\n");
        sb.append("MANUFACTURER = ").append(Build.MANUFACTURER).append("\n");
        sb.append("MODEL = ").append(Build.MODEL).append("\n");
        sb.append("DEVICE = ").append(Build.DEVICE).append("\n");
        sb.append("PRODUCT = ").append(Build.PRODUCT).append("\n");
        sb.append("HARDWARE = ").append(Build.HARDWARE).append("\n");
        sb.append("FINGERPRINT = ").append(Build.FINGERPRINT).append("\n");
        // Locale.ENGLISH keeps the SDK number in ASCII digits whatever the device locale, giving
        // "ANDROID = <release> (SDK <n>)".
        sb.append(String.format(Locale.ENGLISH, "ANDROID = %s (SDK %d)\n", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        return sb.toString();
    }
}
