/*
 * Checked exception that ObjectTransformer implementations throw when a transformation fails.
 */
package com.bt.platform.services.process.actions.transfomers;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * Represents exception in transformation
 * 
 * 
 */
public class TransformationException extends BaseException {


	public TransformationException(Throwable root, String errorMessage) {
		super(root, errorMessage);
	}

    public TransformationException(String errorMessage) {
        // No root cause is recorded.
        this(null,errorMessage);
    }
}
