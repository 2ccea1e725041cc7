/*
 * A self-refreshing ad view that fetches ads on a background pool and shows banner ads in a web
 * view. It also fires impression tracking pings and forwards progress events to a listener. A
 * download request or a window becoming visible queues a RefreshTask through refurbishAd. That
 * task fetches the ad and, for a banner, posts an AdLoadTask to the view's handler, which lays out
 * the web view, share button and badge and then queues the next refresh. Fetch results are kept in
 * the static adInfoMap keyed by space id, shared by all instances. Hiding the window or losing
 * focus clears the queue and shuts the per-view scheduler down.
 */
package com.norvivia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvivia.AdView.NorviViaAdListener.NorviViaEventCode;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorviViaAdView extends RelativeLayout implements AdView {
    public static final String SPACE_ID = "SPACE_ID";

    /**
     * Fetch results keyed by space id and shared by every instance; this class only reads it, and
     * views with the same space id see the same entry.
     */
    static HashMap<String, AdResponse> adInfoMap = new HashMap();

    /**
     * Static pool of five threads shared by all views, used only for tracking pings.
     */
    protected static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

    /**
     * Created on the thread that constructs the view; RefreshTask posts AdLoadTask here so layout
     * work leaves the fetch thread.
     */
    protected final Handler handler = new Handler();

    /**
     * Delay in seconds between banner refreshes and retries; setUpdateTime only accepts values
     * strictly between 30 and 120.
     */
    protected long updateTime = 30;

    protected String spaceId = null;

    protected NorviViaAdType adType;

    protected boolean isRefurbish = true;

    protected boolean testMode = false;

    protected boolean useDefaultLoading = true;

    /**
     * Created lazily by the first RefreshTask run and reused afterwards.
     */
    protected AdLoader adLoader;

    protected String appId = null;

    /**
     * Only created for banner views in initView; the view constructed from XML attributes leaves
     * it null.
     */
    private AdWebView webAdView;

    /**
     * Set once the first fetch returns; until then, regaining visibility does not start a refresh.
     */
    private boolean isStarted = false;

    private NorviViaAdListener adListener;

    /**
     * Holds at most one task, the refresh most recently queued by refurbishAd; it is guarded by
     * this view's lock.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    private RelativeLayout adContainer;

    /**
     * The future for the delayed wrapper or the task it scheduled, cancelled when the window is
     * hidden.
     */
    ScheduledFuture<?> refreshFuture;

    /**
     * Holds the view weakly, so a queued refresh does not keep a discarded view alive; run does
     * nothing once it is collected.
     */
    private static final class RefreshTask implements Runnable {

        private WeakReference<NorviViaAdView> viewRef = null;

        public RefreshTask(NorviViaAdView pview) {
            viewRef = new WeakReference<NorviViaAdView>(pview);
        }

        public final void run() {
            // Static, so it records when the latest fetch started across all views.
            lastRefreshTime = System.currentTimeMillis();

            NorviViaAdView view = viewRef.get();
            if (view != null) {
                if (view.adLoader == null) {
                    view.adLoader = new AdLoader(view);
                }

                try {
                    view.onEvent(NorviViaEventCode.startDownloadAd);
                    // Blocking fetch on a scheduler thread; only result 6 with a stored entry for
                    // this space id can lead to a displayed ad.
                    int ret = view.adLoader.fetchAd();
                    synchronized (view) {
                        // Clearing here marks that no refresh is pending, so
                        // handleWindowVisibility may queue a new one; a banner branch below may
                        // queue the next one again.
                        view.pendingTasks.clear();
                    }
                    view.isStarted = true;
                    switch (ret) {
                        case 0:
                            view.onEvent(NorviViaEventCode.downloadError0);
                            if (view.adType == NorviViaAdType.BANNER) {
                                view.refurbishAd(new RefreshTask(view), view.updateTime);
                            }
                            break;
                        // The map must also hold an entry, because AdLoadTask's constructor calls
                        // selectBestImage on it and would fail on a missing one.
                        case 6:
                            if (adInfoMap.get(view.spaceId) != null) {
                                if (view.adType == NorviViaAdType.BANNER) {
                                    view.handler.post(new AdLoadTask(view));
                                } else {
                                    view.onEvent(NorviViaEventCode.adDownloadFinish);
                                }
                            } else {
                                view.onEvent(NorviViaEventCode.downloadError2);
                                if (view.adType == NorviViaAdType.BANNER) {
                                    view.refurbishAd(new RefreshTask(view), view.updateTime);
                                }
                            }
                            break;
                        case 5:
                            view.onEvent(NorviViaEventCode.downloadError5);
                            if (view.adType == NorviViaAdType.BANNER) {
                                view.refurbishAd(new RefreshTask(view), view.updateTime);
                            }
                            break;
                        case 3:
                            view.onEvent(NorviViaEventCode.downloadError3);
                            if (view.adType == NorviViaAdType.BANNER) {
                                view.refurbishAd(new RefreshTask(view), view.updateTime);
                            }
                            break;
                        case 8:
                            view.onEvent(NorviViaEventCode.downloadError8);
                            if (view.adType == NorviViaAdType.BANNER) {
                                view.refurbishAd(new RefreshTask(view), view.updateTime);
                            }
                            break;
                        case 1:
                            view.onEvent(NorviViaEventCode.downloadError1);
                            if (view.adType == NorviViaAdType.BANNER) {
                                view.refurbishAd(new RefreshTask(view), view.updateTime);
                            }
                            break;
                        // Any unlisted result code is reported as downloadError2, like a thrown
                        // exception, and banners retry after updateTime.
                        default:
                            view.onEvent(NorviViaEventCode.downloadError2);
                            if (view.adType == NorviViaAdType.BANNER) {
                                view.refurbishAd(new RefreshTask(view), view.updateTime);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.onEvent(NorviViaEventCode.downloadError2);
                    if (view.adType == NorviViaAdType.BANNER) {
                        view.refurbishAd(new RefreshTask(view), view.updateTime);
                    }
                }
            }
        }

    }

    /**
     * Runs on the view's handler and rebuilds the ad container from the entry stored for the space
     * id.
     */
    private static final class AdLoadTask implements Runnable {

        private WeakReference<NorviViaAdView> viewRef = null;

        private AdResponse.ImageInfo adConfig;

        public AdLoadTask(NorviViaAdView pview) {
            viewRef = new WeakReference<NorviViaAdView>(pview);
            // The image is chosen when the task is posted, while run reads the map again, so both
            // use whatever entry is current at each moment.
            adConfig = adInfoMap.get(pview.spaceId).selectBestImage();
        }

        @Override
        public final void run() {
            final NorviViaAdView view = viewRef.get();
            if (view != null) {
                AdResponse ad = adInfoMap.get(view.spaceId);
                try {
                    if (ad == null) {
                        view.onEvent(NorviViaEventCode.downloadError4);
                    } else {
                        // Converts the fractional scale to the percent value setInitialScale
                        // takes; for example a scale of 0.75 gives 75.
                        int scale = (int)(adConfig.scale * 100);
                        view.webAdView.setInitialScale(scale);
                        view.webAdView.setAdRef(adInfoMap.get(view.spaceId));
                        view.webAdView.loadUrl("file://" + view.getContext().getFilesDir().getPath() + "/" + ad.getMediaFileName());

                        // Clearing first keeps repeated refreshes from stacking old children; the
                        // web view, share button and badge are then added in that order.
                        view.adContainer.removeAllViews();
                        view.adContainer.addView(view.webAdView);
                        // share button, only for banner ads that allow sharing
                        if (adInfoMap.get(view.spaceId).share != null
                                && !adInfoMap.get(view.spaceId).share.type.equals("none")
                                && adInfoMap.get(view.spaceId).attributes.get("type").equals("banner")) {
                            ImageButton share_button = new ImageButton(view.getContext());
                            String bgName = "share50x50.png";
                            // Fullscreen mode uses the larger share image; the button is sized
                            // from buttonSize in both cases.
                            if (Utils.getIntFullScreen(view.getContext()) != 0) {
                                bgName = "share90x90.png";
                            }
                            Drawable shareImg = Utils.getDrawableFromAssets(view.getContext(), bgName);
                            share_button.setBackgroundDrawable(shareImg);
                            share_button.setOnClickListener(new OnClickListener(){
                                public void onClick(View v) 
                                {
                                    // A share response equal to "noRespond" disables the click;
                                    // otherwise the response is parsed as a URI and opened with a
                                    // browsable VIEW intent.
                                    if(!Utils.getShareResponse().equals("noRespond"))
                                    {
                                        Intent jumpIntent = new Intent();
                                        jumpIntent.setAction(Intent.ACTION_VIEW);
                                        jumpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        jumpIntent.setData(Uri.parse(Utils.getShareResponse()));
                                        view.getContext().startActivity(jumpIntent);

                                    }
                                }
                            });
                            

                            // Both the share button and the badge are pinned to the bottom right
                            // corner, so the badge, added later, is drawn over the button.
                            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(view.buttonSize, view.buttonSize);
                            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            view.adContainer.addView(share_button, buttonParams);
                        }
                        // badge image in the bottom right corner
                        ImageView i_button = new ImageView(view.getContext());
                        // The 15 by 88 badge size is kept in fullscreen mode; otherwise it scales
                        // with screen width, for example 600 wide gives 600/480*15 = 18.75, cast
                        // to 18, by 600/480*88 = 110, with fixed sizes for widths 240 and 320.
                        double button_h = 15;
                        double button_w = 88;
                        double current_w = Utils.getScreenWidth(view.getContext());  
                        if (Utils.getIntFullScreen(view.getContext()) == 0) {
                            if (current_w == 240) {
                                button_h = 9;
                                button_w = 51;
                            } else if (current_w == 320) {
                                button_h = 12;
                                button_w = 68;
                            } else {
                                button_h = current_w / 480.0 * 15.0;
                                button_w = current_w / 480.0 * 88.0;
                            }
                        }
                        Drawable i_buttonImg = Utils.getDrawableFromAssets(view.getContext(), "320x480_1.png");
                        i_button.setBackgroundDrawable(i_buttonImg);

                        RelativeLayout.LayoutParams i_buttonParams = new RelativeLayout.LayoutParams(((int)button_w), ((int)button_h));
                        i_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        i_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        i_buttonParams.setMargins(5, 0, 2, 0);
                        view.adContainer.addView(i_button, i_buttonParams);
                        // Impressions are pinged only after the ad is in place, before the
                        // listener hears adDownloadFinish.
                        sendImpressAdLog(adInfoMap.get(view.spaceId));
                        view.onEvent(NorviViaEventCode.adDownloadFinish);
                        // Queues the next banner refresh; if any step above throws, downloadError2
                        // is reported and no further refresh is queued from this task.
                        view.refurbishAd(new RefreshTask(view), view.updateTime);
                        view.webAdView.setInitialScale(scale);
                    }
                } catch (Exception ex) {
                    view.onEvent(NorviViaEventCode.downloadError2);
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Holds a strong reference to the view until the handler runs it; a listener set later still
     * receives events already posted.
     */
    private static final class EventTask implements Runnable {

        NorviViaAdView view;

        NorviViaEventCode eventCode;

        public EventTask(NorviViaAdView pview, NorviViaEventCode pcode) {
            this.view = pview;
            this.eventCode = pcode;
        }

        public final void run() {
            if (view != null && view.adListener != null) {
                view.adListener.onEvent(view, eventCode);
            }
        }

    }

    /**
     * Fires one GET to a tracking URL and ignores the response; failures are only logged.
     */
    private static final class PingTask implements Runnable {

        private String url;

        public PingTask(String url) {
            this.url = url;
        }

        public void run() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet imptrackers = new HttpGet(url);
            try {
                httpClient.execute(imptrackers);
            } catch (ClientProtocolException e) {
                Log.e(Utils.TAG, "Caught ClientProtocolException in PingUrlRunnable", e);
            } catch (IOException e) {
                Log.e(Utils.TAG, "Caught IOException in PingUrlRunnable", e);
            } finally {
                // Runs on success and failure alike, so each ping's client releases its
                // connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    static long lastRefreshTime = System.currentTimeMillis();

    /**
     * Static handler created on the thread that loads this class; every listener event goes
     * through it in posting order.
     */
    protected static Handler mHandler = new Handler();

    /**
     * Per-view pool of two threads, created on demand by refurbishAd and discarded when the window
     * is hidden.
     */
    protected ScheduledExecutorService adScheduler;

    /**
     * Side length of the share button, equal to the banner height computed in initView.
     */
    int buttonSize;

    /**
     * The only constructor that sets adType; the attribute-based constructors leave it null, so
     * banner-only steps are skipped for them.
     */
    public NorviViaAdView(Activity spView, NorviViaAdType ptype, String pspaceId) {
        super(spView);
        spaceId = pspaceId;
        adType = ptype;
        initView();
    }
    
    public NorviViaAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The space id comes from manifest meta-data; it may be null, in which case downloadAd
        // does nothing.
        spaceId = getAdSpace(context);
        initView();
    }
    public NorviViaAdView(Context context, AttributeSet attrs) {
        super (context, attrs);
        
        spaceId = getAdSpace(context);
        initView();
    }
    
    /**
     * The activity entry is looked up under the context's own class name, so this step applies
     * only when the context is a registered activity. Otherwise the exception is swallowed and the
     * application meta-data is used.
     */
    protected String getAdSpace(Context context) {
        String retSpaceID = null;
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        PackageManager packageManager = context.getPackageManager();
        try {
            // try to get SPACE_ID from activity meta-data
            ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(packageName, className), PackageManager.GET_META_DATA);
            Bundle activityMeta = activityInfo.metaData;
            if (activityMeta != null) {
                retSpaceID = activityMeta.getString(SPACE_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            if (retSpaceID == null) {
                // fall back to application meta-data when the activity has no space id
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle appMeta = appInfo.metaData;
                if (appMeta != null && appMeta.containsKey(SPACE_ID)) {
                    // Application meta-data is read as an int and turned into text; for example a
                    // value of 1234 becomes "1234".
                    retSpaceID = "" + appMeta.getInt(SPACE_ID);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return retSpaceID;
    }
    
    /**
     * Builds an inner layout holding a fixed-size container and keeps the whole view hidden until
     * a banner page is ready.
     */
    private void initView() {
        RelativeLayout adView = new RelativeLayout(getContext());
        adContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(adView, params);
        
        int screenWidth = Utils.getScreenWidth(getContext());
        // Wide screens get a smaller banner; for example width 480 gives 480/320*50 = 75, and
        // width 720 gives 720/320*50*0.75 = 84.375, cast to 84.
        double multiply = screenWidth >= 640 ? 0.75 : 1;
        double bannerHeight = screenWidth / 320.0 * 50.0 * multiply;
        buttonSize = (int)bannerHeight;
        adView.addView(adContainer, screenWidth, (int)bannerHeight);

        this.setVisibility(GONE);

        if (adType == NorviViaAdType.BANNER) {
            // The web view is given whatever entry the map holds at construction time, which may
            // be null before the first fetch.
            webAdView = new AdWebView(getContext(), adInfoMap.get(spaceId));
            webAdView.listener = new AdWebView.PageListener(){

                    // The view was set GONE above, so it first becomes visible only when the ad
                    // page reports ready.
                    public final void onPageReady() {
                        NorviViaAdView.this.setVisibility(VISIBLE);
                    }
                };
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int vis) {
        super.onWindowVisibilityChanged(vis);
        // Both window visibility and focus changes go through the same handler, so losing focus
        // also stops refreshing.
        handleWindowVisibility(vis == View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        handleWindowVisibility(focused);
    }

    /**
     * Synchronized with refurbishAd and the delayed wrapper, so clearing the queue and swapping
     * the scheduler cannot interleave with scheduling.
     */
    private synchronized void handleWindowVisibility(boolean visible) {
        // Hiding the window drops the queued task, cancels the pending future and shuts the pool
        // down without interrupting them, so an ad fetch already running completes.
        if (!visible) {
            pendingTasks.clear();
            if (refreshFuture != null) {
                refreshFuture.cancel(false);
            }
            if (adScheduler != null) {
                adScheduler.shutdown();
            }
            adScheduler = null;
        }
        // Restarts refreshing only after a first fetch and only when nothing is queued; a pending
        // refresh keeps the list at size one and prevents a duplicate.
        if (visible && isStarted && adType == NorviViaAdType.BANNER && pendingTasks.size() == 0) {
            refurbishAd(new RefreshTask(this), updateTime);
        }
    }

    /**
     * Static and fire-and-forget: each ping is scheduled with no delay on the shared pool, and an
     * entry with no impression URLs sends nothing.
     */
    protected static void sendImpressAdLog(AdResponse cad) {
        if (cad != null) {
            for (String url : cad.tracks.impressionUrls) {
                // Each tracking URL gets a fresh random value before it is pinged on the shared
                // pool.
                String replacedUrl = Utils.replaceString(url, '[', ']', Utils.getRandom());
                scheduler.schedule(new PingTask(replacedUrl), 0, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Same scheme as impressions, using the click URLs of the entry.
     */
    protected static void sendClickAdLog(AdResponse cad) {
        if (cad != null) {
            for (String url : cad.tracks.clickUrls) {
                String replacedUrl = Utils.replaceString(url, '[', ']', Utils.getRandom());
                scheduler.schedule(new PingTask(replacedUrl), 0, TimeUnit.SECONDS);
            }
        }
    }

    // only the most recently queued task runs once the delay has passed; the fetch thread and the
    // main thread share the list, the pool and the future under this view's lock
    protected synchronized void refurbishAd(Runnable run, long delaySeconds) {
        // Replacing the list's contents means only the most recent task runs; an earlier delayed
        // wrapper that fires later runs that newest task.
        pendingTasks.clear();
        pendingTasks.add(run);
        // handleWindowVisibility shuts the pool down and sets adScheduler to null when the window
        // is hidden. A new pool of two threads is then created on the next call.
        if (adScheduler == null) {
            adScheduler = Executors.newScheduledThreadPool(2);
        }
        
        // The wrapper schedules the queued task with no delay, and that later schedule replaces
        // refreshFuture. Because hiding clears the list under the same lock, a wrapper that fires
        // afterwards finds it empty and never touches the discarded scheduler.
        refreshFuture = adScheduler.schedule(new Runnable(){
                public void run() {
                    synchronized (NorviViaAdView.this) {
                        if (pendingTasks.size() > 0) {
                            refreshFuture = adScheduler.schedule(pendingTasks.get(0), 0, TimeUnit.SECONDS);
                        }
                    }
                }
            }, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Moves listener callbacks off the fetch thread onto the static handler.
     */
    protected void onEvent(NorviViaEventCode code) {
        mHandler.post(new EventTask(this, code));
    }

    @Override
    public void downloadAd() {
        if (spaceId != null) {
            // A zero delay starts the fetch almost at once on the per-view scheduler; a null space
            // id makes this call a no-op.
            refurbishAd(new RefreshTask(this), 0);
        }
    }

    @Override
    public void playFullscreenAd() {
        AdResponse adResponse = adInfoMap.get(spaceId);

        if (adResponse == null) {
            onEvent(NorviViaEventCode.downloadError2);
        } else if (adType == NorviViaAdType.BANNER || adResponse.attributes.get("type").equals("banner")) {
            onEvent(NorviViaEventCode.adTypeError);
        } else {
            // The media file must already be in the files directory; otherwise the error is
            // reported instead of opening the activity.
            if (!Utils.fileExists(getContext().getFilesDir().getPath(), adResponse.getMediaFileName()))
            {
                mHandler.post(new EventTask(this, NorviViaEventCode.downloadError2));
            } else {
                // The space id travels as an extra so the fullscreen activity can read the same
                // shared entry. The context must be an Activity for the cast below.
                Intent jumpIntent = new Intent();
                jumpIntent.putExtra(SPACE_ID, this.spaceId);
                jumpIntent.setClass(getContext(), FullScreenAdActivity.class);

                ((Activity)getContext()).startActivityForResult(jumpIntent, REQUEST_CODE);
            }
        }
    }

    public void setNorviViaAdListener(NorviViaAdListener listener) {
        adListener = listener;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setUpdateTime(long time) {
        // Both bounds are exclusive: 30 or 120 are ignored and the previous value is kept, while
        // 60 is accepted.
        if (time > 30 && time < 120) {
            updateTime = time;
        }
    }

    public void setAppId(String pappid) {
        appId = pappid;
    }

}
