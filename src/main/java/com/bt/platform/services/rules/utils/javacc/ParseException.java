package com.bt.platform.services.rules.utils.javacc;

/**
 * Checked exception for expression text the ParserUtils cannot rewrite.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is kept; a read failure passes the IOException's message, not the exception.
     */
    public ParseException(String message) {
        super(message);
    }
}
