/*
 * Wraps one expression read with table mode off and prints its text unchanged. It stops at the
 * same boundaries as Expression.
 */
package com.pelmefen.alexandr.sqliteparser.expression;

import com.pelmefen.alexandr.sqliteparser.TokenStream;

import java.util.Collections;
import java.util.List;

/**
 * The condition of a WHERE clause or of JOIN ... ON.
 */
public class Condition {

    private final Expression expression;

    private Condition(Expression expression) {
        this.expression = expression;
    }

    public static List<Condition> parse(TokenStream tokens) {
        // parse always returns a list of exactly one condition, and Collections.singletonList
        // makes that list immutable.
        return Collections.singletonList(new Condition(Expression.parse(tokens, false)));
    }

    @Override
    public String toString() {
        return expression.toString();
    }
}
