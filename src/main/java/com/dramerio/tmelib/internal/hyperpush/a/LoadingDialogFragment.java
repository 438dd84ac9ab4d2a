/*
 * Shows a full-screen loading dialog whose wave view fills from 0 to 100 on a Handler timer, while
 * three dots bounce in a staggered loop. onCreate starts the timer, which reposts itself every 50
 * ms (or 1 ms after speedUp) until progress reaches 100. At that point it can dismiss the dialog
 * and then calls the completion listener. onDestroy removes pending ticks, and onDismiss tells the
 * dismiss listener.
 */
package com.dramerio.tmelib.internal.hyperpush.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.john.waveview.WaveView;
import com.dramerio.tmelib.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialogFragment extends DialogFragment {

    private final Handler         handler         = new Handler();
    private final ProgressUpdater progressUpdater = new ProgressUpdater();
    private WaveView              waveView;
    private float                 progress;
    /**
     * Percent added per tick, computed in onCreate from the maximum load time.
     */
    private float                 progressStep;
    private boolean               autoDismiss;
    /**
     * Set by speedUp; shortens the delay between ticks from 50 ms to 1 ms.
     */
    private boolean               fastProgress;
    private CompletionListener              completionListener;
    private DismissListener dismissListener;

    /**
     * The values go into the arguments Bundle, so a fragment recreated by the system reads the
     * same settings in onCreate.
     */
    public static LoadingDialogFragment newInstance(long maxLoadTimeMillis, boolean autoDismiss) {
        Bundle args = new Bundle();
        args.putLong("max-load-time-millis", maxLoadTimeMillis);
        args.putBoolean("auto-dismiss", autoDismiss);
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 2000 ms gives 40 ticks of 2.5 percent each, and the dialog stays open when progress
     * completes.
     */
    public static LoadingDialogFragment createDefault() {
        return newInstance(2000, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long maxLoadTime = getArguments().getLong("max-load-time-millis");
        // Ticks come every 50 ms. For 2000 ms there are 2000 / 50 = 40 ticks, so the step is
        // 100 / 40 = 2.5 and 40 ticks reach 100.
        progressStep = 100.0f / (maxLoadTime / 50.0f);
        autoDismiss = getArguments().getBoolean("auto-dismiss");
        // Starts the tick chain when the fragment is created; each tick posts the next one itself.
        handler.post(progressUpdater);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.TME_FullScreenDialogTheme);
        dialog.setContentView(R.layout.tme_fragment_loading_dialog);
        waveView = dialog.findViewById(R.id.wave_view);
        animateDots(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick ends the chain, so no progress update or listener call happens
        // after destroy.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is followed by onDismiss, which tells the dismiss listener once.
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Ticks after this come every 1 ms. With a 2.5 step, the remaining ticks (at most 40) finish
     * within about 40 ms plus message delays.
     */
    public void speedUp() {
        fastProgress = true;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void animateDots(Dialog dialog) {
        List<View> dots = new ArrayList<>();
        dots.add(dialog.findViewById(R.id.dot1));
        dots.add(dialog.findViewById(R.id.dot2));
        dots.add(dialog.findViewById(R.id.dot3));

        int index = 0;
        for (View dot : dots) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting with no delay keeps each dot bouncing while the fragment is added;
                    // the stagger only applies to the first run.
                    if (isAdded()) {
                        animatorSet.setStartDelay(0);
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Each dot moves up 24 px and then back to 0. setDuration applies 450 ms to each of
            // the two moves, so one bounce takes 900 ms.
            animatorSet.playSequentially(
                    ObjectAnimator.ofFloat(dot, "translationY", -24),
                    ObjectAnimator.ofFloat(dot, "translationY", 0)
            );
            animatorSet.setDuration(450);
            // The three dots start 0, 150 and 300 ms after each other, which gives the wave-like
            // stagger.
            animatorSet.setStartDelay(index * 150);
            animatorSet.start();
            index++;
        }
    }

    private class ProgressUpdater implements Runnable {
        public void run() {
            progress += progressStep;
            // Progress is cast to int, so the view only sees whole percents. It is shown after the
            // step, so the last tick fills the wave to 100.
            waveView.setProgress((int) progress);
            // For example, 1000 ms gives 20 ticks of 5 percent; the 20th tick reaches 100, stops
            // reposting and runs the completion branch.
            if (progress < 100) {
                long delay = fastProgress ? 1 : 50;
                handler.postDelayed(progressUpdater, delay);
            } else {
                if (autoDismiss) {
                    // Dismissal happens before the completion listener runs, so the listener is
                    // called with the dialog already going away.
                    dismiss();
                }
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        }
    }

    public interface CompletionListener {
        public void onComplete();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
