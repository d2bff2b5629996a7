/*
 * Raised when running an expression fails; the message-only constructor casts null to Throwable to
 * pick the cause-taking superclass constructor.
 */
package com.bt.platform.services.rules.expression;

import com.bt.platform.domain.exceptions.BaseException;

public class EvaluationException extends BaseException {

    public EvaluationException(Throwable cause, String message) {
        super(cause, message);
    }

    public EvaluationException(String message) {
        super((Throwable   ) null, message);
    }
}
