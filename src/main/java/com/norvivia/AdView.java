/*
 * Defines the contract for an ad view: set the app id, listener, test mode and update interval,
 * then download and play a full-screen ad. Results reach the listener as event codes. RESULT_CODE
 * is the result that FullScreenAdActivity sets when it finishes.
 */
package com.norvivia;

public interface AdView {
    public static final int REQUEST_CODE = 16711697;
    public static final int RESULT_CODE = 16711698;

    void downloadAd();

    void playFullscreenAd();

    void setAppId(String appId);

    void setNorviViaAdListener(NorviViaAdListener norviViaAdListener);

    void setTestMode(boolean testMode);

    void setUpdateTime(long updateTime);

    /**
     * Each ad type carries a display string, which getValue returns.
     */
    public enum NorviViaAdType {
        BANNER("banner"),
        FULLSCREEN("IMAGE AND VIDEO AD");
        
        private String value;

        NorviViaAdType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    public interface NorviViaAdListener {
        void onEvent(AdView adView, NorviViaEventCode norviViaEventCode);

        /**
         * Each event code carries a human-readable message, which getValue returns; downloadError5
         * and adTypeError carry the same message.
         */
        public enum NorviViaEventCode {
            downloadError0("AdView 不存在"),
            downloadError1("暂无广告"),
            downloadError2("广告下载失败"),
            downloadError3("网络错误"),
            downloadError4("广告解析失败"),
            downloadError5("广告类型错误"),
            downloadError7("Wifi未打开"),
            downloadError8("广告>缓存上限"),
            downloadError9("保存广告失败"),
            startDownloadAd("广告开始下载"),
            adDownloadFinish("广告下载完成"),
            adTypeError("广告类型错误"),
            unknown("未知事件");
            
            private String value;

            NorviViaEventCode(String value) {
                this.value = value;
            }

            public final String getValue() {
                return this.value;
            }
        }
    }
}
