/*
 * Builds one AT_DOWNLOAD_RESULT event from the float ball's common stats parameters plus the
 * session, package, both URLs and the outcome, and sends it through FloatBallUtils.
 */
package sunit.at.download;

import android.content.Context;

import com.talnero.ads.download.FinalUrlListener;

import java.util.HashMap;

import sunit.at.stats.FloatBallUtils;
import sunit.at.stats.StatsReporter;

/**
 * Reports how the float ball's in-app download of a package ended and the URL the file finally
 * came from.
 */
public class FinalUrlCallback implements FinalUrlListener {
    public final String url;
    public final Context context;
    public final String packageName;

    public FinalUrlCallback(String url, Context context, String packageName) {
        this.url = url;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onFinalUrl(String finalUrl, boolean success) {
        // A promotion video's download is reported through the video's own events, so nothing is
        // sent here while videoItem is set.
        if (InnerDownloadUtil.videoItem != null) {
            return;
        }
        HashMap<String, String> params = StatsReporter.buildCommonParams(context);
        params.put("sid", StatsReporter.sessionId);
        params.put("gamePackage", packageName);
        params.put("url", url);
        params.put("final_url", finalUrl);
        params.put("result", success ? "success" : "failed");
        FloatBallUtils.sendStatsEvent(context, "AT_DOWNLOAD_RESULT", params);
    }
}
