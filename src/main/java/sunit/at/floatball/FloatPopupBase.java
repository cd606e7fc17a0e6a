/*
 * Drives a draggable floating PopupWindow through a timed cycle of stages. After a release it
 * snaps to the nearer side edge (adsorb), waits idleDelay, drops to half alpha, waits
 * transparentDelay and then slides half off-screen. Stage codes double as Handler message codes,
 * and scheduleStage clears pending ones before posting. The TouchListener installed by the
 * constructor moves the ball, wakes it, and on a tap calls the subclass's expand; subclasses react
 * to stages through onStage. Positions are saved per ballName in settings and remapped when the
 * orientation changes.
 */
package sunit.at.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;

import sunit.at.stats.FloatBallUtils;

public abstract class FloatPopupBase extends PopupWindow {
    // Ball stages, also used as handler message codes
    public static final int TRANSPARENT = 2;
    static final int HIDDEN = 3;
    static final int IDLE = 4;
    static final int TOUCHED = 5;
    static final int DISMISS = 6;
    /**
     * Top-left of the ball in screen pixels; after a snap ballX is 0 or screenWidth - ballSize,
     * and isOnLeft compares it with half the screen width.
     */
    public int ballX;
    public int ballY;
    public int screenWidth, screenHeight;
    public int defaultWidth;
    /**
     * Screen size at construction, kept as the aspect ratio for adjustToOrientation while
     * screenWidth and screenHeight may be re-read.
     */
    public int defaultHeight;

    public Context context;

    public ImageView ball;

    public FrameLayout container;

    public MenuPopup menu;
    /**
     * Current stage code; it starts at 0, which matches no stage, so the first press goes through
     * the wake path.
     */
    public int state;

    public int touchSlop;
    /**
     * transparentDelay runs from half alpha to half-hidden, adsorbDelay from a drag release to the
     * snap, and idleDelay from a snap or wake to half alpha.
     */
    public long transparentDelay = 1000;
    public long adsorbDelay = 100;
    public long idleDelay = 3000;
    public int ballSize = FloatBallUtils.dpToPx(43);

    public String ballName = "default";

    public abstract void onStage(int stage);

    public abstract void expand();

    /**
     * Returns true for every event, so the popup's own views never receive touches; it keeps the
     * press point and the latest raw point to tell a tap from a drag.
     */
    public class TouchListener implements View.OnTouchListener {
        public float downX;
        public float downY;
        public float rawX;
        public float rawY;

        public boolean onTouch(View v, MotionEvent event) {
            rawX = event.getRawX();
            rawY = event.getRawY();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Any press outside IDLE wakes the ball: it slides back, regains full alpha,
                    // pending timers are dropped and the subclass reacts, for example by closing
                    // the menu. A HIDDEN ball keeps that state here, so MOVE and UP can tell it
                    // was asleep.
                    if (state != IDLE) {
                        if (ball != null) {
                            if (ball.getTranslationX() != 0) {
                                ball.setTranslationX(0);
                            }
                        }
                        if (container != null) {
                            if (container.getAlpha() != 1) {
                                container.setAlpha(1);
                            }
                        }
                        cancelMessages();
                        onStage(DISMISS);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    // A hidden ball does not follow the finger; releasing it only wakes it.
                    if (state == HIDDEN) {
                        break;
                    }

                    int x, y;
                    // Keeps the ball centred under the finger, except within half a ball of the
                    // top, where it sits just below the status bar, or of the bottom, where it
                    // rests on the screen edge; x is not clamped.
                    if (rawY < ballSize / 2.0) {
                        x = (int) (event.getRawX() - ballSize / 2);
                        y = FloatBallUtils.getStatusBarHeight();
                    } else if (rawY > screenHeight - ballSize / 2.0) {
                        x = (int) (event.getRawX() - ballSize / 2);
                        y = screenHeight - ballSize;
                    } else {
                        x = (int) (event.getRawX() - ballSize / 2);
                        y = (int) (event.getRawY() - ballSize / 2);
                    }

                    // ballX is not updated during the drag, so moveTo still uses the side the ball
                    // last snapped to.
                    moveTo(x, y);
                    state = TOUCHED;
                    break;
                case MotionEvent.ACTION_UP:

                    cancelMessages();

                    if (state == TOUCHED) {
                        // Snaps to the edge of the half the finger is released in: with
                        // screenWidth 1080 and ballSize 129, a release at x 700 gives ballX 951.
                        if (rawX < screenWidth / 2.0) {
                            ballX = 0;
                        } else {
                            ballX = screenWidth - ballSize;
                        }
                        adjustEdgeY((int) event.getRawY());

                        scheduleStage(ADSORB, adsorbDelay);
                    }

                    // A hidden ball, tapped or dragged, only wakes and restarts its fade timer.
                    // Otherwise a release within touchSlop of the press is a tap: the ball
                    // expands, and adsorb() replaces any pending ADSORB with a TRANSPARENT timer.
                    float xDelta = downX - rawX;
                    float yDelta = downY - rawY;
                    if (state == HIDDEN) {
                        state = IDLE;
                        scheduleStage(TRANSPARENT, idleDelay);
                    } else if (Math.abs(xDelta) < touchSlop && Math.abs(yDelta) < touchSlop) {
                        expand();
                        adsorb();
                    }
                    if (state != IDLE) {
                        state = IDLE;
                    }

                    break;
            }
            return true;
        }

    }

