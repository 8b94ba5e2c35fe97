// Stand-in for the CoverFlow widget (com.android.coverflow): a Gallery whose items turn away and
// shrink the farther they are from its centre, like covers in a record rack.
package com.android.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

    /** Angle of an item one item-width or more away from the centre. */
    private static final float MAX_ROTATION = 60f;
    /** How far back (camera depth, in pixels) such an item is pushed. */
    private static final float MAX_DEPTH = 120f;

    private final Camera camera = new Camera();

    public CoverFlow(Context context) {
        this(context, null);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        int childWidth = child.getWidth();
        if (childWidth == 0) {
            return true;
        }
        float centre = getWidth() / 2f;
        float childCentre = child.getLeft() + childWidth / 2f;
        // -1 .. 1: left of centre turns right, right of centre turns left
        float offset = Math.max(-1f, Math.min(1f, (centre - childCentre) / childWidth));
        camera.save();
        camera.translate(0f, 0f, MAX_DEPTH * Math.abs(offset));
        camera.rotateY(offset * MAX_ROTATION);
        Matrix matrix = t.getMatrix();
        camera.getMatrix(matrix);
        camera.restore();
        float halfHeight = child.getHeight() / 2f;
        matrix.preTranslate(-childWidth / 2f, -halfHeight);
        matrix.postTranslate(childWidth / 2f, halfHeight);
        return true;
    }
}
