/*
 * Page transformer that rotates each page about its top-centre point by -15° per page of offset,
 * so position 1 tilts 15° counter-clockwise; its horizontal translation is reset to zero.
 */
package com.lorvenor.wisensor.cloud.animator;

import android.view.View;

/**
 * 旋转动画效果
 */
public class RotateUpTransformer extends ABaseTransformer
{
    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(final View view, final float position)
    {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0f);
        view.setTranslationX(0f);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled()
    {
        return true;
    }

}
