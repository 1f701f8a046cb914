/*
 * Reads a HAVING clause from a shared TokenStream: parse consumes the HAVING keyword and any
 * whitespace or comments, keeping their text as a prefix, and passes the stream, now at the first
 * other token, to ExpressionParser. toString prints the prefix followed by each expression's text.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.Expression;
import com.pelmefen.alexandr.sqliteparser.expression.ExpressionParser;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

import java.util.List;

/**
 * Description of Having structure
 */
public class Having {
    private String prefix;
    private List<Expression> expressions;

    /**
     * Constructor
     */
    public Having(String prefix, List<Expression> expressions) {
        this.prefix = prefix;
        this.expressions = expressions;
    }

    /**
     * Parse the Having block
     */
    public static Having parse(TokenStream tokens) {
        String prefix2 = "";
        // Becomes 1 once HAVING is seen; whitespace or comments alone leave it 0.
        int hasHaving = 0;

        while (tokens.position < tokens.length) {
            Token token = tokens.getTokens().get(tokens.position);

            if (TokenType.KEYWORD == token.getType() && "HAVING".equals(token.getValue().toString())) {
                prefix2 += token.getText();
                hasHaving = 1;
            }
            else if (token.getType() == TokenType.WHITESPACE || token.getType() == TokenType.COMMENT) {
                prefix2 += token.getText();
            }
            else break;
            tokens.position++;
        }

        // null marks the clause as absent, though position has already moved past any leading
        // whitespace or comments.
        if (hasHaving == 0) { return null; }

        List<Expression> exps = ExpressionParser.parse(tokens);
        if (exps == null) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        return new Having(prefix2, exps);
    }


    @Override
    public String toString() {
        String result = prefix;
        for (Expression expression : expressions) {
            result += expression.toString();
        }
        return result;
    }
}
