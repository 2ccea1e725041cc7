/*
 * Shows a downloaded full-screen ad, either as an image drawn through an HTML template in a web
 * view or as a local video. A close button, an optional share button and an optional logo sit on
 * top of it. onCreate finds the ad by the SPACE_ID extra in NorviViaAdView's static map, builds
 * the view tree and logs an impression on first creation. The clicked flag links the parts:
 * touches set it, it stops the timed auto-close, and once it is set, regaining window focus closes
 * the screen. Each close path in this class calls finish, which deletes the media file and sets
 * RESULT_CODE.
 */
package com.norvivia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FullScreenAdActivity extends Activity {
    AdResponse adData;
    /**
     * Set by touches on the web view, the logo or the activity, and by the share button;
     * FinishTask checks it and onWindowFocusChanged reads it.
     */
    boolean clicked = false;
    private ImageView bannerView;
    private String spaceId;
    private Handler handler = new Handler();
    private AdWebView htmlView;
    FrameLayout rootLayout;
    private ImageButton shareButton;
    /**
     * Static, so one pool of three threads is shared by all instances; its tasks only post back to
     * the main-thread handler.
     */
    protected static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
    private RelativeLayout overlayLayout = null;
    private RelativeLayout adContainer = null;
    VideoView videoView = null;
    /**
     * Starts at 0, so the first onResume seeks to 0 and starts the video; -1 means no position is
     * waiting to be restored.
     */
    private int savedVideoPosition;
    private String adFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN in both the value and the mask hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The overrides only call super, so this lays out like a plain FrameLayout.
        this.rootLayout = new FrameLayout(this) {
            @Override
            protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        // The root stays INVISIBLE until the web view reports the page is ready; a video ad shows
        // it once its player is added.
        this.rootLayout.setVisibility(View.INVISIBLE);
        this.overlayLayout = new RelativeLayout(this);
        this.overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.adContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.overlayLayout.addView(this.adContainer, containerParams);
        this.spaceId = getIntent().getStringExtra(NorviViaAdView.SPACE_ID);
        // The ad data comes from the static map keyed by the SPACE_ID extra. If no entry exists,
        // adData is null and the activity finishes.
        this.adData = NorviViaAdView.adInfoMap.get(this.spaceId);
        this.clicked = false;
        if (this.adData == null) {
            finish();
        } else {
            // The media file lives in the app's internal files directory; for example, a name of
            // "ad.jpg" gives "<filesDir>/ad.jpg".
            String mediaFileName = this.adData.getMediaFileName();
            this.adFilePath = getFilesDir().getPath() + "/" + mediaFileName;
        }
        if (this.adData == null) {
            finish();
            return;
        } else if (this.adData.attributes.get("type").equals("fullscreen")) {
            // A non-null best image picks the image path; otherwise the ad is played as a video if
            // it has one.
            AdResponse.ImageInfo image = this.adData.selectBestImage();
            if (image != null) {
                // decodeFile returns null when the file is missing or is not a decodable image, so
                // the screen closes before a web view is built.
                if (BitmapFactory.decodeFile(this.adFilePath) == null) {
                    finish();
                    return;
                }
                // Returning true consumes the touch, so touches on the page never reach the
                // activity's onTouchEvent; they only mark the ad as clicked.
                this.htmlView = new AdWebView(this, this.adData) {
                    @Override
                    public final boolean onTouchEvent(MotionEvent ev) {
                        super.onTouchEvent(ev);
                        FullScreenAdActivity.this.clicked = true;
                        return true;
                    }
                };
                this.htmlView.listener = new AdWebView.PageListener() {
                    @Override
                    public final void onPageReady() {
                        FullScreenAdActivity.this.rootLayout.setVisibility(View.VISIBLE);
                    }
                };
                this.htmlView.clearCache(true);
                this.htmlView.clearHistory();
                InputStream is = null;
                String templateHtml = null;
                // Stays false if the template read fails, so no page is loaded after finish has
                // been requested.
                boolean templateRead = false;
                try {
                    is = Utils.getResFromAssets(this, "1.txt");
                    templateHtml = Utils.convertStreamToString(is);
                    templateRead = true;
                } catch (Exception e) {
                    finish();
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (templateRead) {
                    // Fill the HTML template with the local image file
                    String html = templateHtml.replace("[IMAGE]", "file:///" + this.adFilePath);
                    // The HTML is passed inline; about:blank only serves as the base URL.
                    this.htmlView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                    RelativeLayout.LayoutParams htmlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    this.adContainer.removeAllViews();
                    this.adContainer.addView(this.htmlView, htmlParams);
                }
                // The display time is in seconds and defaults to 5.0; for example, "2.5" gives
                // (long)(1000.0 * 2.5) = 2500 ms before the close is posted.
                String duration = image.duration;
                if (duration == null) {
                    duration = "5.0";
                }
                double dDuration = Double.parseDouble(duration);
                // Only on first creation, so a recreated activity, such as after a rotation, does
                // not schedule a second close.
                if (savedInstanceState == null) {
                    // Close the ad automatically once its display time is over
                    scheduler.schedule(new PostFinishTask(), (long) (1000.0d * dDuration), TimeUnit.MILLISECONDS);
                }
            } else if (this.adData.video != null) {
                FrameLayout.LayoutParams videoContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.videoView = new VideoView(this);
                this.videoView.setVideoPath("file:///" + this.adFilePath);
                this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer mp) {
                        // The reference is cleared so that onPause and onResume, which run while
                        // finishing, no longer touch the stopped player.
                        if (FullScreenAdActivity.this.videoView != null) {
                            FullScreenAdActivity.this.videoView.stopPlayback();
                            FullScreenAdActivity.this.videoView = null;
                        }
                        FullScreenAdActivity.this.finish();
                    }
                });
                this.videoView.start();
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout videoViewContainer = new RelativeLayout(this);
                videoViewContainer.addView(this.videoView, videoParams);
                this.rootLayout.addView(videoViewContainer, videoContainerParams);
                // Video has no page-ready callback, so the root is shown at once.
                this.rootLayout.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        } else {
            finish();
        }
        // Close button size in pixels: a nonzero full-screen value gives 50; otherwise width 240
        // gives 20, width 480 gives 30 with the 25x25 image stretched, and any other width gives
        // 25.
        int screenWidth = Utils.getScreenWidth(this);
        int fullScreen = Utils.getIntFullScreen(this);
        int size = 25;
        String name = "close_25x25.png";
        if (fullScreen == 0) {
            if (screenWidth == 240) {
                size = 20;
                name = "close_20x20.png";
            } else if (screenWidth == 480) {
                size = 30;
                name = "close_25x25.png";
            }
        } else {
            size = 50;
            name = "close_50x50.png";
        }
        ImageButton bt = new ImageButton(this);
        Drawable closeDrawable = Utils.getDrawableFromAssets(this, name);
        bt.setBackgroundDrawable(closeDrawable);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FullScreenAdActivity.this.finish();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        // The button is pinned to the top-right corner.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // 5 px margins keep the button off the top and right edges.
        closeParams.setMargins(0, 5, 5, 0);
        this.overlayLayout.addView(bt, closeParams);
        // A share button appears only for image ads whose share type is set and is not "none".
        if (this.adData.share != null && !this.adData.share.type.equals("none") && this.adData.video == null) {
            // Added to the centered ad container, so the button aligns to the ad's bounds and not
            // the screen's.
            RelativeLayout bigLayout = this.adContainer;
            this.shareButton = new ImageButton(this);
            String shareImage = "share90x90.png";
            double width = Utils.getScreenWidth(this);
            double shareButtonWidth = 90.0d;
            double shareButtonHeight = 90.0d;
            // Share size in pixels: a nonzero full-screen value keeps 90; width 240 gives 50,
            // width 320 gives 60, and other widths scale 75 per 480, so 720 gives 112.5, which is
            // cast to 112.
            if (fullScreen == 0) {
                if (width == 240.0d) {
                    shareButtonWidth = 50.0d;
                    shareButtonHeight = 50.0d;
                    shareImage = "share50x50.png";
                } else if (width == 320.0d) {
                    shareButtonWidth = 60.0d;
                    shareButtonHeight = 60.0d;
                    shareImage = "share50x50.png";
                } else {
                    shareButtonWidth = (width / 480.0d) * 75.0d;
                    shareButtonHeight = shareButtonWidth;
                }
            }
            Drawable shareDrawable = Utils.getDrawableFromAssets(this, shareImage);
            this.shareButton.setBackgroundDrawable(shareDrawable);
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Marking the ad as clicked stops the timed close; when focus returns from
                    // ShareActivity, onWindowFocusChanged closes this screen.
                    FullScreenAdActivity.this.clicked = true;
                    Intent intent = new Intent();
                    intent.setClass(FullScreenAdActivity.this, ShareActivity.class);
                    // The space id comes from the ad data, not from this activity's intent extra.
                    intent.putExtra(NorviViaAdView.SPACE_ID, FullScreenAdActivity.this.adData.spaceId);
                    FullScreenAdActivity.this.startActivity(intent);
                }
            });
            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams((int) shareButtonWidth, (int) shareButtonHeight);
            // The share button sits at the bottom-right of the ad.
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bigLayout.addView(this.shareButton, shareParams);
        }
        // The logo is added only to image ads that ask for it.
        if (this.adData.needLogo && this.adData.video == null) {
            this.bannerView = new ImageView(this) {
                @Override
                public final boolean onTouchEvent(MotionEvent event) {
                    // Every touch event, including the move and up events, closes the screen.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        FullScreenAdActivity.this.clicked = true;
                    }
                    FullScreenAdActivity.this.finish();
                    return true;
                }
            };
            // The logo asset is chosen by screen width: 240 and 320 get their own images, and
            // every other width, or a nonzero full-screen value, uses the 480x800 image.
            String logoImage = "480x800_1.png";
            double logoWidth = Utils.getScreenWidth(this);
            if (fullScreen == 0) {
                if (logoWidth == 240.0d) {
                    logoImage = "240x320_1.png";
                } else if (logoWidth == 320.0d) {
                    logoImage = "320x480_1.png";
                }
            }
            Drawable logoDrawable = Utils.getDrawableFromAssets(this, logoImage);
            this.bannerView.setBackgroundDrawable(logoDrawable);
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            RelativeLayout bannerLayout = new RelativeLayout(this);
            bannerLayout.addView(this.bannerView, logoParams);
            this.adContainer.addView(bannerLayout);
        }
        // The overlay is added last, so in the FrameLayout it draws above the video container.
        this.rootLayout.addView(this.overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(this.rootLayout);
        // Logged only on first creation, so recreation does not count a second impression.
        if (savedInstanceState == null) {
            NorviViaAdView.sendImpressAdLog(this.adData);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.clicked = true;
            // click may be null, in which case only the flag, video stop and log apply.
            if (this.adData.click != null) {
                this.adData.click.perform(this, this.adData);
            }
            if (this.videoView != null) {
                this.videoView.stopPlayback();
            }
            NorviViaAdView.sendClickAdLog(this.adData);
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void finish() {
        // The cached media file is removed on every exit path.
        Utils.deleteFile(this, this.adFilePath);
        // This result code tells the launching component that the ad screen closed.
        setResult(AdView.RESULT_CODE);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // After a click opens another screen, focus is lost; when focus comes back with clicked
        // set, the ad closes instead of resuming.
        if (this.clicked && hasFocus) {
            finish();
        } else {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Runs on a scheduler thread and hands the check to the handler, which was created with the
     * activity on the main thread, so the check runs there alongside the touch callbacks that set
     * clicked.
     */
    private final class PostFinishTask implements Runnable {
        @Override
        public final void run() {
            FullScreenAdActivity.this.handler.post(new FinishTask());
        }
    }

    /**
     * When the ad has been clicked, the timed close is skipped, and closing is left to the buttons
     * or to the focus change.
     */
    private final class FinishTask implements Runnable {
        @Override
        public final void run() {
            if (!FullScreenAdActivity.this.clicked) {
                FullScreenAdActivity.this.finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // The position is saved so that onResume can continue from the same spot.
        if (this.videoView != null) {
            this.videoView.pause();
            this.savedVideoPosition = this.videoView.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // For example, pausing at 4000 ms stores 4000; resume seeks there, restarts, and resets
        // the value to -1 so a later resume without a pause does not seek again.
        if (this.videoView != null && this.savedVideoPosition >= 0) {
            this.videoView.seekTo(this.savedVideoPosition);
            this.videoView.start();
            this.savedVideoPosition = -1;
        }
        super.onResume();
    }
}
