/*
 * Reads a WHERE clause from a shared TokenStream: parse consumes the WHERE keyword with any
 * whitespace or comments as prefix text, then passes the stream, at the first other token, to
 * Condition for the condition list. toString rebuilds the clause as prefix plus each condition's
 * text.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.Condition;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

import java.util.List;

/**
 * Description of where structure
 */
public class Where {
    private String prefix;
    private List<Condition> conditions;

    /**
     * Constructor
     */
    public Where(String prefix, List<Condition> conditions) {
        this.prefix = prefix;
        this.conditions = conditions;
    }

    /**
     * Parse the where block
     */
    public static Where parse(TokenStream tokens) {
        String prefix = "";
        boolean whereFound = false;

        // For "WHERE a = 1" the prefix becomes "WHERE " and Condition.parse starts at a.
        while (tokens.position < tokens.length) {
            Token token = tokens.getTokens().get(tokens.position);

            if (TokenType.KEYWORD == token.getType() && "WHERE".equals(token.getValue().toString())) {
                prefix += token.getText();
                whereFound = true;
            }
            else if (token.getType() == TokenType.WHITESPACE || token.getType() == TokenType.COMMENT) {
                prefix += token.getText();
            }
            else break;
            tokens.position++;
        }

        // Without WHERE the clause is absent and null is returned, though leading blanks have
        // already been consumed.
        if (whereFound == false) { return null; }

        List<Condition> conditions = Condition.parse(tokens);
        if (conditions == null) throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position));

        return new Where(prefix, conditions);
    }


    @Override
    public String toString() {
        String result = prefix;

        for (Condition condition : conditions) {
            result += condition.toString();
        }
        return result;
    }
}
