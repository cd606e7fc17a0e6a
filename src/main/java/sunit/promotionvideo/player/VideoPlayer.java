package sunit.promotionvideo.player;

import android.view.Surface;

import sunit.promotionvideo.listener.MediaEventListener;
import sunit.promotionvideo.model.PlayerState;

/**
 * The StateListener, ProgressListener and ErrorListener interfaces declare no callbacks, so
 * setting them passes no events.
 */
public interface VideoPlayer {

    void setDataSource(String filePath, int source);

    void seekTo(int progress);

    void setSurface(Surface surface);

    PlayerState getVideoInfo();

    void setPlayListener(MediaEventListener mediaEventListener);

    void setOnStateListener(StateListener listener);

    interface StateListener{

    }

    void setOnProgressListener(ProgressListener listener);

    interface ProgressListener{

    }

    void setOnErrorListener(ErrorListener listener);

    interface ErrorListener{

    }

    int getCurrentPosition();

    void pause();

    void start();

    boolean isPlaying();

    void release();

    void reset();

    int getDuration();

    void prepare2();

    boolean isPrepared();
}
