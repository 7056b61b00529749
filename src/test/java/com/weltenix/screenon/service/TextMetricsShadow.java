package com.weltenix.screenon.service;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Legacy graphics (the only mode Robolectric runs on every machine) measures text ascent and
 * descent as 0, so a text image would be 0 px high; this gives them the usual proportions.
 */
@Implements(Paint.class)
public class TextMetricsShadow extends ShadowPaint {
    @Implementation
    protected float ascent() {
        return -0.8f * getTextSize();
    }

    @Implementation
    protected float descent() {
        return 0.2f * getTextSize();
    }
}
