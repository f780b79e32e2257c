/*
 * Mutable pair of string and color resource ids that sets how a visit status is labeled and
 * tinted.
 */
package com.alnovo.go_beauty.shared.model;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

public class StatusStyle {

    @StringRes
    public int textRes;

    @ColorRes
    public int colorRes;

    /**
     * Takes the color first, then the text.
     */
    public StatusStyle(int colorRes, int textRes) {
        this.colorRes = colorRes;
        this.textRes = textRes;
    }
}
