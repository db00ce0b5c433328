/*
 * Six bar style choices, one of them NONE.
 */
package com.valtavio.statusbarchanger;

public enum BarStyle {
    SOLID,
    GRADIENT,
    NOTCH,
    STYLE,
    PREMIUM_GRADIENT,
    NONE
}
