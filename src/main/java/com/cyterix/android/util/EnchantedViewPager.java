package com.cyterix.android.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose side pages can be drawn smaller (useScale) and, unless removeAlpha was
 * called, faded.
 */
public class EnchantedViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    private boolean scale = false;
    private boolean alpha = true;

    public EnchantedViewPager(Context context) {
        super(context);
        init();
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(false, (page, position) -> {
            // 0 for the centred page, 1 for a page fully to one side
            float offset = Math.min(1f, Math.abs(position));
            float pageScale = scale ? 1f - (1f - MIN_SCALE) * offset : 1f;
            page.setScaleX(pageScale);
            page.setScaleY(pageScale);
            page.setAlpha(alpha ? 1f - (1f - MIN_ALPHA) * offset : 1f);
        });
    }

    public void useScale() {
        scale = true;
    }

    public void removeAlpha() {
        alpha = false;
    }
}
