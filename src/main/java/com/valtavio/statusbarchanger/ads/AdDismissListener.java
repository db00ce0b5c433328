/*
 * Callback for when a shown ad has been dismissed.
 */
package com.valtavio.statusbarchanger.ads;

public interface AdDismissListener {
    void onDismissed();
}
