/*
 * Static token tests used across the parser. Both compare the token's value, so a keyword matches
 * whatever case it was typed in.
 */
package com.pelmefen.alexandr.sqliteparser;

/**
 * Helpers shared by the parts of the parser.
 */
public abstract class ParserBase {

    /**
     * True when the token is the keyword word, which is given in upper case.
     */
    public static boolean isKeyword(Token token, String word) {
        return token.getType() == Token.TokenType.KEYWORD && word.equals(token.getValue());
    }

    /**
     * True when the token is the operator symbol.
     */
    public static boolean isOperator(Token token, String symbol) {
        // Operators keep their text as their value, so the symbol must match exactly; "<>" does
        // not match "!=".
        return token.getType() == Token.TokenType.OPERATOR && symbol.equals(token.getValue());
    }
}
