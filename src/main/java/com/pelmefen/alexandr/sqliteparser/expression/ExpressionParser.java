/*
 * Calls Expression.parse repeatedly and checks the token after each expression's last token for a
 * comma. If one is there, its text is appended to that expression and parsing resumes past it.
 * Otherwise the list is returned, with the position on the last token read.
 */
package com.pelmefen.alexandr.sqliteparser.expression;

import com.pelmefen.alexandr.sqliteparser.ParserBase;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a comma-separated list of expressions; each comma stays in the text of the expression
 * before it.
 */
public class ExpressionParser {

    public static List<Expression> parse(TokenStream tokens) {
        return parse(tokens, false);
    }

    public static List<Expression> parse(TokenStream tokens, boolean tables) {
        List<Expression> expressions = new ArrayList<>();
        while (true) {
            Expression expression = Expression.parse(tokens, tables);
            expressions.add(expression);
            int next = tokens.position + 1;
            // A next index at size or beyond is END, which ends the list.
            if (next >= tokens.size || !ParserBase.isOperator(tokens.tokens.get(next), ",")) {
                return expressions;
            }
            expression.text += tokens.tokens.get(next).getText();
            tokens.position = next + 1;
        }
    }
}
