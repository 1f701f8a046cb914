/*
 * Unchecked exception that carries the token where parsing stopped. At the end of the input that
 * token is END, so a caller always has a token to report.
 */
package com.pelmefen.alexandr.sqliteparser.exceptions;

import com.pelmefen.alexandr.sqliteparser.Token;

/**
 * Thrown when the tokens do not form a statement. The token is where the parser stopped.
 */
public class ParserException extends RuntimeException {

    private final Token token;

    public ParserException(String message, Token token) {
        super(message);
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
