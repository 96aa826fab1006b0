/*
 * Talks to an HTTP push and firmware server: it registers or updates the device's push token, asks
 * for the newest firmware version, downloads a firmware file to disk and uploads a file as a
 * multipart form. One shared instance from getInstance holds the context, the listener and an
 * OkHttp client. Registration and version queries go through serverRequest, which adds a language
 * index, builds a GET query string with encodeUrl and parses the reply as JSON. Downloads run
 * synchronously on the caller's thread and report through the listener, while uploads are enqueued
 * and report progress from a counting sink. The public isDownloading and isUploading flags block a
 * second transfer of the same kind and also act as cancel signals that are checked while the
 * transfer runs.
 */
package com.cytavex.roadcontrol.DataCenter;

import android.content.Context;

import com.cytavex.roadcontrol.Tools.LuDefaultSetting;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

public class LuPushServerHandler implements Callback {
    /**
     * Created lazily by getInstance and shared by every later caller.
     */
    private static LuPushServerHandler g_pushServer = null;
    private static String TAG = "LuPushServerHandler";
    private Context m_context = null;
    private LuPushServerHandlerInterface mInterface = null;
    private OkHttpClient mClient = null;
    private Call mDownloadingCall = null;
    /**
     * True while downloadFirmware runs; cancelDownload clears it, which stops the read loop before
     * the next chunk.
     */
    public  boolean isDownloading = false;
    /**
     * True while an upload is in flight; it is cleared by cancelUpload, by onFailure, or when the
     * counting sink has written the whole body.
     */
    public  boolean isUploading = false;

    /**
     * This client serves downloads, the length probe and uploads, while serverRequest builds its
     * own client for each query.
     */
    public LuPushServerHandler() {
        mClient = (new OkHttpClient.Builder()).readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
    }

    /**
     * Returns the same instance every time but replaces its context with the one passed in, so
     * later LuDefaultSetting reads use the most recent context.
     */
    public static LuPushServerHandler getInstance(Context context) {
        if (g_pushServer == null) g_pushServer = new LuPushServerHandler ();
        g_pushServer.m_context = context;
        return g_pushServer;
    }

    public void setInterface(LuPushServerHandlerInterface serverInterface) {
        mInterface = serverInterface;
    }

