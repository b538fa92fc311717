package com.example.horaceking.imageeffects.analysis;

import android.graphics.Bitmap;

/**
 * Subclasses supply theCalculation. perform passes it the image given at construction.
 */
public abstract class Calculus<T> {

	protected Bitmap mImage;
	protected T mResult;

	protected Calculus(Bitmap image) {
		mImage = image;
	}

    /**
     * Leaves mImage null, so theCalculation receives null.
     */
    public Calculus() {}

    /**
	 * Method exposure of theCalculation(), will be used by
	 * the Task returned by CalculusBuilder.perform()
	 * @throws Exception
	 */
	public T perform() throws Exception {
		return theCalculation(mImage);
	}
	
	protected abstract T theCalculation(Bitmap image) throws Exception;
}
