/*
 * Shows one dismissible banner at a time that slides in from the top of an activity window or any
 * container, and slides back out on tap or after a delay. The static currentTip tracks the banner
 * on screen. showIn replaces it, and dismissCurrentTip, animateOut and the banner's detach
 * listener clear it, so showing a second banner removes the first one at once.
 */
package com.chat.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import res.LayoutIds;
import res.ViewIds;

public abstract class TopTipHelper {

    private static View currentTip = null;

    static View getCurrentTip() { return currentTip; }

    static void setCurrentTip(View v) { currentTip = v; }

    /**
     * Removes the tip immediately, without animation.
     */
    public static void dismissCurrentTip() {
        if (currentTip != null) {
            if (currentTip.getParent() != null) {
                ((ViewGroup) currentTip.getParent()).removeView(currentTip);
            }
            currentTip = null;
        }
    }

    /**
     * Truncates toward zero; for example, 30 dp at density 2.75 is 82.5, which becomes 82 px.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }


    /**
     * Slides the view up by its height plus 300 px over 300 ms, then removes it from the parent
     * captured at the start and clears currentTip if it still points at this view. A view with no
     * parent is ignored.
     */
    public static void animateOut(View layout) {
        if (layout == null || layout.getParent() == null) return;
        ViewGroup parentGroup = (ViewGroup) layout.getParent();

        layout.animate()
                .translationY(-(layout.getHeight() + 300))
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        parentGroup.removeView(layout);
                        if (getCurrentTip() == layout) setCurrentTip(null);
                    }
                }).start();
    }

    /**
     * 显示顶部风格 Tip（纯弹窗方式）
     */
    public static View show(Activity activity, String title, String body, boolean autoDismiss) {
        // Attaches to the window's decor view with inset handling on; a null or finishing activity
        // gets no tip, and null is returned.
        if (activity == null || activity.isFinishing()) return null;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return showIn(decor, title, body, autoDismiss, true);
    }


    public static View showIn(ViewGroup container, String title, String body, boolean autoDismiss, boolean handleInsets) {
        if (container == null) return null;

        // The steps run in order: clear the previous tip, inflate without attaching, wire
        // tap-to-dismiss, fill in the text, register the new tip as current, size the spacer,
        // attach it, then animate on the next frame.
        dismissCurrentTip();

        Context context = container.getContext();
        View layout = LayoutInflater.from(context)
                .inflate(LayoutIds.tipLayout, container, false);

        layout.setOnClickListener(v -> animateOut(layout));

        // The tip stays invisible until the posted runnable knows its laid-out height and moves it
        // off screen, so it does not flash in its final place.
        layout.setAlpha(0f);

        TextView titleView = layout.findViewById(ViewIds.tipTitle);
        TextView bodyView = layout.findViewById(ViewIds.tipBody);
        titleView.setText(title);
        bodyView.setText(body);

        setCurrentTip(layout);
        // Clears currentTip if the view is removed some other way, for example when the activity's
        // window goes away.
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (getCurrentTip() == v) setCurrentTip(null);
            }
        });

        // 设置 viewSpacer 高度（自适应刘海 + 动态补偿）
        View spacer = layout.findViewById(ViewIds.viewSpacer);
        if (handleInsets) {
            // The spacer height is the status bar inset, or 48 dp if that inset is 0, plus 30 dp;
            // at density 3 with no inset that is 144 + 90 = 234 px. The insets are consumed, so
            // the layout's children do not apply them again.
            ViewCompat.setOnApplyWindowInsetsListener(layout, (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                int defaultHeight = dpToPx(context, 48);
                int realHeight = statusBarHeight > 0 ? statusBarHeight : defaultHeight;
                int finalHeight = realHeight + dpToPx(context, 30);
                setViewHeight(spacer, finalHeight);
                return WindowInsetsCompat.CONSUMED;
            });
        } else {
            setViewHeight(spacer, dpToPx(context, 20));
        }

        container.addView(layout);

        // Posted so that getHeight returns the measured height; the view starts its height plus
        // 300 px above its place and slides down over 500 ms.
        layout.post(() -> {
            layout.setTranslationY(-(layout.getHeight() + 300));
            layout.setAlpha(1f);
            layout.animate()
                    .translationY(0)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(() -> {
                        // Auto-dismiss starts 2 s after the slide-in ends, and it is skipped if
                        // the tip has already been removed.
                        if (autoDismiss) {
                            layout.postDelayed(() -> {
                                if (layout.getParent() != null) animateOut(layout);
                            }, 2000);
                        }
                    })
                    .start();
        });

        return layout;
    }

    /**
     * The view must already have layout params; the inflated layout supplies them.
     */
    private static void setViewHeight(View view, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
