/*
 * A ViewPager transformer that sets alpha, horizontal offset and scale for each page from its
 * position relative to the current one.
 */
package com.garritix.video.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change animation: the leaving page stays in place and fades and shrinks behind the
 * page sliding in over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving out to the left, or the settled page: slides normally.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right: held in place against the slide, fading and shrinking.
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            // Scale runs from 1 at position 0 down to MIN_SCALE at 1. Example: position 0.5 gives
            // 0.75 + 0.25 * 0.5 = 0.875 and alpha 0.5. The translation of minus half the width
            // cancels the half-page slide, so the page stays put.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
