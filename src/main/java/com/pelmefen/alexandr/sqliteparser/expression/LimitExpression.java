/*
 * Reads LIMIT's operands as one expression list and prints them joined back in order. OFFSET is
 * not a clause keyword, so it stays inside the text of the count.
 */
package com.pelmefen.alexandr.sqliteparser.expression;

import com.pelmefen.alexandr.sqliteparser.TokenStream;

import java.util.List;

/**
 * The count of LIMIT with its OFFSET, or the offset and count separated by a comma.
 */
public class LimitExpression {

    private final List<Expression> expressions;

    private LimitExpression(List<Expression> expressions) {
        this.expressions = expressions;
    }

    public static LimitExpression parse(TokenStream tokens) {
        return new LimitExpression(ExpressionParser.parse(tokens));
    }

    @Override
    public String toString() {
        String text = "";
        for (Expression expression : expressions) {
            // Each comma is already in the text of the expression before it, so plain joining
            // restores "10, 20".
            text += expression.toString();
        }
        return text;
    }
}
