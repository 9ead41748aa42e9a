/*
 * Runs an always-on-top overlay widget that lists the next three scheduled monster hunts and can
 * be dragged, snapped to a side edge, expanded, or dropped on a remove target to stop the service.
 * onCreate works in a fixed order: it measures the screen, adds the remove target and then the
 * floating view to the WindowManager, wires the click, drag and add-boss handlers, and finally
 * fills the list from the database. The touch listener, the snap animations and
 * onConfigurationChanged all share screenSize and the floating view's layout params, and they move
 * the widget by rewriting params.x and params.y. onDestroy removes both overlay windows.
 */
package romh.arsoft.com.romhunter.Services;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import romh.arsoft.com.romhunter.AddBossFloatingActivity;
import romh.arsoft.com.romhunter.MainActivity;
import romh.arsoft.com.romhunter.R;

import unnamed.HuntAlarm;
import unnamed.HuntUtils;
import unnamed.Monster;
import unnamed.MonsterHuntDao;

public class FloatingWidgetService extends Service implements View.OnClickListener {

    /**
     * Created in onCreate and queried by refreshMonsterList for hunts and their monsters.
     */
    MonsterHuntDao database;
    private WindowManager windowManager;
    private View floatingView;
    private View expandedView;
    private View collapseView;
    private View removeView;
    private ImageView removeImageView;
    Dialog dialog;
    HuntUtils utils;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; a move computes the offset from these.
     */
    private int touchStartX;
    private int touchStartY;
    /**
     * Window position at ACTION_DOWN. During a drag the new position is this plus the finger
     * offset: down at raw x 300 with params.x 0, then a move to raw x 420, gives params.x 120.
     */
    private int dragStartParamX;
    private int dragStartParamY;
    /**
     * Refreshed by updateScreenSize in onCreate and on every configuration change; used for
     * clamping, for choosing the snap side and for placing the remove target.
     */
    private Point screenSize = new Point();
    /**
     * Set by snapToEdge to record which edge the widget was last sent to.
     */
    private boolean snappedLeft = true;
    /**
     * True only while an ACTION_MOVE is being handled; expandView refuses to expand while it is
     * set.
     */
    boolean dragging = false;
    View overlayView;
    /**
     * Set to the service in onCreate and used as the context for starting the add-boss activity.
     */
    static Context appContext;

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Float","hokere");
        appContext = this;
        database = new MonsterHuntDao(this);
        utils = new HuntUtils(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createRemoveView(inflater);
        createFloatingView(inflater);
        setupClickListeners();
        setupDragListener();

        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK; stopping
        // the service afterwards runs onDestroy, which removes the overlay windows.
        final TextView addBossFloating = floatingView.findViewById(R.id.addBossHunting);
        addBossFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(appContext, AddBossFloatingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                stopSelf();
            }
        });
        // Runs last because it needs floatingView, which createFloatingView has just inflated.
        refreshMonsterList();
    }

    /**
     * Rebuilds the hunting list: the query returns at most three hunts, earliest notify_time
     * first, and each hunt's monster is looked up by id. A hunt with no matching monster row gets
     * no row, and an empty hunt table leaves the container empty.
     */
    public void refreshMonsterList() {
        LinearLayout huntingContainer = floatingView.findViewById(R.id.monster_hunting_container);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        huntingContainer.removeAllViews();
        ArrayList<HuntAlarm> huntList = database.queryMonsterHunts("Select * from MonsterHunt order by notify_time ASC LIMIT 3");
        if(huntList.size() >0) {
            for(int i = 0;i < huntList.size(); i++) {
                HuntAlarm h = huntList.get(i);
                ArrayList<Monster> monsterList = database.queryMonsters("Select * from Monsters where id=" + h.monsterId);
                if(monsterList.size() > 0) {
                    Monster m = monsterList.get(0);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the row gets its layout params when it is
                    // added to the container below.
                    View container = inflater.inflate(R.layout.monster_hunting_floating_list,null,false);
                    RelativeLayout monsterRow = container.findViewById(R.id.monster_row);
                    TextView monster_name = container.findViewById(R.id.monster_name);
                    TextView cellRace = container.findViewById(R.id.race);
                    TextView cellElement = container.findViewById(R.id.element);
                    TextView cellSize = container.findViewById(R.id.size);
                    TextView respawn = container.findViewById(R.id.respawn_time);
                    TextView notify = container.findViewById(R.id.notify_before);
                    ImageView img = container.findViewById(R.id.monster_image);
                    utils.setMonsterImage(m.name, img);

                    monsterRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    monster_name.setText(m.name);
                    cellRace.setText("(" + m.race + ")");
                    cellElement.setText(m.element);
                    // Color.parseColor throws IllegalArgumentException if the string returned for
                    // the element cannot be parsed.
                    cellElement.setTextColor(Color.parseColor(utils.getElementColor(m.element)));
                    cellSize.setText(m.size);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(h.notifyTime);
                    // notifyTime is epoch milliseconds. Locale.UK fixes the formatting regardless
                    // of the device locale.
                    SimpleDateFormat sdf = new SimpleDateFormat(utils.getTimePattern(),Locale.UK);
                    respawn.setText("Respawn at " + sdf.format(calendar.getTime()));
                    // notifyBefore is shown as a count of minutes, e.g. 5 gives "Notify 5
                    // minute(s) before respawn".
                    notify.setText("Notify " + h.notifyBefore + " minute(s) before respawn");
                    huntingContainer.addView(container);
                }
            }
        }
    }

    /**
     * Builds the remove target as its own overlay window. It starts GONE and is only shown by the
     * long-press runnable. The touch listener resizes the removeImageView field that is stored
     * here.
     */
    private View createRemoveView(LayoutInflater inflater) {
        removeView = inflater.inflate(R.layout.remove_floating_widget_layout, null);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which all of the position arithmetic in this class assumes.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        removeView.setVisibility(View.GONE);
        removeImageView = removeView.findViewById(R.id.remove_img);
        windowManager.addView(removeView, params);
        return removeImageView;
    }

    /**
     * Adds the widget window at x 0, y 250 pixels from the top-left. FLAG_NOT_FOCUSABLE leaves key
     * input to whatever is behind the overlay.
     */
    private void createFloatingView(LayoutInflater inflater) {
        floatingView = inflater.inflate(R.layout.floating_widget_layout, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 250;
        windowManager.addView(floatingView, params);
        // These two child views are toggled by expandView and by the close-expanded button to
        // switch between the collapsed and expanded states.
        collapseView = floatingView.findViewById(R.id.collapse_view);
        expandedView = floatingView.findViewById(R.id.expanded_container);
    }

    /**
     * Stores the display size in pixels in screenSize, using getSize from API 13 and the older
     * width and height getters below it.
     */
    private void updateScreenSize() {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            screenSize.set(w, h);
        }
    }

    private boolean isCollapsed() {
        // A missing view also counts as collapsed.
        return (floatingView == null || floatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE);
    }

    /**
     * Damped cosine amp·e^(−0.055x)·cos(0.08x). For example, amp 100 and x 10 give 100·0.577·0.697
     * ≈ 40.2, and x 0 gives amp itself.
     */
    private double computeOscillation(long x, long amp) {
        double dec = 0.055;
        double out = amp * Math.exp(-dec * x);
        out *= Math.cos(x * 0.08);
        return out;
    }

    private int getBottomMargin() {
        // Converts 25 dp to pixels, rounding up: density 2.75 gives 68.75, which becomes 69.
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) Math.ceil(density * 25.0f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display size changes with rotation, so it is re-read before any of the checks below.
        updateScreenSize();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingView.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Keep the widget inside the screen bottom
            final int totalHeight = params.y + (floatingView.getHeight() + getBottomMargin());
            // Example: screen height 1080, view height 150, margin 69 and y 1000 give a total of
            // 1219, which is over 1080, so y becomes 1080 − 219 = 861.
            if (totalHeight > screenSize.y) {
                params.y = screenSize.y - (floatingView.getHeight() + getBottomMargin());
                windowManager.updateViewLayout(floatingView, params);
            }
            // Passing the screen width as x always picks the right edge, and the slide starts from
            // that x.
            if (params.x != 0 && params.x < screenSize.x) {
                snapToEdge(screenSize.x);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A widget left beyond the new, narrower width is pulled back to the right edge.
            if (params.x > screenSize.x) {
                snapToEdge(screenSize.x);
            }
        }
    }

    /**
     * The touch listener on root_container tells apart a tap (expand), a drag (move, then snap to
     * an edge) and a long press followed by a drop on the remove target (stop the service).
     */
    private void setupDragListener() {
        // OnTouchListener for moving the widget view
        floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {

            // These fields belong to the single listener instance and carry one gesture's state
            // from DOWN through MOVE to UP.
            long touchDownTime = 0;
            long touchUpTime = 0;

            boolean longPressed = false;
            boolean overRemoveView = false;

            int originalWidth = 0;
            int originalHeight = 0;

            // Created on the thread that runs onCreate, so the runnable runs on that thread.
            Handler handler = new Handler();
            // Fires 600 ms after ACTION_DOWN unless ACTION_UP cancels it first. Only ACTION_UP
            // removes it, so a drag held past 600 ms also counts as a long press.
            Runnable mLongPressed = new Runnable() {
                public void run() {
                    longPressed = true;
                    removeView.setVisibility(View.VISIBLE);
                    positionRemoveView();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingView.getLayoutParams();

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        handler.postDelayed(mLongPressed, 600);
                        // The remove icon's size is saved here so it can be restored after the
                        // hover enlargement.
                        originalWidth = removeImageView.getLayoutParams().width;
                        originalHeight = removeImageView.getLayoutParams().height;
                        touchStartX = x;
                        touchStartY = y;
                        dragStartParamX = params.x;
                        dragStartParamY = params.y;
                        return true;
                    // On release the remove target is hidden, its icon size is restored and any
                    // pending long-press is cancelled before the release is classified.
                    case MotionEvent.ACTION_UP:
                        longPressed = false;
                        removeView.setVisibility(View.GONE);

                        removeImageView.getLayoutParams().height = originalHeight;
                        removeImageView.getLayoutParams().width = originalWidth;
                        handler.removeCallbacks(mLongPressed);
                        // A drop on the target stops the service, and onDestroy then removes both
                        // windows; the break makes onTouch return false.
                        if (overRemoveView) {
                            stopSelf();
                            overRemoveView = false;
                            break;
                        }

                        final int xDiff = x - touchStartX;
                        final int yDiff = y - touchStartY;

                        // A tap means under 5 px of movement on both axes and under 300 ms between
                        // down and up. For example, 3 px in 200 ms expands the widget, while 3 px
                        // in 400 ms does not.
                        if (Math.abs(xDiff) < 5 && Math.abs(yDiff) < 5) {
                            touchUpTime = System.currentTimeMillis();
                            if ((touchUpTime - touchDownTime) < 300) {
                                expandView();
                            }
                        }

                        // Snap to edge
                        int yy = dragStartParamY + yDiff;
                        // Clamps the final y between 0 and screen height minus view height minus
                        // margin. params.y is applied when the snap animation calls
                        // updateViewLayout with the same layout params.
                        int bottomMargin = getBottomMargin();
                        if (yy < 0) {
                            yy = 0;
                        } else if (yy + floatingView.getHeight() + bottomMargin > screenSize.y) {
                            yy = screenSize.y - (floatingView.getHeight() + bottomMargin);
                        }
                        params.y = yy;

                        overRemoveView = false;
                        // The side is chosen from the finger's raw x on release, not from the
                        // widget's position.
                        snapToEdge(x);

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Each move repositions the widget at its start position plus the finger's
                        // offset since ACTION_DOWN.
                        dragging = true;
                        int xDiff2 = x - touchStartX;
                        int yDiff2 = y - touchStartY;

                        int currentX = dragStartParamX + xDiff2;
                        int currentY = dragStartParamY + yDiff2;
                        if (longPressed) {
                            // Hit zone: 1.5 icon widths either side of the screen's centre, within
                            // the bottom 1.5 icon heights. On a 1080×1920 screen with a 100×100
                            // icon, x must be 390–690 and y at least 1770.
                            int startXX = (screenSize.x / 2) - ((int) (1.5 * originalWidth));
                            int endXX = (screenSize.x / 2) + ((int) (1.50 * originalWidth));
                            int startYY = screenSize.y - ((int) (1.50 * originalHeight));
                            if (x >= startXX && x <= endXX && y >= startYY) {
                                overRemoveView = true;
                                // With the same numbers and a margin of 69, the enlarged target
                                // goes to x (1080 − 150)/2 = 465 and y 1920 − 219 = 1701.
                                int newX = (int) ((screenSize.x - (1.5 * originalHeight)) / 2);
                                int newY = (int) (screenSize.y - ((1.5 * originalWidth) + getBottomMargin()));

                                // Checking against the original height enlarges the icon once per
                                // hover rather than on every move event.
                                if (removeImageView.getLayoutParams().height == originalHeight) {
                                    removeImageView.getLayoutParams().height = (int) (originalHeight * 1.5);
                                    removeImageView.getLayoutParams().width = (int) (originalWidth * 1.5);

                                    WindowManager.LayoutParams removeParams = (WindowManager.LayoutParams) removeView.getLayoutParams();
                                    removeParams.x = newX;
                                    removeParams.y = newY;

                                    windowManager.updateViewLayout(removeView, removeParams);
                                }

                                // Offsets by half the size difference to centre the widget over
                                // the target, so it appears pinned while the finger stays in the
                                // zone.
                                params.x = newX + Math.abs((removeView.getWidth() - floatingView.getWidth()) / 2);
                                params.y = newY + Math.abs((removeView.getHeight() - floatingView.getHeight()) / 2);

                                windowManager.updateViewLayout(floatingView, params);
                                break;

                            } else {
                                // Leaving the zone clears the drop flag and restores the icon
                                // size, then falls through to the normal drag.
                                overRemoveView = false;
                                removeImageView.getLayoutParams().height = originalHeight;
                                removeImageView.getLayoutParams().width = originalWidth;

                                expandView();
                            }
                        }

                        params.x = currentX;
                        params.y = currentY;

                        windowManager.updateViewLayout(floatingView, params);

                        // Cleared at the end of each move, so dragging is true only while that
                        // move is being handled.
                        dragging = false;
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * The close, collapse and open-app buttons are all routed to onClick below.
     */
    private void setupClickListeners() {
        floatingView.findViewById(R.id.close_floating_view).setOnClickListener(this);
        floatingView.findViewById(R.id.close_expanded_view).setOnClickListener(this);
        floatingView.findViewById(R.id.open_activity_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_floating_view:
                stopSelf();
                break;

            case R.id.close_expanded_view:
                // Returns to the collapsed state. expandView shows the expanded container again on
                // the next tap.
                collapseView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                break;

            case R.id.open_activity_button:
                // The flag is needed because the activity is started from the service, not from an
                // activity; the overlay is then closed.
                Intent intent = new Intent(FloatingWidgetService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
                break;

        }
    }

    /**
     * Places the remove target at the bottom centre of the screen
     */
    private void positionRemoveView() {
        // Centres the target using its current width: a 200 px wide view on a 1080 px screen gets
        // x 440.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) removeView.getLayoutParams();
        int x = (screenSize.x - removeView.getWidth()) / 2;
        int y = screenSize.y - (removeView.getHeight() + getBottomMargin());

        params.x = x;
        params.y = y;

        windowManager.updateViewLayout(removeView, params);
    }

    /**
     * Use to snap to edge while releasing the finger
     */
    private void snapToEdge(int x) {
        dragging = false;
        // A release at x 500 on a 1080 px screen is at or left of 540, so the widget slides left.
        final int half = (screenSize.x / 2);
        if (x <= half) {
            snappedLeft = true;
            animateToLeft(x);
        } else {
            snappedLeft = false;
            animateToRight(x);
        }
    }

    /**
     * Slides params.x linearly from xval to 0 over 500 ms with 5 ms ticks. The tick argument is
     * the time remaining, so for xval 400 and 250 ms left, step is 50 and x is 400 − 200 = 200.
     */
    private void animateToLeft(int xval) {
        final long interval = 5;
        final long animationDur = 500;
        new CountDownTimer(animationDur, interval) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingView
                    .getLayoutParams();

            public void onTick(long t) {
                long step = (animationDur - t) / interval;
                params.x = xval - (int) (xval * step * interval / animationDur);
                windowManager.updateViewLayout(floatingView, params);
            }

            public void onFinish() {
                // Setting the end position here makes the slide finish exactly at 0 even if the
                // last ticks are skipped.
                params.x = 0;
                windowManager.updateViewLayout(floatingView, params);
            }
        }.start();
    }

    /**
     * Slides from xval to screen width minus widget width. For a 1080 px screen, a 150 px widget
     * and xval 700, the target is 930, and the midpoint tick gives 700 + 115 = 815.
     */
    private void animateToRight(int xval) {
        final long interval = 5;
        final long animationDur = 500;
        new CountDownTimer(animationDur, interval) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingView
                    .getLayoutParams();

            public void onTick(long t) {
                long step = (animationDur - t) / interval;
                params.x = xval + (int) ((screenSize.x - floatingView.getWidth() - xval) * step * interval / animationDur);
                windowManager.updateViewLayout(floatingView, params);
            }

            public void onFinish() {
                params.x = screenSize.x - floatingView.getWidth();
                windowManager.updateViewLayout(floatingView, params);
            }
        }.start();
    }

    /**
     * Shows the expanded view when collapsed and not being dragged
     */
    private void expandView() {
        // The dragging check keeps a move from opening the expanded view; only a collapsed widget
        // switches.
        if (isCollapsed() && !dragging) {
            //Alternate collapse_view and expanded view
            collapseView.setVisibility(View.GONE);
            expandedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both overlay windows are removed so that they do not stay on screen after the service
        // stops.
        if (floatingView != null) windowManager.removeView(floatingView);
        if (removeView != null) windowManager.removeView(removeView);
    }

}
