/*
 * Shows a floating popup over the host activity that plays a promotional video. It checks first
 * that an activity exists, that a video item with a non-empty url is available, that its download
 * has completed and that no popup is already showing. Every return from show reports success or a
 * failure code through StatsReporter.reportShow. A single window is kept in the static instance
 * field. show builds the views, places the window and starts playback, while hide dismisses it,
 * clears instance and reports how long the video played. show must have run before hide, which
 * relies on mediaView, videoData and startPosition being set.
 */
package sunit.promotionvideo.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sunit.promotionvideo.R;
import com.sunit.promotionvideo.openapi.VideoPromote;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.sunit.promotionvideo.view.PromotionMediaView;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import sunit.promotionvideo.install.DownloadHelper;
import sunit.promotionvideo.item.VideoItem;
import sunit.promotionvideo.manager.PlayStatsManager;
import sunit.promotionvideo.manager.PromoteManager;
import sunit.promotionvideo.stats.StatsReporter;
import sunit.promotionvideo.util.LogUtils;

public class VideoPopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Shared by getInstance, show and hide. hide resets it to null, so the next getInstance builds
     * a new window.
     */
    public static VideoPopWindow instance = null;
    public FrameLayout popupFrame;

    public PromotionMediaView mediaView;
    public LinearLayout appLine;

    public TextView titleText;
    public ImageView appLogo;

    public TextView appName;
    public Button downloadButton;
    public VideoItem videoData;
    /**
     * Playback position recorded at show time, which hide subtracts when computing the played
     * time.
     */
    public int startPosition;

    public static VideoPopWindow getInstance() {
        synchronized (VideoPopWindow.class) {
            if (instance == null) {
                instance = new VideoPopWindow();
            }
        }
        return instance;
    }

    @Override
    public void onClick(View view) {
        // The title, download button, app line and video frame all share this handler, and each
        // forwards the current item.
        PromoteManager.getInstance().onClick(AssistantZygoteProvider.getHostActivity(), videoData);
    }

    public void show(int offsetX, int offsetY, String sourceTrigger) {
        // Fetched before the checks, so failure reports still carry the item, or null when there
        // is none.
        videoData = PromoteManager.getInstance().getShowVideoInfo();

        Activity activity = AssistantZygoteProvider.getHostActivity();
        if (activity == null) {
            Logger.i("VideoPopView", "#show return, getTopActivity() = null");
            reportEvent(videoData, "fail", "1", sourceTrigger);
            return;
        }

        if (videoData == null) {
            Logger.i("VideoPopView", "#show return, videoData = null");
            // Code "2" covers both a missing item and, below, an empty url.
            reportEvent(videoData, "fail", "2", sourceTrigger);
            return;
        }

        String videoUrl = videoData.videoUrl;
        if (TextUtils.isEmpty(videoUrl)) {
            Logger.i("VideoPopView", "#show return, videoData.getVideoUrl = null");
            reportEvent(videoData, "fail", "2", sourceTrigger);
            return;
        }

        if (!DownloadHelper.isDownloadCompleted(videoUrl)) {
            Logger.i("VideoPopView", "#show return, videoCache = null");
            reportEvent(videoData, "fail", "4", sourceTrigger);
            return;
        }

        // Checks the static instance, not this, and reports code "3" while a popup is already on
        // screen.
        if (instance != null && instance.isShowing()) {
            Logger.i("VideoPopView", LogUtils.newBuilder("#show return, video mVideoPop.isShowing() = ").append(instance.isShowing()).toString());
            reportEvent(videoData, "fail", "3", sourceTrigger);
            return;
        }

        activity = AssistantZygoteProvider.getHostActivity();
        View contentView = null;
        if (activity != null) {
            contentView = activity.getLayoutInflater().inflate(R.layout.sunit_video_layout, null);

            popupFrame = contentView.findViewById(R.id.video_frame);

            titleText = contentView.findViewById(R.id.video_title_text);

            appLine = contentView.findViewById(R.id.app_line);
            appLogo = contentView.findViewById(R.id.app_logo_img);
            appName = contentView.findViewById(R.id.app_name_text);
            downloadButton = contentView.findViewById(R.id.app_download_btn);

            if (videoData == null) {
                Logger.i("VideoPopView", "#initVideoPopWindow return, videoData = null");
            } else {
                AssistantZygoteProvider.getHostActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                appName.setText(videoData.getGameName());
                videoData.loadIcon(activity, appLogo, videoData.iconUrl);
                mediaView = new PromotionMediaView(activity);
                mediaView.setVideoData(videoData);
                mediaView.setScaleMode(1);
                mediaView.setSupportOptForWindowChange(false);
                // The adapter's handlers are empty, so mute and completion events have no effect
                // here.
                mediaView.setMediaStatusCallback(new MediaCallbackAdapter(this));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                popupFrame.addView(mediaView, layoutParams);
                // The content must be set before showAtLocation below.
                setContentView(contentView);
                titleText.setOnClickListener(this);
                downloadButton.setOnClickListener(this);
                appLine.setOnClickListener(this);
                popupFrame.setOnClickListener(this);
            }
        }


        // A failure to show is reported as code 5, and nothing is played.
        try {
            setWidth(ObjectStore.getContext().getResources().getDimensionPixelOffset(R.dimen.common_dimens_156dp));
            setHeight(ObjectStore.getContext().getResources().getDimensionPixelOffset(R.dimen.common_dimens_166dp));
            // With Gravity.NO_GRAVITY the offsets are measured from the top-left of the decor
            // view. This shows the static instance, which is this when the window came from
            // getInstance.
            instance.showAtLocation(AssistantZygoteProvider.getHostActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, offsetX, offsetY);
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable());

            Logger.d("VideoPopView", "#showVideoPopWindow success");
            // A successful show reports an empty error code.
            reportEvent(videoData, "success", "", sourceTrigger);
        } catch (Exception e) {
            Logger.d("VideoPopView", "#showVideoPopWindow error for : %s", e.getMessage());
            reportEvent(videoData, "fail", "5", sourceTrigger);
            return;
        }

        PlayStatsManager.getInstance().bindView(mediaView);
        if (mediaView != null) {
            mediaView.setMuteState(VideoPromote.mIsMute);
        }
        // Read before startPlay and stored, so hide can measure from this point.
        startPosition = PlayStatsManager.getInstance().getPosition(videoData.id);
        mediaView.startPlay();
    }

    public final void reportEvent(VideoItem videoItem, String success, String errorCode, String sourceTrigger) {
        StatsReporter.reportShow(ObjectStore.getContext(), videoItem, success, errorCode, sourceTrigger);
    }

    /**
     * Does nothing, and reports nothing, unless the shared instance is showing.
     */
    public void hide(String sourceTrigger) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
            // Cleared so that getInstance creates a fresh window next time.
            instance = null;
            if (mediaView != null) {
                mediaView.stopPlay();
            }
            Logger.d("VideoPopView", "hide popWindow");

            VideoItem videoItem = this.videoData;
            int videoDuration = PlayStatsManager.getInstance().getDuration(videoItem.id);
            int position = PlayStatsManager.getInstance().getPosition(videoItem.id);
            int replayCount = mediaView.getReplayCount();
            int playDuration;
            // Example without a replay: start 2000 and position 7000 give 7000 - 2000 = 5000.
            if (replayCount < 1) {
                playDuration = position - startPosition;
            } else {
                // Example with replays: duration 30000, start 10000, two replays and position 5000
                // give (30000 - 10000) + 1 * 30000 + 5000 = 55000, in the units PlayStatsManager
                // uses.
                playDuration = (videoDuration - startPosition) + (replayCount - 1) * videoDuration + position;
            }
            Logger.d("VideoPopView", "#collectStvPlayEnd video startPosition = %s, currentPosition = %s ", startPosition, position);
            Logger.d("VideoPopView", "#collectStvPlayEnd video duration = %s, playDuration = %s ", videoDuration, playDuration);

            // The played time is sent as a decimal string.
            StatsReporter.reportPlayEnd(ObjectStore.getContext(), videoItem, String.valueOf(playDuration), sourceTrigger);
        }
    }

}
