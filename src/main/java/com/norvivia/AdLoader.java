/*
 * Fetches one ad for a NorviViaAdView. fetchAd builds a query from device and view state, sends a
 * GET to the test or production host, and hands the trimmed reply to parseResponse. parseResponse
 * turns the XML into an AdResponse held in the response field, checks that its type matches the
 * view's banner or non-banner mode, and calls downloadMedia, which fetches the chosen video or
 * image and saves it to a local file. Each step reports an integer code, and 6 means the ad and
 * its media are ready; on 6 the response is stored in NorviViaAdView.adInfoMap under the view's
 * spaceId. The view is held weakly, so each of the three loading steps returns 0 once it has been
 * collected.
 */
package com.norvivia;

import android.content.Context;
import android.location.Location;
import android.telephony.SmsManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 广告获取和处理器。<br>
 * 该类封装联网获取广告的数据的处理
 */
final class AdLoader {

    /**
     * Replaced at the start of every parse and read by downloadMedia afterwards; set back to null
     * when parsing throws.
     */
    AdResponse response = null;
    /**
     * Weak, so a loader does not keep a discarded view alive.
     */
    WeakReference<NorviViaAdView> viewRef;
    /**
     * The identity hash as text, e.g. a hash of 12345 gives "12345".
     */
    String tag;

    AdLoader(NorviViaAdView adView) {
        viewRef = new WeakReference<NorviViaAdView>(adView);
        this.tag = "" + this.hashCode();
    }

    /**
     * Returns 0 when the view is gone, 1 when the trimmed reply has two characters or fewer, 2
     * when the reply has no entity, and 3 when any exception escapes the request or read.
     * Otherwise it returns the code from parseResponse, which may be 4, 5, 6, 7 or 9, or 1, 2 or 3
     * from the media download.
     */
    public final int fetchAd() {
        NorviViaAdView adView = viewRef.get();
        if (adView == null) {
            return 0;
        }

        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000); // 设置请求超时毫秒数
        HttpConnectionParams.setSoTimeout(params, 60000); // 设置等待数据超时毫秒数
        HttpClientParams.setRedirecting(params, true); // 重定向
        // A new client is built for each call, and the finally block shuts down its connection
        // manager on every path.
        HttpClient client = new DefaultHttpClient(params);

        String adUrl = null;

