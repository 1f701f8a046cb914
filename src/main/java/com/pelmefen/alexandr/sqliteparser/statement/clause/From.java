/*
 * Reads a FROM clause from a shared TokenStream. parse moves tokens.position past the FROM keyword
 * and any whitespace or comments around it, keeping their exact text. It then hands the stream to
 * ExpressionParser for the table list, and toString joins that kept text to each expression's text
 * so the original spacing is reproduced.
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
 * <p/>
 * From content parsing
 * <p/>
 * Prefix text followed by a list of expressions
 */
public class From {
    /**
     * Raw text of the FROM keyword plus the whitespace and comments around it, such as "FROM "
     * with its trailing space.
     */
    private String prefix2;
    private List<Expression> expressions;

    /**
     * Constructor
     */
    public From(String prefix2, List<Expression> expressions) {
        this.prefix2 = prefix2;
        this.expressions = expressions;
    }

    /**
     * Parse the From block
     */
    public static From parse(TokenStream tokens) {
        String prefix2 = "";
        int blf = 0;
        // Stops at the first token that is neither FROM nor blank and leaves position on it; for
        // tokens "FROM", " ", "users" the prefix becomes "FROM " and parsing resumes at "users".
        while (tokens.position < tokens.length) {
            Token token = tokens.getTokens().get(tokens.position);

            if (TokenType.KEYWORD == token.getType() && "FROM".equals(token.getValue().toString())) {
                prefix2 += token.getText();
                blf = 1;
            }
            else if (token.getType() == TokenType.WHITESPACE || token.getType() == TokenType.COMMENT) {
                prefix2 += token.getText();
            }
            else break;
            tokens.position++;
        }

        // No FROM means the clause is absent, yet position has still moved past any leading
        // whitespace or comments.
        if (blf == 0) { return null; }

        List<Expression> exps = ExpressionParser.parse(tokens, true);
        if (exps == null) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        return new From(prefix2, exps);
    }

    public List<Expression> getExpressions() {
        return expressions;
    }


    @Override
    public String toString() {
        String result = prefix2 ;
        for (Expression column : expressions) {
            result += column.toString();
        }
        return result;
    }
}
