/*
 * Unchecked, so a lexing error passes through the parser to the caller without being declared. Its
 * message gives the offset where the token began.
 */
package com.pelmefen.alexandr.sqliteparser.exceptions;

/**
 * Thrown when the text cannot be split into tokens, such as at an unclosed string.
 */
public class LexerException extends RuntimeException {

    public LexerException(String message) {
        super(message);
    }
}
