/*
 * Holds one parsed ad reply and fills itself from an XmlPullParser as AdLoader feeds it start
 * tags. parseElement dispatches on the tag name: attributes of ad go into the attributes table,
 * and img children become ImageInfo entries sized against the screen. gateway, clk, share, tracks,
 * video and need-logo fill their own fields, and some of them read ahead to their closing tag.
 * After parsing, getMediaUrl and getMediaFileName pick what to download and what to name it; both
 * prefer a video over images, and the type attribute picks the image file name.
 */
package com.norvivia;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网关返回的广告信息<br>
 */
final class AdResponse {

    /**
     * Compared against share child tag names; String.equals accepts these Object constants because
     * they hold strings.
     */
    protected final static Object SUBJECT_KEY = "subject";
    protected final static Object CONTENT_KEY = "content";
    ClickAction click;
    TrackInfo tracks;
    ShareInfo share;
    Gateway gateway;
    /**
     * One entry for each child of every img element.
     */
    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    VideoInfo video;
    /**
     * Every attribute of the ad element, keyed by name; a later ad element overwrites equal keys.
     */
    Hashtable<String, String> attributes = new Hashtable<String, String>();
    /**
     * Stays true unless a need-logo element carries value 0.
     */
    boolean needLogo = true;
    // 临时的数据存储
    byte[] data;
    /**
     * Set by AdLoader from the view after parsing.
     */
    String spaceId = "";

    AdResponse() {
        
    }

    /**
     * Called once for each start tag. Tags not named here are ignored, which leaves the caller to
     * visit their children.
     */
    protected final void parseElement(Context inContext, XmlPullParser parser, String tagName) throws XmlPullParserException,
            IOException {

        /**
         * 
         * <ad version="1.0" type="fullscreen" id="..."></ad>
         */
        if (tagName.equals("ad")) {

            int attrCount = parser.getAttributeCount();
            
            for (int i = 0; i != attrCount; ++i) {
                final String name = parser.getAttributeName(i);
                final String value = parser.getAttributeValue(i);

                attributes.put(name, value);
            }

            /**
             * 每个子元素的width、height、value属性描述一张图片，value与dld_base拼接为地址
             */
        } else if (tagName.equals("img")) {

            // Carries only the shared duration, which is copied into every image parsed from this
            // element.
            ImageInfo image = new ImageInfo();

            String basePath = parser.getAttributeValue(null, "dld_base");
            image.duration = parser.getAttributeValue(null, "duration");

            // Reads ahead to the matching img end tag, so the caller's loop resumes after it.
            // Every start tag in between counts as one image.
            int eventType = parser.next();

            while (true) {
                if (eventType == XmlPullParser.START_TAG) {
                    parser.getName();

                    ImageInfo one = new ImageInfo();
                    one.width = parser.getAttributeValue(null, "width");
                    one.height = parser.getAttributeValue(null, "height");
                    one.url = basePath + parser.getAttributeValue(null, "value");
                    
                    // A missing or non-numeric width or height makes parseInt throw, and AdLoader
                    // reports that as an invalid response.
                    double imgW = Integer.parseInt(one.width);
                    double imgH = Integer.parseInt(one.height);
                    double srcW = Utils.getScreenWidth(inContext);
                    double srcH = Utils.getScreenHeight(inContext);
                    
                    // Screen size divided by image size. A 480x800 screen and a 320x50 image give
                    // 1.5 and 16, and the smaller value, 1.5, becomes scale: the largest factor at
                    // which the image still fits both ways.
                    one.widthRatio = srcW / imgW;
                    one.heightRatio = srcH / imgH;
                    if(one.widthRatio < one.heightRatio){
                        one.scale = one.widthRatio;
                    }else{
                        one.scale = one.heightRatio;
                    }
                    one.duration = image.duration;
                    images.add(one);
                }

                else if (eventType == XmlPullParser.END_TAG) {

                    String name = parser.getName();

                    if (name.equals(tagName)) {
                        break;
                    }

                }

                eventType = parser.next();

            }

        } else if (tagName.equals("gateway")) {

            gateway = new Gateway();
            gateway.url = parser.getAttributeValue(null, "url");

            /**
             * <clk type="url" state="run">...</clk>
             */
        } else if (tagName.equals("clk")) {

            click = ClickAction.parse(parser, tagName);

            /**
             * <share type="default" content-type="url-code" default="1"
             * widthrate="1.5"> <subject>分享</subject> <content><![CDATA[ ...
             * ]]> </content> </share>
             */
        } else if (tagName.equals("share")) {

            parseShare(parser, tagName);

            /**
             * <tracks> <track type="sm_imp" /> <track type="um_imp" /> <track
             * type="sm_clk"/> <track type="um_clk" /> </tracks>
             */
        } else if (tagName.equals("tracks")) {

            parseTracks(parser, tagName);

            /**
             * <video url="..." length="9.6" default="1"/>
             */
        } else if (tagName.equals("video")) {

            video = new VideoInfo();
            video.url = parser.getAttributeValue(null, "url");

        } else if (tagName.equals("need-logo")) {
            if (parser.getAttributeCount() > 0) {
                String value = parser.getAttributeValue(null, "value");
                // Any value other than 0 keeps the logo.
                if (value.equals("0")) {
                    needLogo = false;
                } else {
                    needLogo = true;
                }
            }
        }

    }

