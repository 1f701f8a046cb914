/*
 * Immutable record of one token: its type, its text as it appeared in the input, and a value. The
 * Lexer sets the value to the upper-case word for keywords and to the text for everything else.
 * Parsers compare values and rebuild statements from texts.
 */
package com.pelmefen.alexandr.sqliteparser;

/**
 * One lexical unit of SQL text. The text is kept as typed, so joining the texts of all tokens gives
 * the input back.
 */
public class Token {

    public enum TokenType {
        KEYWORD,
        NAME,
        QUOTED_NAME,
        STRING,
        NUMBER,
        OPERATOR,
        DELIMITER,
        WHITESPACE,
        COMMENT,
        /**
         * Stands after the last token, so that an error at the end of the input has a token to
         * name.
         */
        END
    }

    private final TokenType type;
    private final String text;
    private final String value;

    public Token(TokenType type, String text, String value) {
        this.type = type;
        this.text = text;
        this.value = value;
    }

    public TokenType getType() {
        return type;
    }

    /**
     * The keyword in upper case for keywords, the text as typed for every other token.
     */
    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // END has empty text, so messages built from a token read "end of input" instead of
        // nothing.
        return type == TokenType.END ? "end of input" : text;
    }
}
