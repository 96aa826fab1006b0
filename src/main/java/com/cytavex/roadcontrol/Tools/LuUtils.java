/*
 * Static helpers used across the app's screens: Wi-Fi and connectivity queries, activity
 * navigation, sharing and playing media through system intents, copying files into the device's
 * DCIM gallery, size, time and unit formatting, and builders for confirmation and bottom-sheet
 * dialogs. Sharing and local playback get their content Uris from getFileUriForPath, which picks a
 * FileProvider Uri or a plain file Uri by SDK level. The one piece of shared mutable state is the
 * static g_current_oem, which is compared against the two OEM constants to decide the email
 * subject. Apart from that the methods keep no state between calls, so they can be called in any
 * order.
 */
package com.cytavex.roadcontrol.Tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cytavex.roadcontrol.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class  LuUtils {
    public static String TAG = "LuUtils";
    /**
     * Candidate values for g_current_oem. sendSystemEmail adds a subject only when the current
     * value equals g_oem_roadcontrol.
     */
    public static int g_oem_roadcontrol    = 1;
    public static int g_oem_canyon         = 2;
    /**
     * Public and non-final, so any caller can switch the OEM at runtime. It starts as
     * g_oem_roadcontrol.
     */
    public static int g_current_oem        = g_oem_roadcontrol;
    
    public static void captureForView(Context c, View view, String strPath) {
    }

    
    /**
     * Reads the Wi-Fi IPv4 address from WifiManager's connection info and formats it with intToIp.
     * It returns an empty string when there is no WifiManager or when anything in the read throws.
     */
    public static String getLocalIPAddress(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ipAddress ="";
        if(wifiManager != null){
            try{
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipInt = wifiInfo.getIpAddress();
                ipAddress = intToIp(ipInt);
            }catch (Exception e){
                ipAddress = "";
            }
        }
        return ipAddress;
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                (i >> 8 & 0xFF) + "." +
                (i >> 16 & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the current Wi-Fi SSID without its surrounding quotes. When the platform hides the
     * name as "<unknown ssid>", the connection's network id is matched against the configured
     * networks to recover it. If no configuration matches, the placeholder is returned unchanged.
     */
    public static String getConnectedSSID(Context context) {
        String strResult = "null";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        wifiManager.getWifiState();

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  // 获取当前连接的Wi-Fi

        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        
        // Wi-Fi情况说明，参考：android.net.wifi.WifiManager
        LuLog.d("wifiname", "ssid is " + (ssid == null ? strResult : ssid));
        if (ssid.equals("<unknown ssid>")) {
            int networkId = wifiInfo.getNetworkId();
            for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                if (config.networkId == networkId) {
                    ssid = config.SSID;
                    break;
                }
            }
        }

        // Named networks come wrapped in double quotes, so "\"Home\"" becomes "Home". Only the
        // leading quote is checked; the last character is removed either way.
        if(ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length()-1);
        }
        LuLog.d("wifiname", "ssid is " + (ssid != null ? ssid : strResult));
        
        return ssid;
    }


    /**
     * Starts activity c from any context. NEW_TASK lets a non-Activity context start it. CLEAR_TOP
     * together with SINGLE_TOP reuses an existing instance of c in the task and finishes the
     * activities above it, instead of stacking a new copy. A null context or class does nothing.
     */
    public static void gotoActivity(Context context, Class<?> c, Bundle b) {
        if ((c == null) || (context == null))
            return;
        Intent intent = new Intent();
        intent.setClass(context, c);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (b != null) {
            intent.putExtras(b);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike gotoActivity, no flags are set here, so the launched activity can return its result
     * to activity under nRequestCode. A null activity or class is ignored.
     */
    public static void gotoActivityForResult(Activity activity, Class<?> c, Bundle b, int nRequestCode) {
        if ((c == null) || (activity == null))
            return;
        Intent intent = new Intent();
        intent.setClass(activity, c);
        if (b != null) {
            intent.putExtras(b);
        }
        activity.startActivityForResult(intent, nRequestCode);
    }

    /**
     * Each keyword is compiled as a regular expression, not as a literal, so characters such as
     * '.' or '(' keep their regex meaning. Every match of every keyword is coloured with
     * overdata_color, and overlapping matches from different keywords each add their own span.
     * Example: text "a1b22" with keyword "\\d+" colours "1" and "22".
     */
    public static SpannableString matcherSearchTitle(int overdata_color, String text, String[] keyword){
        SpannableString msp = new SpannableString(text);
        for (int i = 0; i < keyword.length; i++) {
            Pattern p = Pattern.compile(keyword[i]);
            Matcher m = p.matcher(msp);
            while (m.find()){
                int start_index = m.start();
                int end_index = m.end();
                msp.setSpan(new ForegroundColorSpan(overdata_color), start_index,
                        end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return msp;
    }

    // 点击空白处，隐藏键盘
    public static boolean isShouldHideSoftKeyBoard(View v, MotionEvent event) {
        // Returns true when the touch lies outside the bounds of an EditText v, meaning the caller
        // should hide the keyboard. Any other view, or null, gives false. The bounds come from
        // getLocationInWindow and are compared with the event's getX and getY; a point exactly on
        // an edge counts as outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }
    
    public static  void  hideSoftKeyBoard(Context c, IBinder iBinder) {
        // A null window token does nothing. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
        // SHOW_FORCED in place.
        if (iBinder != null) {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        Uri baseUri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                baseUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            }
            // The cursor is closed on both the hit and the miss path, before any insert happens.
            cursor.close();
        }

        if (baseUri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            baseUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return baseUri;
    }

    public static Uri getFileUriForPath(Context context, String strCurrentFilePath) {
        Uri uriTempFile = null;
        if ((context == null) || (strCurrentFilePath == null) || (strCurrentFilePath.equals(""))) {
            return null;
        }
        File file = new File(strCurrentFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String autority = context.getPackageName() + ".fileprovider";
            uriTempFile = FileProvider.getUriForFile(context, autority, file);
        } else {
            uriTempFile = Uri.fromFile(file);
        }
        return uriTempFile;
    }

    /**
     * Each path goes through getFileUriForPath, and a null or empty path adds a null entry. More
     * than one Uri is sent as ACTION_SEND_MULTIPLE with an EXTRA_STREAM list; otherwise the first
     * Uri is sent as ACTION_SEND. The grant flags let the chosen app open FileProvider Uris.
     */
    public static void shareImages(Context context, ArrayList<String> paths, String strTitle) {
        LuLog.v(TAG, "will share images "  + paths);
        Intent intent = new Intent();

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String s : paths) {
            Uri uri = getFileUriForPath(context, s);
            uris.add(uri);
        }

        if(uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        context.startActivity(Intent.createChooser(intent, strTitle));
    }

    public static void shareVideos(Context context,ArrayList<String> paths, String title) {
        Intent intent;
        LuLog.v(TAG, "will share videos "  + paths);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < paths.size(); i++) {

            Uri uri = getFileUriForPath(context, paths.get(i));

            uris.add(uri);
        }

        boolean bSendMultile = (uris.size() > 1);
        intent = new Intent(bSendMultile ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (bSendMultile) {
            intent.setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Opens a chooser of apps that handle message/rfc822, with strEmail as the only recipient and
     * an empty body. The subject is set only while g_current_oem is g_oem_roadcontrol.
     */
    public static void sendSystemEmail(Context context, String strEmail) {
        Intent data = new Intent(Intent.ACTION_SEND);
        // get send email type
        data.setType("message/rfc822");
        // get address
        data.putExtra(Intent.EXTRA_EMAIL, new String[] { strEmail });
        // get title
        if(g_current_oem == g_oem_roadcontrol) {
            data.putExtra(Intent.EXTRA_SUBJECT, "Road Control");
        }

        // get body
        data.putExtra(Intent.EXTRA_TEXT, "");

        context.startActivity(Intent.createChooser(data, "Select email application."));
    }

    /**
     * Opens a local video through ACTION_VIEW using a Uri from getFileUriForPath.
     * FLAG_GRANT_READ_URI_PERMISSION lets the viewer read a FileProvider Uri.
     */
    public static void playVideoBySystem(String strFilePath, Context context) {
        LuLog.d(TAG, "play local video file...");
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        new File(strFilePath);
        Uri uri = null;
        uri = getFileUriForPath(context, strFilePath);
        intent.setDataAndType(uri,"video/*");
        context.startActivity(intent);
    }

    // 外链视频(通过系统)
    public static void playNetVideoBySystem(String strPath, Context context) {
        LuLog.d(TAG, "play net video file...");
        // 获取其后缀名
        String extension = MimeTypeMap.getFileExtensionFromUrl(strPath);
        // The MIME type is guessed from the URL's extension, so ".../clip.mp4" maps to video/mp4.
        // An unknown or missing extension yields null, which leaves the intent with a Uri but no
        // type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(strPath);
        intent.setDataAndType(uri, mimeType);
        context.startActivity(intent);
    }

    /**
     * Guesses the type from the file name alone, using the JDK's file name map. The result is null
     * for names the map does not know.
     */
    public static String getMimeType(File file) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        LuLog.d(TAG,"filename: "+file.getName()+" type = "+type);
        return type;
    }

    // 保存文件到系统相册
    public static void saveFileToDCIMCamera(Context context, File localFile) {
        // From Android 10 (Q) on, the file goes through MediaStore. A row is inserted under DCIM
        // in the video or image collection, chosen by LuFileManager.isVideo on the name, and the
        // bytes are streamed into it. If the copy fails, the half-written row is deleted so the
        // gallery keeps no empty entry. Older releases copy the file straight into DCIM/Camera, or
        // into DCIM itself when Camera is absent, and then ask the media scanner to index the
        // copy.
        String mime = getMimeType(localFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String displayName = localFile.getName();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            Uri localImgUri;
            ContentResolver resolver = context.getContentResolver();
            if(LuFileManager.isVideo(localFile.getName())) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                localImgUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                localImgUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }


            // insert returns null when the provider refuses the row, and then nothing is copied.
            if (null == localImgUri){
                LuLog.d(TAG,"图片保存失败");
                return;
            }else {
                try (OutputStream localImgUriOutputStream = resolver.openOutputStream(localImgUri);
                     FileInputStream inputStream = new FileInputStream(localFile)) {
                    // android.os.FileUtils.copy exists only from Android 10, which this branch
                    // already guarantees.
                    FileUtils.copy(inputStream, localImgUriOutputStream);
                    LuLog.d(TAG, "图片保存成功");
                }catch (IOException e){
                    e.printStackTrace();
                    resolver.delete(localImgUri, null, null);
                }
            }
        } else {
            String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            LuLog.d("FileUtil",folderPath);
            // Makes sure the DCIM folder exists before choosing the target folder inside it.
            LuFileManager.createDirectory(folderPath);

            String cameraPath = folderPath+"/Camera";
            LuLog.d("FileUtil",cameraPath);
            String desFolderPath = null;
            File cameraDir = new File(cameraPath);
            if(cameraDir.exists()){
                desFolderPath = cameraPath;
            }else {
                desFolderPath = folderPath;
            }

            File desFile = new File(desFolderPath+"/"+localFile.getName());
            LuFileManager.copyFile(localFile, desFile);

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(context,
                    new String[]{ desFile.getPath()}, null, null);
        }
    }

    /**
     * Picks the unit with 1024-based thresholds and shows one decimal. The English locale keeps
     * the separator as '.'. Examples: 512 gives "512.0 B", 1536 gives "1.5 KB", 5242880 gives "5.0
     * MB". There is no GB unit, so 2 GiB reads "2048.0 MB".
     */
    public static String stringFromBytes(long nSize) {
        if(nSize < 1024) {
            return String.format(Locale.ENGLISH, "%.1f B", (double) nSize);
        } else if (nSize < (1024 * 1024)) {
            return String.format(Locale.ENGLISH, "%.1f KB", (float) nSize / 1024);
        } else {
            return String.format(Locale.ENGLISH, "%.1f MB", (float) nSize / (1024 * 1024));
        }
    }

    /**
     * Always reports megabytes, so 1572864 gives "1.5 MB". Zero is handled separately and returns
     * "0 MB" with no decimal.
     */
    public static String MBFromBytes(long bytes) {
        if(bytes == 0) {
            return "0 MB";
        }
        return String.format(Locale.ENGLISH, "%.1f MB", (float) bytes / (1024 * 1024));
    }


    /**
     * True only for PERMISSION_DENIED, which is what checkSelfPermission returns for a permission
     * that has not been granted.
     */
    public static boolean lacksPermission(Context activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }

    // Start the application details settings interface.
    public static void toSelfSetting(Context context) {
        // NEW_TASK allows the start from a non-Activity context. Gingerbread and later open the
        // app details page through a package: Uri. The older branch targets the settings app's
        // component directly and passes the package name as an extra.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    public static void toWiFiSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Asks the runtime whether the process runs as 64-bit, by calling
     * dalvik.system.VMRuntime.getRuntime().is64Bit() through reflection. The answer is false
     * before Lollipop, and also when any step yields null or a non-Boolean, or throws.
     */
    public static boolean is64BitImpl() {
        boolean is64Bit = false;
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            Class vmRuntimeClass;
            vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            if(vmRuntimeClass == null) {
                return false;
            }
            Method m = vmRuntimeClass.getDeclaredMethod("getRuntime");
            if (m == null) {
                return false;
            }
            Object vmRuntime;
            vmRuntime = m.invoke(null);
            if (vmRuntime == null) {
                return false;
            }
            m = vmRuntimeClass.getDeclaredMethod("is64Bit");
            if (m == null) {
                return false;
            }
            Object result = m.invoke(vmRuntime);
            if (result instanceof Boolean) {
                is64Bit = ((Boolean) result).booleanValue();
            }
        } catch (Throwable x) {
            is64Bit = false;
        }

        return is64Bit;
    }

    /**
     * Replaces the view's layout params with new RelativeLayout params of size w by h, placed by
     * the left and top margins x and y. Fractions are truncated, so x=10.9 gives a 10 px margin.
     * Any rules held by the old params are dropped.
     */
    public static void setViewRelativeLayout(float x, float y, float w, float h, View viewTarget) {
        if (viewTarget == null) {
            return;
        }
        // MarginLayout
        int nWidth = (int) w;
        int nHeight = (int) h;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);

        int nMarginLeft = (int) x;
        int nMarginTop = (int) y;

        layoutParams.setMargins(nMarginLeft, nMarginTop, 0, 0);
        viewTarget.setLayoutParams(layoutParams);
    }

    /**
     * Formats the version as "V<versionName>(<versionCode>)", for example "V1.2.0(15)". From
     * Android 9 (P) the long version code is read; earlier releases use the int field. Any failure
     * leaves the empty string.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    versionName = String.format(Locale.ENGLISH, "V%s(%d)", pi.versionName, pi.versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    versionName = String.format(Locale.ENGLISH, "V%s(%d)", pi.versionName, pi.getLongVersionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Joins all lines with their line breaks removed, so "a\nb" comes back as "ab". Bytes are
     * decoded with the platform default charset. Closing the reader also closes the stream passed
     * in.
     */
    public static String getStringFromInputStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // return what was read so far
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }

        return sb.toString();
    }

    /**
     * Two-button dialog. The left label becomes the negative button, which reports
     * didClickedCancel, and the right label becomes the positive button, which reports
     * didClickedOK. A null lcdi only closes the dialog, and a null title or message is left out.
     */
    public static void showConfirmDialog(Context context
            , String strTitle
            , String strMessage
            , String strLeftBtn
            , String strRightBtn
            , final LuConfirmDialogInterface lcdi) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(strTitle != null) {
            builder.setTitle(strTitle);
        }
        if(strMessage != null) {
            builder.setMessage(strMessage);
        }

        builder.setNegativeButton(strLeftBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(lcdi != null) {
                    lcdi.didClickedCancel();
                }
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton(strRightBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(lcdi != null) {
                    lcdi.didClickedOK();
                }
                builder.create().dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Variant that uses the app's OK and Cancel strings. Only OK reports to lcdi; Cancel has no
     * listener, so didClickedCancel is never called from this dialog.
     */
    public static void showConfirmDialog(Context context, String strTitle, String strMessage, final LuConfirmDialogInterface lcdi) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(strTitle != null) {
            builder.setTitle(strTitle);
        }
        if(strMessage != null) {
            builder.setMessage(strMessage);
        }
        builder.setPositiveButton(R.string.cytavex_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(lcdi != null) {
                    lcdi.didClickedOK();
                }
                builder.create().dismiss();
            }
        });
        builder.setNegativeButton(R.string.cytavex_cancel, null);
        builder.create();
        builder.show();
    }
    
    /**
     * Single-OK dialog that cannot be cancelled by back press or an outside tap, because
     * cancelable is false.
     */
    public static void showOnlyOKDialog(Context context, String strTitle, String strMessage, final LuConfirmDialogInterface lcdi) {
        showOnlyOKDialog(context, strTitle, strMessage, false, lcdi);
    }
    
    /**
     * b decides whether back press or an outside tap may cancel the dialog. A cancel of that kind
     * calls nothing on lcdi.
     */
    public static void showOnlyOKDialog(Context context, String strTitle, String strMessage, boolean b, final LuConfirmDialogInterface lcdi) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(strTitle != null) {
            builder.setTitle(strTitle);
        }
        if(strMessage != null) {
            builder.setMessage(strMessage);
        }
        builder.setPositiveButton(R.string.cytavex_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(lcdi != null) {
                    lcdi.didClickedOK();
                }
                builder.create().dismiss();
            }
        });
        builder.setCancelable(b);
        builder.create();
        builder.show();
    }

    /**
     * True only when the active network is cellular. Wi-Fi, no network, or a null context give
     * false.
     */
    public static boolean isMobileConnected(Context context) {
        boolean bResult = false;
        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            if ((ni != null) && (ni.getType() == ConnectivityManager.TYPE_MOBILE)) {
                LuLog.d(TAG, "connected mobile network");
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * The pattern allows zero digits, so an empty string matches. Only ASCII 0-9 count, so "12a"
     * and "-5" fail.
     */
    public static boolean isOnlyNumber(String s) {
        String strRegex = "[0-9]*";
        Pattern p = Pattern.compile(strRegex);
        Matcher m = p.matcher(s);
        return m.matches();
    }

    // nTime (单位：s)
    // 返回：00:04:21/00:10:44  时\分\秒
    public static String timeFormatFromSecond( int nTime) {
        // Negative input returns "00:00:00". Hours do not wrap at 24 and can grow past two digits:
        // 261 gives "00:04:21" and 360000 gives "100:00:00".
        String strTime = "00:00:00";
        if (nTime >= 0) {
            int h = nTime / 3600;
            int m = nTime % 3600 / 60;
            int s = nTime % 60;
            strTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        }
        return strTime;
    }

    /**
     * Encodes the bitmap as JPEG at quality 70 into memory, then writes the bytes to strImagePath,
     * overwriting any existing file. Write errors propagate as IOException, and try-with-resources
     * closes the stream.
     */
    public static void compressAndGenImage(Bitmap bitmap, String strImagePath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 70; // 压缩比
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        try (FileOutputStream fos = new FileOutputStream(strImagePath)) {
            fos.write(baos.toByteArray());
            LuLog.d(TAG, "compressAndGenImage--->文件大小：" + baos.size() + "，压缩比例：" + options);
            fos.flush();
        }
    }

    // dp转px
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest integer; 10 dp at
        // density 2.75 gives 27.5+0.5, which becomes 28 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    // px转dp
    public static int px2dip(Context context, float pxValue){
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18+0.5, truncated to 10 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // 将sp值转换为px值，保证文字大小不变
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting. For example, 14 sp at scaledDensity
        // 3.3 gives 46.2+0.5, truncated to 46 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    // 验证IP地址规范
    public static boolean isValidIP(String ip) {
        String IP_ADDRESS = "^([1-9]|([1-9][0-9])|(1[0-9][0-9])|(2[0-4][0-9])|(25[0-5]))" +
                "(\\.([0-9]|([1-9][0-9])|(1[0-9][0-9])|(2[0-4][0-9])|(25[0-5]))){3}"
                + "$";
        Pattern IP_PATTERN = Pattern.compile(IP_ADDRESS);
        Matcher matcher = IP_PATTERN.matcher(ip);
        return matcher.find();
    }
    
    /**
     * Builds a bottom sheet styled by R.style.BottomSheetEdit with the layout resId. The sheet
     * container's background is cleared so only the layout's own background is visible. The dialog
     * is then shown, cancelListener is attached, and the shown dialog is returned for the caller
     * to dismiss.
     */
    public static BottomSheetDialog onCreateBottomDialog(Context context, int resId, boolean bCancelOutside, DialogInterface.OnCancelListener cancelListener) {
        BottomSheetDialog bottomDialog;
        bottomDialog = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        bottomDialog.setContentView(resId);
        bottomDialog.setCanceledOnTouchOutside(bCancelOutside);
        bottomDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackground(new ColorDrawable(Color.TRANSPARENT));
        bottomDialog.show();
        bottomDialog.setOnCancelListener(cancelListener);
        return bottomDialog;
    }
    
    /**
     * Callback for the dialogs above. didClickedOK fires on the positive button; didClickedCancel
     * fires only from the two-button showConfirmDialog.
     */
    public interface LuConfirmDialogInterface {
        void didClickedOK();
        void didClickedCancel();
    }
}