    public Activity getActivity() {
        return AssistantZygoteProvider.getHostActivity();
    }

    public boolean isOnLeft() {
        return ballX < screenWidth / 2;
    }

    /**
     * Clears queued stage messages so that only one stage timer is pending.
     */
    public void cancelMessages() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(ADSORB);
        handler.removeMessages(TRANSPARENT);
        handler.removeMessages(HIDDEN);
        handler.removeMessages(IDLE);
        handler.removeMessages(TOUCHED);
    }

    /**
     * Built with the constructing thread's looper. While the menu is open every stage message is
     * dropped, so the ball stays as it is until a new stage is scheduled. TOUCHED and IDLE
     * messages have no case.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (menu != null && menu.isShowing()) {
                return;
            }
            switch (message.what) {
                case ADSORB:
                    adsorb();
                    break;
                case TRANSPARENT:
                    makeTransparent();
                    break;
                case HIDDEN:
                    // Half the ball slides past the nearer side edge; the next press undoes the
                    // translation.
                    if (ball != null) {
                        Logger.d("AT.FloatPopupView", "#hiddenFloatBall");
                        if (isOnLeft()) {
                            ball.setTranslationX(-ballSize / 2);
                        } else {
                            ball.setTranslationX(ballSize / 2);
                        }
                        state = HIDDEN;
                        onStage(HIDDEN);
                    }
                    break;
            }
        }
    };

    /**
     * Second stage after adsorb: half alpha, then HIDDEN after transparentDelay.
     */
    public final void makeTransparent() {
        Logger.d("AT.FloatPopupView", "#transparentFloatBall");
        if (container != null) {
            container.setAlpha(0.5f);
        }

        state = TRANSPARENT;
        scheduleStage(HIDDEN, transparentDelay);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        Logger.i("AT.FloatPopupView", "update x = " + x + " , y = " + y);
        super.update(x, y, width, height);
    }

    /**
     * Replaces any pending stage timer with one for ballStage; the handler runs it after delayTime
     * milliseconds unless the menu is showing.
     */
    public void scheduleStage(int ballStage, long delayTime) {
        Logger.d("AT.FloatPopupView", "#delayControlBall " + "ballStage = " + ballStage + ", delayTime = " + delayTime);
        cancelMessages();

        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = ballStage;
        handler.sendMessageDelayed(message, delayTime);
    }

    /**
     * Places the popup at the stored ballX and ballY, saves them as "x,y" under ballName so
     * constructors can read them back, and starts the idle countdown to TRANSPARENT.
     */
    public final void adsorb() {
        Logger.d("AT.FloatPopupView", "#adsorptionFloatBall");

        moveTo(ballX, ballY);
        Logger.d("AT.FloatPopupView", "mBallName = " + ballName + " , xy=" + ballX + "," + ballY);

        new Settings(AssistantZygoteProvider.getHostActivity()).set(ballName, ballX + "," + ballY);

        state = ADSORB;
        scheduleStage(TRANSPARENT, idleDelay);
    }

    /**
     * Sets ballY from the release Y so the ball centres on the finger, held below the status bar.
     * When the top would sit lower than 1.5 ball sizes above the bottom, the ball drops to the
     * bottom edge. With screenHeight 2000 and ballSize 100, a release at 1880 gives 1830 and one
     * at 1920 gives 1900.
     */
    public final void adjustEdgeY(int edge) {
        Logger.d("AT.FloatPopupView", "#adjustShowEdgeY");

        int minShowY = FloatBallUtils.getStatusBarHeight();
        int topEdgeY = edge - ballSize / 2;
        if (topEdgeY < minShowY) {
            ballY = minShowY;
        } else if (edge - ballSize / 2.0f > screenHeight - ballSize * 3 / 2.0f) {
            ballY = screenHeight - ballSize;
        } else {
            ballY = topEdgeY;
        }
    }

    /**
     * On the right side, with a navigation bar and rotation 270, x is shifted by the bar height
     * before update, which always sizes the window to ballSize. The side test reads ballX, not
     * offsetX.
     */
    public void moveTo(int offsetX, int offsetY) {
        if (!isOnLeft() && FloatBallUtils.hasNavigationBar()) {
            Activity activity = AssistantZygoteProvider.getHostActivity();
            int rotation = activity == null ? 0 : activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) {
                offsetX += FloatBallUtils.getNavigationBarHeight();
            }
        }
        update(offsetX, offsetY, ballSize, ballSize);
    }

    /**
     * Without a host activity it returns early: the screen sizes and touchSlop stay 0 and no touch
     * interceptor is installed.
     */
    public FloatPopupBase() {
        if (AssistantZygoteProvider.getHostActivity() != null) {
            context = AssistantZygoteProvider.getHostActivity().getApplicationContext();
        }

        if (context == null) {
            Logger.w("AT.FloatPopupView", "context is null");
            return;
        }
        screenWidth = FloatBallUtils.getScreenWidth(context);
        screenHeight = FloatBallUtils.getScreenHeight(context);
        defaultWidth = FloatBallUtils.getScreenWidth(context);
        defaultHeight = FloatBallUtils.getScreenHeight(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Not focusable, so the host activity keeps key input; the transparent background leaves
        // only the ball visible.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setTouchInterceptor(new TouchListener());
    }

    /**
     * Run by a subclass once it has read its saved position. Each ball stores the orientation on
     * every construction; 1 is the default for first runs. The landscape factor is short/long:
     * for 1080x2340 that is about 0.46. A nonzero ballX maps to the right edge, and the mapped
     * position is saved with the new orientation.
     */
    public final void adjustToOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;
        int lastScreenOrientation = new Settings(context).getInt(ballName + "_screen_orientation", 1);
        if (lastScreenOrientation != orientation) {
            screenWidth = FloatBallUtils.getScreenWidth(context);
            screenHeight = FloatBallUtils.getScreenHeight(context);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The *= truncates to int: going from portrait to landscape on 1080x2340, ballY
                // 1000 becomes 461, and coming back it becomes 998.
                ballY *= defaultWidth > defaultHeight ? 1f * defaultHeight / defaultWidth : 1f * defaultWidth / defaultHeight;
            } else {
                ballY *= defaultWidth > defaultHeight ? 1f * defaultWidth / defaultHeight : 1f * defaultHeight / defaultWidth;
            }
            ballX = ballX != 0 ? screenWidth - ballSize : 0;
            new Settings(context).set(ballName, ballX + "," + ballY);
        }
        new Settings(context).setInt(ballName + "_screen_orientation", orientation);
    }

    /**
     * Posted after a drag release; the handler answers it with adsorb.
     */
    static final int ADSORB = 1;

}
