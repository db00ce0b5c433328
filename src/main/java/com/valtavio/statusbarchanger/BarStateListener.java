package com.valtavio.statusbarchanger;

/**
 * Receives status bar reports from StatusBarOverlay.
 */
public interface BarStateListener {
    /**
     * Called when the status bar state changes; hidden is true while the screen is in full screen.
     */
    void onBarStateChanged(boolean hidden);
}
