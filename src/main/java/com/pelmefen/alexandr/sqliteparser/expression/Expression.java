/*
 * Reads one expression token by token and appends each token's text, so the expression prints as
 * typed. It counts parentheses so that separators inside them do not end it. When a '(' is
 * followed by SELECT or VALUES, the text up to its matching ')' is lexed again and parsed as a
 * SelectStatement. In table mode it also picks out a plain table name at depth 0. The position is
 * left on the last token read, so callers look one past it for the separator.
 */
package com.pelmefen.alexandr.sqliteparser.expression;

import com.pelmefen.alexandr.sqliteparser.Lexer;
import com.pelmefen.alexandr.sqliteparser.ParserBase;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.statements.SelectStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One expression, kept as its text with the whitespace and comments after it. It ends, outside
 * parentheses, before a comma, a delimiter, a closing parenthesis of an outer level or a keyword
 * that starts another clause.
 */
public class Expression {

    /**
     * Only KEYWORD tokens are checked against this set, by their upper-case value; a word the
     * lexer made a NAME never ends an expression.
     */
    private static final Set<String> CLAUSE_KEYWORDS = new HashSet<>(Arrays.asList(
            "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "UNION", "INTERSECT", "EXCEPT",
            "JOIN", "LEFT", "INNER", "CROSS", "NATURAL", "ON", "RENAME", "ADD"));

    /**
     * The plain name of a table, for an expression read as a table.
     */
    public String name;
    /**
     * The texts of the subqueries in parentheses, and the same subqueries parsed.
     */
    public List<String> subqueries = new ArrayList<>();
    public List<SelectStatement> selects = new ArrayList<>();
    String text = "";

    /**
     * Reads from the current token and leaves the position on the last token read. As a table,
     * the name is taken from the first name, or from the name after a schema's dot.
     */
    public static Expression parse(TokenStream tokens, boolean table) {
        Expression expression = new Expression();
        int depth = 0;
        int subqueryDepth = 0;
        int subqueryStart = 0;
        while (tokens.position < tokens.size) {
            Token token = tokens.tokens.get(tokens.position);
            if (depth == 0 && (token.getType() == TokenType.DELIMITER || ParserBase.isOperator(token, ")")
                    || ParserBase.isOperator(token, ",")
                    || (token.getType() == TokenType.KEYWORD && CLAUSE_KEYWORDS.contains(token.getValue())))) {
                break;
            }
            if (ParserBase.isOperator(token, "(")) {
                depth++;
                // Only the outermost subquery is tracked; nested ones lie inside its text and are
                // parsed along with it.
                if (subqueryDepth == 0 && startsSelect(tokens)) {
                    subqueryDepth = depth;
                    // The '(' is appended after this step, hence the + 1. With text "x IN " (5
                    // characters), the '(' lands at index 5 and the subquery starts at 6.
                    subqueryStart = expression.text.length() + 1;
                }
            } else if (ParserBase.isOperator(token, ")")) {
                if (depth == subqueryDepth) {
                    // This ')' has not been appended yet, so the subquery text leaves out both
                    // parentheses.
                    String subquery = expression.text.substring(subqueryStart);
                    expression.subqueries.add(subquery);
                    // The subquery text is lexed again into its own TokenStream, whose position
                    // starts at 0.
                    expression.selects.add(SelectStatement.parse(new Lexer(subquery).tokenize()));
                    subqueryDepth = 0;
                }
                depth--;
            } else if (table && depth == 0) {
                if (ParserBase.isOperator(token, ".")) {
                    // For main.users, "main" is taken first and then cleared at the dot, so the
                    // name ends as users. Once a name is set, later words leave it alone, so in
                    // users AS u it stays users.
                    expression.name = null;
                } else if (expression.name == null && token.getType() != TokenType.WHITESPACE
                        && token.getType() != TokenType.COMMENT && token.getType() != TokenType.OPERATOR) {
                    expression.name = unquote(token);
                }
            }
            expression.text += token.getText();
            tokens.position++;
        }
        // The loop exits on the stopping token or at size, so stepping back one leaves the
        // position on the last token read.
        tokens.position--;
        return expression;
    }

    /**
     * True when the first token after the current one, whitespace aside, starts a select.
     */
    private static boolean startsSelect(TokenStream tokens) {
        // The scan stops at size, so a '(' at the end of the input is not a subquery.
        for (int i = tokens.position + 1; i < tokens.size; i++) {
            Token token = tokens.tokens.get(i);
            if (token.getType() != TokenType.WHITESPACE && token.getType() != TokenType.COMMENT) {
                return ParserBase.isKeyword(token, "SELECT") || ParserBase.isKeyword(token, "VALUES");
            }
        }
        return false;
    }

    private static String unquote(Token token) {
        String text = token.getText();
        if (token.getType() != TokenType.QUOTED_NAME && token.getType() != TokenType.STRING) {
            return text;
        }
        String inner = text.substring(1, text.length() - 1);
        // Drops the outer quotes and, except for [ ], turns each doubled quote into one; the
        // quoted name "a""b" becomes a"b.
        return text.charAt(0) == '[' ? inner : inner.replace(text.substring(0, 1) + text.charAt(0), text.substring(0, 1));
    }

    @Override
    public String toString() {
        return text;
    }
}
