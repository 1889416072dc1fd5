/*
 * Declares a transform that is given child and parent sizes, then supplies a matrix for a
 * normalized time and an alpha.
 */
package com.draverio.fragment.transformer;

import android.graphics.Matrix;

public interface AnimationTransformer {
    void onInitialize(int sWidth, int sHeight, int parentWidth, int parentHeight);
    Matrix getTransformationMatrix(float normalizedTime);

    float getTransformationAlpha();
}
