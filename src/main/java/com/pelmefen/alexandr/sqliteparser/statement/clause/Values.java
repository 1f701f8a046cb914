/*
 * Captures a VALUES clause as raw text rather than a parsed structure. parse copies tokens into
 * one string until it meets a delimiter or a keyword outside parentheses, tracking bracket depth,
 * and toString returns that text unchanged.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

/**
 * Description of the values structure
 */
public class Values {
    private String valuesText;

    /**
     * Parse the Values block
     */
    public static Values parse(TokenStream tokens) {
        String valuesText = "";
        // Depth of open "(" operators; while it is above 0, keywords are kept, so a keyword inside
        // a value tuple does not end the scan.
        int parentheses = 0;
        boolean hasValues = false;

        while (tokens.position < tokens.length) {
            Token token = tokens.getTokens().get(tokens.position);
            String tokenValue = token.getValue().toString();

            // A delimiter stops the scan at any depth and is not included in the text.
            if (Token.TokenType.DELIMITER == token.getType()) break;
            if (Token.TokenType.WHITESPACE == token.getType() || Token.TokenType.COMMENT == token.getType()) {
                valuesText += token.getText();
                tokens.position++;
                continue;
            }
            if (Token.TokenType.KEYWORD == token.getType() && "VALUES".equals(tokenValue)) {
                hasValues = true;
            }
            else if (Token.TokenType.OPERATOR == token.getType() && "(".equals(tokenValue)) ++parentheses;
            else if (Token.TokenType.OPERATOR == token.getType() && ")".equals(tokenValue)) --parentheses;
            else if (Token.TokenType.KEYWORD == token.getType() && parentheses == 0) break;

            valuesText += token.getText();
            tokens.position++;
        }

        // hasValues is set wherever VALUES appears before the stop, so non-keyword text before it
        // is kept too; with no VALUES at all the clause is an error.
        if (hasValues == false) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        Values values = new Values();

        values.valuesText = valuesText;

        return values;
    }


    @Override
    public String toString() {
        return valuesText;
    }
}