    /**
     * Reads to the closing tracks tag. Each track start tag's type attribute labels the text that
     * follows. Text under sm_imp or um_imp becomes impression URLs, and text under sm_clk or
     * um_clk becomes click URLs, one per nonblank trimmed line, so text "a\n\n b " yields a and b.
     */
    private void parseTracks(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {

        tracks = new TrackInfo();

        String trackTag = tagName;

        for (int eventType = parser.next(); true; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                trackTag = parser.getAttributeValue(null, "type");
            }

            else if (eventType == XmlPullParser.END_TAG) {
                // End tags replace the label with their name, so text after a track closes matches
                // neither kind.
                trackTag = parser.getName();

                if (trackTag.equals(tagName)) {
                    break;
                }

            }

            else if (eventType == XmlPullParser.TEXT) {
                if (parser.getText().trim().length() != 0) {
                    if (trackTag.equals("sm_imp") || trackTag.equals("um_imp")) {
                        String[] iUrls = parser.getText().split("\n");
                        for (int i = 0; i < iUrls.length; i++) {
                            if (iUrls[i].trim().length() > 0) {
                                tracks.impressionUrls.add(iUrls[i].trim());
                            }
                        }
                    } else if (trackTag.equals("sm_clk") || trackTag.equals("um_clk")) {
                        String[] cUrls = parser.getText().split("\n");
                        for (int i = 0; i < cUrls.length; i++) {
                            if (cUrls[i].trim().length() > 0) {
                                tracks.clickUrls.add(cUrls[i].trim());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads until an end tag named share. Non-blank text inside subject or content replaces the
     * empty defaults untrimmed.
     */
    private void parseShare(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {

        share = new ShareInfo();
        share.type = parser.getAttributeValue(null, "type");
        share.widthRate = parser.getAttributeValue(null, "widthrate");

        String shareTag = tagName;

        for (int eventType = parser.next(); true; eventType = parser.next()) {

            if (eventType == XmlPullParser.START_TAG) {
                shareTag = parser.getName();

            } else if (eventType == XmlPullParser.END_TAG) {
                shareTag = parser.getName();

                if (shareTag.equals("share")) {
                    break;
                }

            }

            else if (eventType == XmlPullParser.TEXT) {

                if (parser.getText().trim().length() != 0) {
                    if (shareTag.equals(SUBJECT_KEY)) {
                        share.subject = parser.getText();
                    } else if (shareTag.equals(CONTENT_KEY)) {
                        share.content = parser.getText();
                    }
                }

            }

        }

    }

    /**
     * 获得与分辨率最接近的图片正方形域值越小，尺寸越合适
     */
    protected final ImageInfo selectBestImage() {

        // Picks the image whose width ratio is closest to 1, i.e. whose width best matches the
        // screen width. On a 480-wide screen, images 320 and 480 wide give ratios 1.5 and 1.0, and
        // the 480 one wins. The strict comparison keeps the first image on ties. It reads type
        // from attributes, which AdLoader checks before downloading.
        if (images.size() > 0) {
            ImageInfo select = null;
            if(attributes.get("type").equals("banner")){
                // A large start value, so the first image is taken unless its distance is larger
                // still.
                double min = 268435454;
                for (int i = 0; i < images.size(); i++) {
                    ImageInfo img = images.get(i);
                    if (min > Math.abs(img.widthRatio - 1d)) {
                        select = img;
                        min = Math.abs(img.widthRatio - 1d);
                    }
                }
            }else{
                
                double min = 268435454;
                for (int i = 0; i < images.size(); i++) {
                    ImageInfo img = images.get(i);
                    if (min > Math.abs(img.widthRatio - 1d)) {
                        select = img;
                        min = Math.abs(img.widthRatio - 1d);
                    }
                }
            
            
            }

            return select;
        }
        return null;
    }

    /**
     * Null when there is no video and no image.
     */
    public final String getMediaUrl() {

        String url = null;
        if (video != null) {
            url = video.url;
        } else {
            ImageInfo image = selectBestImage();
            if (image != null) {
                url = image.url;
            }
        }

        return url;
    }

    // 根据类型返回媒体文件名
    public final String getMediaFileName() {
        // The name depends only on media kind: one name for video, one for fullscreen images and
        // one for every other image type.
        if (video != null) {

            return "norviViaVideo.mp4";

        } else {
            ImageInfo image = selectBestImage();
            if (image != null) {
                String type = attributes.get("type");
                if (type.equals("fullscreen")) {
                    return "fiMochaImage.gif";
                } else {
                    return "biMochaImage.gif";
                }
            }
        }
        return null;
    }

    final class Gateway {
        String url;
    }

    /**
     * Width and height keep the raw attribute strings. The ratios and scale are computed in
     * parseElement, and -1 means not yet set.
     */
    final class ImageInfo {
        String url;
        String duration = null;
        String width = "-1";
        String height = "-1";
        double scale = -1;
        double widthRatio = -1;
        double heightRatio = -1;

    }

    final static class ShareInfo {
        String type;
        String widthRate;
        String subject = "";
        String content = "";
    }

    final static class TrackInfo {
        ArrayList<String> impressionUrls = new ArrayList<String>();
        ArrayList<String> clickUrls = new ArrayList<String>();
    }

    final static class VideoInfo {
        String url;
    }

}