    /**
     * Blocks on a network request. When an id is already stored under "g_pushAppidKey" it sends
     * appUserUpdate with that id; otherwise it registers with userType "1" and stores data.id from
     * the reply, so later calls take the update path. Nothing is sent when the token is null or
     * empty or the model or version is null.
     */
    public void registPushInfo(String registerToken, String firmModel, String version) {
        if (registerToken == null || registerToken.length() == 0 || firmModel == null || version == null) {
            LuLog.d(TAG, "token = " + registerToken + " firmMode = " + firmModel + " version = " + version);
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("pushToken", registerToken);
        param.put("firmWareModel", firmModel);
        param.put("firmWareVersion", version);
        String appID = LuDefaultSetting.getStringForKey(m_context, "g_pushAppidKey");
        if (appID.length() > 0) {
            param.put("id", appID);
            serverRequest("appUserUpdate", param);
        } else {
            String userType = "1";
           param.put("userType", userType);
           JSONObject json = serverRequest("appUserRegister", param);
           LuLog.d(TAG, "--------" + json);
           if (json != null && json.has("data")) {
               try {
                   JSONObject jobject = json.getJSONObject("data");
                   appID = jobject.getString("id");
                   // The value comes before the key in this call.
                   LuDefaultSetting.setStringForKey(m_context, appID, "g_pushAppidKey");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }
    }

    /**
     * Blocks on the request and returns the "data" object only when the reply carries retCode 0; a
     * null model, a failed request, another retCode or a missing data field all give null.
     */
    public JSONObject getVersionInfoForFirmware(String firmModel) {
        if (firmModel == null) {
            LuLog.d(TAG, "firmMode = " + firmModel);
            return null;
        }

        Map<String, String> param = new HashMap<>();
        param.put("firmWareModel", firmModel);
        JSONObject json = serverRequest("getNewestVersion", param);
        try {
            if (json != null && json.has("retCode") && json.getInt("retCode") == 0) {
             return json.getJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks until the reply arrives and adds sysLanguage to the caller's map. It returns null on
     * I/O or JSON errors.
     */
    private JSONObject serverRequest(String path, Map<String, String> param) {
        
        String sysLanguage = Locale.getDefault().getLanguage();
        LuLog.i("MainMenu","sysLanguage:"+sysLanguage);
        // The value sent as sysLanguage is the position of the first entry the system language
        // starts with, for example "fr" gives 7, "de" gives 21 and an unmatched language gives 0.
        String[] Lang = {"en", "zh-Hans","en","ru","vi","pl","sr","fr","ro","cs","hr","lt","lv","sk","sl","bg","bs","ar","et","el","hu","de"};
        List<String> mLang = Arrays.asList(Lang);
        int lang = 0;
         for (int i = 0; i < mLang.size(); i++){
             if (sysLanguage.startsWith(mLang.get(i))){
                 lang = i;
                 break;
             }
          }
         // These languages use the Russian index
         if (lang == 0){
          if(sysLanguage.startsWith("kk")
               || sysLanguage.startsWith("ky")
               || sysLanguage.startsWith("uz")
               || sysLanguage.startsWith("uk")
               )
          {
              lang = 3;
            }
         }
        param.put("sysLanguage",lang+"");
        // Each parameter is appended as key=value&, so the query ends with '&', and the order
        // follows HashMap iteration.
        String urlPath = "http://" + LuRTSPDataCenter.g_pushServerAddress + "/DgsServer/push/api/" + path + "?";
        for (String key : param.keySet()) {
            urlPath += String.format(Locale.ENGLISH,"%s=%s&", key, encodeUrl(param.get(key)));
        }

        try {
            Request r = new Request.Builder().url(urlPath).get().build();
            LuLog.d(TAG, "will send request to url " + r.url());
            Call c = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build().newCall(r);
            Response response = c.execute();
            String data = response.body().string();
            LuLog.d(TAG, "result: " + data);
            if (data != null) return new JSONObject(data);
        } catch (IOException e) {
                e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * '%' has to be replaced first, or the escapes added by later steps would have their own '%'
     * encoded again; for example "a b%" becomes "a b%25" and then "a%20b%25".
     */
    private String encodeUrl(String url) {
        if (url.contains("%")) url = url.replace("%", "%25");
        if (url.contains("+")) url = url.replace("+", "%2B");
        if (url.contains (" ")) url = url.replace (" ", "%20");
        if (url.contains("/")) url = url.replace("/", "%2F");
        if (url.contains("?")) url = url.replace("?", "%3F");
        if (url.contains("#")) url = url.replace("#", "%23");
        if (url.contains("&")) url = url.replace("&", "%26");
        if (url.contains("=")) url = url.replace("=", "%3D");
        if (url.contains(":")) url = url.replace(":", "%3A");
        if (url.contains("[")) url = url.replace("[", "%5B");
        if (url.contains("]")) url = url.replace("]", "%5D");
        if (url.contains("@")) url = url.replace("@", "%40");
        if (url.contains("!")) url = url.replace("!", "%21");
        if (url.contains("$")) url = url.replace("$", "%24");
        if (url.contains("(")) url = url.replace("(", "%28");
        if (url.contains(")")) url = url.replace(")", "%29");
        if (url.contains("*")) url = url.replace("*", "%2A");
        if (url.contains(",")) url = url.replace(",", "%2C");
        if (url.contains(";")) url = url.replace(";", "%3B");
        return url;
    }

    /**
     * Runs on the caller's thread and returns at once while another download is active. Data goes
     * to path plus ".temp" and is renamed to path only when the read loop reaches end of stream
     * without being cancelled.
     */
    public void downloadFirmware(String urlstr, String path) {
       if (isDownloading) return;
       isDownloading = true;

       LuLog.d(TAG, "will download url: " + urlstr);
       String dTmpPath = path + ".temp";
       // The temp file is opened in append mode below, so anything left from an earlier attempt is
       // deleted first.
       LuFileManager.deleteFile(dTmpPath);

       // A separate GET request made only to learn the size; it is -1 when that request fails or
       // the server gives no length.
       long filesize = getContentLength(urlstr);
        long fcontentSize = 0;
        Request request = new Request.Builder().url(urlstr).build();
        Call call = mDownloadingCall = mClient.newCall(request);
        try {
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                // Lands in the outer catch, which clears the flag and reports failure.
                throw new IOException("download answered HTTP " + response.code());
            }
            InputStream is = null;
            FileOutputStream fos = null;
            File file = new File(dTmpPath);
            try {
                is = response.body().byteStream();
                fos = new FileOutputStream(file, true);

                byte[] buff = new byte[2048];
                int len;
                try {
                    // Checking isDownloading before each read lets cancelDownload end the loop;
                    // cancelling the call can also make read throw, which reaches the catch below
                    // and reports failure.
                    while (isDownloading && (len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        fcontentSize += len;
                        // For example 4096 bytes received of 8192 gives 0.5.
                        float progress = (float)fcontentSize / (float) filesize;
                        LuLog.i(TAG, "download progress " + progress);
                        if(mInterface != null) {mInterface.downloadSize(progress);
                        }
                    }
                    // After a cancel the partial temp file stays on disk and no finished callback
                    // is sent.
                    if (isDownloading) {fos.flush();
                        file.renameTo(new File(path));
                        LuLog.d(TAG, "did download file " + path);
                        if(mInterface != null) { mInterface.downloadFinished(true);
                        }
                    } else {
                        LuLog.d(TAG, "did cancel download file ");
                    }
                    isDownloading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isDownloading = false;
                    if(mInterface != null) { mInterface.downloadFinished(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDownloading = false;
                if(mInterface != null) { mInterface.downloadFinished(false);
                }
            } finally {
                if (fos != null) fos.close();
                if (is != null) is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isDownloading = false;
            if(mInterface != null) { mInterface.downloadFinished(false);
            }
        }
    }

    /**
     * Clears the flag first so the loop stops, then cancels the call to release a read that is
     * waiting on the network.
     */
    public void cancelDownload() {
        LuLog.i(TAG, "will cancel download ");
        isDownloading = false;
        if (mDownloadingCall != null) {
            mDownloadingCall.cancel();
            mDownloadingCall = null;
        }
    }

    /**
     * Returns OkHttp's body length, which is -1 when unknown, and closes the response without
     * reading the body.
     */
    private long getContentLength(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            response.close();
        } catch (IOException e) {
            LuLog.d(TAG, "getContentLength exception: " + e.toString());
            e.printStackTrace();
        }

        return -1;
    }
    Call mHttpCall = null;
   /**
    * Enqueues the request asynchronously with this object as the callback and returns at once
    * while another upload is active. The file goes in the form field "fileupload1" under its own
    * name.
    */
   public void uploadFirmware(String serviceUrl, File uploadFirmware) {
      if (isUploading) return;
      isUploading = true;
     MultipartBody.Builder builder = new MultipartBody.Builder();
      builder.setType(MultipartBody.FORM);
      String fileName = uploadFirmware.getName();
      LuLog.i(TAG,"fileName:"+fileName);
      builder.addPart(
               Headers.of("Content-Disposition", "form-data; name=\"fileupload1\"; filename=\""+fileName+"\""),
               RequestBody.create(MediaType.parse("application/octet-stream"), uploadFirmware));
       MultipartBody requestBody = builder.build();
     Request request = new Request.Builder()
               .url(serviceUrl)
              .post(new LuUploadRequestBody(requestBody))
              .build();
      mHttpCall = mClient.newCall(request);
     mHttpCall.enqueue(this);
  }
  /**
   * Because the flag is cleared here, a failure caused by the cancel does not lead onFailure to
   * call uploadFinished(false).
   */
  public void cancelUpload() {
      isUploading = false;
    if (mHttpCall != null) {
          mHttpCall.cancel();
          mHttpCall = null;
     }
  }
  /**
   * Wraps the multipart body so every chunk OkHttp writes passes through the counting sink below.
   */
  private class LuUploadRequestBody extends RequestBody {
       private RequestBody mRequestBody;
       private BufferedSink mBufferedSink;
      public LuUploadRequestBody(RequestBody requestBody) {
          mRequestBody = requestBody;
      }
      @Override
       public MediaType contentType() {
          return mRequestBody.contentType();
      }
      @Override
       public long contentLength() throws IOException {
          return mRequestBody.contentLength();
      }
       @Override
      public void writeTo(BufferedSink sink) throws IOException {
           // A new counting sink is made on each writeTo call, so the byte count restarts if the
           // body is written again.
           mBufferedSink = Okio.buffer(sink(sink));
           mRequestBody.writeTo(mBufferedSink);
          mBufferedSink.flush();
      }
      private Sink sink(BufferedSink sink) {
            return new ForwardingSink(sink) {
               long bytesWritten = 0L;
               long contentLength = 0L;
               @Override
               public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                   // The length is fetched lazily on the first write and stays 0 if that throws.
                   if (contentLength == 0) {
                         try {
                               contentLength = LuUploadRequestBody.this.contentLength();
                           } catch (Exception e) {}
                     }
                   bytesWritten += byteCount;
                    // For example 1000 bytes written of 4000 gives 0.25.
                    float progress = (float) bytesWritten / contentLength;
                    if(isUploading) {
                        // Success is reported here once every byte has been written, before the
                        // server's reply arrives.
                        if (bytesWritten == contentLength) {
                            isUploading = false;
                       }
                        if (mInterface != null) {
                         mInterface.updateUploadProgress(progress);
                        if (bytesWritten == contentLength) {
                              mInterface.uploadFinished(true);
                         }
                       }
                    }
                }
            };
       }
    }
   @Override
   public void onFailure(Call call, IOException e) {
      // Failure is reported only while the upload is still marked active, so a failure after the
      // whole body was written or after a cancel sends no callback.
      if(isUploading) {
          if(mInterface != null) mInterface.uploadFinished(false);
      }
     isUploading = false;
   }
   @Override
    public void onResponse(Call call, Response response) throws IOException {
      // Closed to release the connection; the response status is not used.
      response.close();
  }
   /**
    * downloadSize receives a progress fraction rather than a byte count.
    */
   public interface LuPushServerHandlerInterface {
     void downloadFinished(boolean suc);
       void downloadSize(float size);
      void updateUploadProgress(float progress);
       void uploadFinished(boolean suc);
  }
}
