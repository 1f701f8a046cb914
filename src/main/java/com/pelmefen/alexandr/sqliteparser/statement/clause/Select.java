/*
 * Reads the head of a SELECT from either a SQL string, via Lexer, or a shared TokenStream. parse
 * walks states for the SELECT keyword and an optional DISTINCT or ALL, keeping their text and
 * surrounding whitespace or comments as the prefix. It then hands the stream to ExpressionParser
 * for the result columns. Unlike the other clause parsers here, a missing SELECT throws instead of
 * returning null; toString prints the prefix followed by each column.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Lexer;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.Expression;
import com.pelmefen.alexandr.sqliteparser.expression.ExpressionParser;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

import java.util.List;

/**
 * Description of select structure
 */
public class Select {
    private String prefix;
    private List<Expression> columns;
    /**
     * Records DISTINCT, ALL or NONE; toString does not read it because the keyword text is already
     * in prefix.
     */
    private Quantifier quantifier;

    /**
     * Private constructor
     */
    private Select(String s, List<Expression> cols, Quantifier quantifier) {
        prefix = s;
        columns = cols;
        this.quantifier = quantifier;
    }

    /**
     * Parse the given statement into a Select object
     */
    public static Select parse(String statement) {
        // Lexer turns the whole string into a TokenStream that the overload below consumes.
        return parse(new Lexer(statement).tokenize());
    }

    /**
     * Parse the given string tokens into a Select object
     */
    public static Select parse(TokenStream tokens) {
        String s = "";
        Quantifier quantifier = Quantifier.NONE;

        // 0: SELECT
        // 1: ALL or DISTINCT
        // 2: select body
        int state = 0;

        while (tokens.position < tokens.length) {
            Token token = tokens.getTokens().get(tokens.position);

            if (Token.TokenType.WHITESPACE == token.getType() || Token.TokenType.COMMENT == token.getType()) {
                s += token.getText();
            }
            else if (Token.TokenType.KEYWORD == token.getType()) {
                // SELECT counts only in state 0 and DISTINCT or ALL only in state 1, so a repeated
                // SELECT or a second quantifier ends the scan and is left for ExpressionParser.
                if (state == 0 && "SELECT".equals(token.getValue().toString())) {
                    s += token.getText();
                    state = 1;
                }
                else if (state == 1 && "DISTINCT".equals(token.getValue().toString())) {
                    quantifier = Quantifier.DISTINCT;
                    s += token.getText();
                    state = 2;
                }
                else if (state == 1 && "ALL".equals(token.getValue().toString())) {
                    quantifier = Quantifier.ALL;
                    s += token.getText();
                    state = 2;
                }
                else break;
            }
            else break;
            tokens.position++;
        }

        // For "SELECT DISTINCT a" the prefix becomes "SELECT DISTINCT ", quantifier DISTINCT, and
        // columns parse from a; a first non-blank token other than SELECT leaves state 0 and fails
        // here.
        if (state == 0) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        List<Expression> cols = ExpressionParser.parse(tokens);
        if (cols == null) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        return new Select(s, cols, quantifier);
    }

    /**
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @return the columns
     */
    public List<Expression> getColumns() {
        return columns;
    }


    @Override
    public String toString() {
        String result = prefix;

        for (Expression item : columns) {
            result += item.toString();
        }
        return result;
    }

    /**
     * Enumeration of selecting behaviors
     */
    public static enum Quantifier {
        NONE,
        DISTINCT,
        ALL
    }
}
