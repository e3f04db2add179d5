package com.lorvenor.wisensor.cloud.animator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: each page goes to onTransform with its position, -1 for the page
 * on the left, 0 for the page in view, 1 for the page on the right.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer
{
    protected abstract void onTransform(View view, float position);

    /**
     * True lets the pages slide with the pager; false holds each page in place while it transforms.
     */
    protected boolean isPagingEnabled()
    {
        return false;
    }

    @Override
    public void transformPage(View page, float position)
    {
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        onTransform(page, position);
    }
}
