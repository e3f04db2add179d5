package com.lorvenor.wisensor.cloud.animator;

import android.view.View;

/**
 * The page leaving to the left slides away; the page coming from the right rises from behind it,
 * growing and fading in.
 */
public class DepthPageTransformer extends ABaseTransformer
{
    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void onTransform(View view, float position)
    {
        if (position <= 0f || position > 1f) {
            view.setAlpha(1f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            final float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            view.setAlpha(1f - position);
            // Cancels the slide so that the page stays behind the one in view.
            view.setTranslationX(-view.getWidth() * position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    @Override
    protected boolean isPagingEnabled()
    {
        return true;
    }
}
