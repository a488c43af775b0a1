/*
 * Turns a view about the vertical axis frame by frame: applyTransformation interpolates the angle,
 * lets the Camera push the view depth units along Z and rotate it, and pivots the result on
 * (centerX, centerY).
 */
package com.hz.anmi;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the Y axis from fromDegrees to toDegrees around (centerX, centerY), moved by
 * depth along Z.
 */
public class Rotate3D extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float depth;
	private final float centerX;
	private final float centerY;
	private final Camera camera = new Camera();

	public Rotate3D(float fromDegrees, float toDegrees, float depth, float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.depth = depth;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, depth);
		// At interpolatedTime 0.5, turning from 0 to 90 degrees gives 0 + 90 × 0.5 = 45.
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// Pre-translating moves the pivot to the origin before the rotation and post-translating
		// moves it back, so the turn is about the given centre rather than the view's top-left
		// corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
