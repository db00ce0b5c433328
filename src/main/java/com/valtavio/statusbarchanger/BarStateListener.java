package com.valtavio.statusbarchanger;

/**
 * Receives status bar reports from StatusBarOverlay, sometimes several in a single layout pass.
 */
public interface BarStateListener {
    /**
     * Called when the status bar state changes.
     */
    void onBarStateChanged(boolean visible);
}
