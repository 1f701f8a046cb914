/*
 * Reads a LIMIT clause from a shared TokenStream: parse consumes the LIMIT keyword and any
 * whitespace or comments as prefix text, then lets LimitExpression parse what follows from the
 * first other token. toString rebuilds the clause as prefix plus the limit expression's text.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.LimitExpression;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

/**
 * Description of limit structure
 */
public class Limit {
    private String prefix;
    private LimitExpression limit;

    /**
     * Constructor
     */
    public Limit(String prefix, LimitExpression limit) {
        this.prefix = prefix;
        this.limit = limit;
    }

    /**
     * Parse the limit structure
     */
    public static Limit parse(TokenStream tokens) {
        String s = "";
        int limitFound = 0;

        // Stops at the first token that is neither LIMIT nor blank; for "LIMIT 10" the prefix is
        // "LIMIT " and LimitExpression starts at "10".
        while (tokens.position < tokens.length) {
            Token token = tokens.getTokens().get(tokens.position);

            if (TokenType.KEYWORD == token.getType() && "LIMIT".equals(token.getValue().toString())) {
                s += token.getText();
                limitFound = 1;
            }
            else if (token.getType() == TokenType.WHITESPACE || token.getType() == TokenType.COMMENT) {
                s += token.getText();
            }
            else break;
            tokens.position++;
        }

        // No LIMIT keyword means the clause is absent, even if blanks were consumed.
        if (limitFound == 0) { return null; }

        LimitExpression newLimit = LimitExpression.parse(tokens);
        if (newLimit == null) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        return new Limit(s, newLimit);
    }


    @Override
    public String toString() {
        return prefix + limit.toString();
    }
}
