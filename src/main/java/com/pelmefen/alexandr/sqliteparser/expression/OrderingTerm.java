/*
 * Parses the terms of ORDER BY into one OrderingTerm each. A term keeps its ASC, DESC, COLLATE and
 * trailing comma in its text, since none of those words ends an expression.
 */
package com.pelmefen.alexandr.sqliteparser.expression;

import com.pelmefen.alexandr.sqliteparser.TokenStream;

import java.util.ArrayList;
import java.util.List;

/**
 * One term of ORDER BY, with its ASC, DESC or COLLATE as typed.
 */
public class OrderingTerm {

    private final Expression expression;

    private OrderingTerm(Expression expression) {
        this.expression = expression;
    }

    /**
     * Starts on the token before the first term, where OrderBy leaves the position.
     */
    public static List<OrderingTerm> parse(TokenStream tokens) {
        // Expression.parse reads from the current token, so without this step the first term would
        // start at the token before it.
        tokens.position++;
        List<OrderingTerm> terms = new ArrayList<>();
        for (Expression expression : ExpressionParser.parse(tokens)) {
            terms.add(new OrderingTerm(expression));
        }
        return terms;
    }

    @Override
    public String toString() {
        return expression.toString();
    }
}