        // testMode only selects the host; the query string is the same for both.
        if (adView.testMode) {
            // 测试连接
            adUrl = "http://test.adhost.example/ads/?" + buildQuery(adView.getContext());
        } else {
            // 正式服务器
            adUrl = "http://adhost.example/p/?" + buildQuery(adView.getContext());
        }
        HttpGet get = new HttpGet(adUrl);
        try {
            HttpEntity entity = client.execute(get).getEntity();

            if (entity != null) {
                String content = new String(EntityUtils.toByteArray(entity));

                content = content.trim();
                // 暂时预算如果小于2个字节,长度为0
                if (content.length() > 2) {
                    // The reply is parsed only after trimming, so surrounding whitespace does not
                    // count toward the length check.
                    int result = parseResponse(content);

                    // only a complete ad replaces the one stored for the space
                    if (result == 6) {
                        NorviViaAdView.adInfoMap.put(adView.spaceId, response);
                    }

                    return result;
                }

                return 1;// 无广告

            }

            return 2;

        } catch (Exception e) {
            e.printStackTrace();
            return 3;// 网络错误
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 生成向服务器端请求广告的参数
     * <p>
     * 
     * <pre>
     * pid=&lt;pid&gt;&
     * guid=&lt;guid&gt;&
     * os=&lt;os&gt;&
     * osv=&lt;os version&gt;&
     * sdkv=&lt;sdk version&gt;&
     * scrn-w=&lt;screen width&gt;&
     * scrn-h=&lt;screen height&gt;&
     * gps=&lt;longitude,latitude&gt;&
     * ua=&lt;user agent&gt;
     * </pre>
     *   
     * pid 平台为广告位区分的编号<br>
     * guid 每台手机设备的识别号<br>
     * os 运行客户端的操作系统<br> 
     * osv 运行平台的操作系统版本<br> 
     * sdkv sdk的版本号<br>
     * scrn-w 屏幕宽度
     * <br>
     * scrn-h 屏幕高度
     * <br>
     * gps 地理位置<br>
     * ua ua <br>
     */
    private String buildQuery(final Context context) {

        StringBuffer req = new StringBuffer();

        NorviViaAdView adView = viewRef.get();
        if (adView == null) {
            return null;
        }

        // pid
        req.append("pid=" + adView.spaceId);

        // The device identifier is sent as guid without URL encoding.
        String phoneID = Utils.getUID(adView.getContext());

        req.append("&guid=" + phoneID);

        // Android平台约定值:1
        req.append("&os=" + "1");

        // 获取并设置Android统一接口,但限制在20个字节所有内容
        String osv = Utils.getCurrentSdkVersion();
        // Cut to its first 20 characters before encoding.
        if (osv.length() > 20) {
            osv = osv.substring(0, 20);
        }
        try {
            // Encoded so that spaces or symbols in the version string cannot break the query.
            req.append("&osv="
                    + URLEncoder.encode(new String(osv.getBytes(), "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        req.append("&sdkv=" + Utils.SDK_VERSION);

        req.append("&scrn-w=" + Utils.getScreenWidth(adView.getContext()));

        req.append("&scrn-h=" + Utils.getScreenHeight(adView.getContext()));

        // sub-id appears only when the view has an appId.
        if (adView.appId != null) {
            req.append("&sub-id=" + adView.appId);
        }

        // funcs always starts with vtg. The letters s, c and w follow when the SMS manager, the
        // telephony service and Wi-Fi are available, so a device with all three sends vtgscw.
        req.append("&funcs=");
        { // 显示当前广告使用的功能
            req.append("v");

            req.append("t");

            req.append("g");

            if (SmsManager.getDefault() != null) {
                req.append("s");
            }

            if (context.getSystemService(Context.TELEPHONY_SERVICE) != null) {
                req.append("c");
            }

            req.append(Utils.isWifiEnabled(context) ? "w" : "");
        }

        // GPS坐标
        Location coord = Utils.getLocation(adView.getContext());
        // gps is left out entirely when no location is available.
        if (coord != null) {
            double lon = coord.getLongitude();
            double lat = coord.getLatitude();

            // Ten fixed decimals and at least one integer digit. Longitude 116.4 and latitude 39.9
            // become gps=116.4000000000,39.9000000000.
            DecimalFormat df = new DecimalFormat("######0.0000000000");

            req.append("&gps=" + df.format(lon) + "," + df.format(lat));
        }

        // 设备型号，最多32个字节
        byte[] ua = Utils.getPhoneModel().getBytes();
        // The model name is limited to 32 bytes of its default encoding. A 40-byte name keeps its
        // first 32 bytes, and shorter names are copied whole.
        if (ua.length > 32) {
            byte[] newUA = new byte[32];
            System.arraycopy(ua, 0, newUA, 0, newUA.length);
            ua = newUA;
        } else {
            byte[] newUA = new byte[ua.length];
            System.arraycopy(ua, 0, newUA, 0, newUA.length);
            ua = newUA;
        }
        try {
            req.append("&ua="
                    + URLEncoder.encode(new String(ua, "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return req.toString();
    }

    /**
     * Returns 0 when the view is gone. Returns 4 when the XML cannot be parsed, when a start tag
     * arrives with no response object, or when the ad has no type attribute. Returns 5 when the
     * type disagrees with the view's mode, and otherwise whatever downloadMedia returns.
     */
    private int parseResponse(String adv) {
        AdResponse tmpResponse;

        InputStream in = new ByteArrayInputStream(adv.getBytes());

        NorviViaAdView adView = viewRef.get();
        if (adView == null) {
            return 0;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // "UTF-8" for http response
            parser.setInput(in, "UTF-8");

            String currentName = null;

            // Every start tag is handed to the response, including tags nested inside elements
            // that parseElement leaves alone. For img, share and tracks, parseElement advances the
            // parser itself, so their children never reach this loop.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // A fresh AdResponse for each document, replacing any left from an earlier
                    // fetch.
                    response = new AdResponse();
                    break;
                case XmlPullParser.START_TAG:
                    currentName = parser.getName();

                    if (response == null) {
                        return 4;// 无效的响应
                    }
                    // 解析
                    response.parseElement(adView.getContext(), parser, currentName);
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
            }

            tmpResponse = response;
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that a half-parsed ad does not stay in the field.
            response = null;
            return 4;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 对广告数据的合法性进行验证
        tmpResponse.spaceId = adView.spaceId;
        // Banner views accept only type banner; every other view accepts any type except banner,
        // e.g. fullscreen.
        if (tmpResponse.attributes.get("type") == null) {
            return 4;// 无效的响应
        }
        if (adView.adType == AdView.NorviViaAdType.BANNER) {
            if (!tmpResponse.attributes.get("type").equals("banner")) {
                return 5;
            }
        } else {
            if (tmpResponse.attributes.get("type").equals("banner")) {
                return 5;
            }
        }

        // 下载广告媒体数据
        int resultCode = downloadMedia();

        // On success the ad is stored under the view's space.
        if (resultCode == 6) {
            NorviViaAdView.adInfoMap.put(adView.spaceId, response);
        }

        return resultCode;

    }

    /**
     * 下载广告图片或视频并保存到本地文件
     */
    private int downloadMedia() {
        // Returns 0 when the view is gone, 4 when there is neither a video nor an image URL, and 7
        // when a video is offered while Wi-Fi is off. Returns 1 for a body of two bytes or fewer,
        // 2 when there is no entity, 3 on an exception, 6 when the file is saved and 9 when saving
        // fails.
        NorviViaAdView adView = viewRef.get();
        if (adView == null) {
            return 0;
        }

        AdResponse resp = response;

        // A video URL wins over images; otherwise the image chosen by selectBestImage is used.
        String mediaUrl = resp.getMediaUrl();
        if (mediaUrl == null) {
            return 4;// 无效的响应: 既无视频也无图片
        }
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(mediaUrl);
        // The Wi-Fi check happens before any request, so a video is never fetched over mobile
        // data.
        if (resp.video != null) {
            // 视频只在无线网络下下载
            if (!Utils.isWifiEnabled(adView.getContext())) {
                return 7;// 不是wifi环境
            }
        }

        try {
            HttpEntity entity = client.execute(get).getEntity();

            if (entity != null) {
                byte[] content = EntityUtils.toByteArray(entity);

                if (content.length > 2) {
                    // The bytes are kept on the response and also written under a file name chosen
                    // by the media kind.
                    resp.data = content;

                    boolean writeResult = Utils.saveFileToPkg(adView.getContext(),
                            resp.getMediaFileName(), 3, content);

                    return writeResult ? 6 : 9;
                }

                return 1;// 无广告

            }

            return 2;

        } catch (Exception e) {
            e.printStackTrace();
            return 3;// 网络错误
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
