/*
 * Extends the library's sliding panel so that one optional listener hears about each state change.
 * Only the new state is passed on.
 */
package ru.velrefen.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Sliding panel that reports every change of its state to one listener.
 */
public class ActiveSlidingUpPanel extends SlidingUpPanelLayout {

    private ChangeStateListener changeStateListener;

    public ActiveSlidingUpPanel(Context context) {
        // Both shorter constructors chain to the three-argument one, so the internal slide
        // listener is registered whichever constructor inflation uses.
        this(context, null);
    }

    public ActiveSlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveSlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered once per panel. It reads the field on each event, so a listener set later
        // still gets the following changes.
        addPanelSlideListener(new SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // Without a listener, state changes are dropped rather than queued.
                if (changeStateListener != null) {
                    changeStateListener.onStateChanged(newState);
                }
            }
        });
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops forwarding.
     */
    public void setChangeStateListener(ChangeStateListener changeStateListener) {
        this.changeStateListener = changeStateListener;
    }

    public interface ChangeStateListener {
        void onStateChanged(PanelState state);
    }
}
