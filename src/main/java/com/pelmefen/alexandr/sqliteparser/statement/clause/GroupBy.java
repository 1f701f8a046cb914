/*
 * Reads a GROUP BY clause from a shared TokenStream. parse runs a small state machine over keyword
 * tokens, accepting either one combined "GROUP BY" keyword token or separate GROUP and BY tokens,
 * and copies their text plus any whitespace or comments into a prefix. The expressions that follow
 * come from ExpressionParser, and toString joins the prefix with each expression's text.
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
 * Description of groupBy structure
 */
public class GroupBy {
    private String prefix;
    private List<Expression> expressions;

    /**
     * Constructor
     */
    public GroupBy(String prefix, List<Expression> exps) {
        this.prefix = prefix;
        expressions = exps;
    }

    /**
     * Parse the groupBy block
     */
    public static GroupBy parse(TokenStream tokens) {
        String s = "";
        // 0 = nothing seen, 1 = GROUP seen and BY still needed, 2 = full GROUP BY seen; in state 2
        // any further keyword ends the scan and is left for ExpressionParser.
        int state = 0;
        while (tokens.position < tokens.length) {
            Token token = tokens.tokenList.get(tokens.position);

            // A delimiter ends the scan in every state, so reaching the statement end before GROUP
            // yields null.
            if (token.getType() == TokenType.DELIMITER) break;
            else if (token.getType() == TokenType.WHITESPACE || token.getType() == TokenType.COMMENT) {
                s += token.getText();
            }
            else if (token.getType() == TokenType.KEYWORD) {
                if (state == 0) {
                    if (token.getValue().toString().equals("GROUP")) {
                        s += token.getText();
                        state = 1;
                    }
                    else if (token.getValue().toString().equals("GROUP BY")) {
                        s += token.getText();
                        state = 2;
                    }
                    else break;
                }
                else if (state == 1) {
                    if (token.getValue().toString().equals("BY")) {
                        s += token.getText();
                        state = 2;
                    }
                    else break;
                }
                else break;
            }
            else break;
            tokens.position++;
        }

        // State 0 means no GROUP was found, so the clause is absent; state 1 means GROUP was not
        // followed by BY, which is reported at the token that stopped the scan.
        if (state == 0) { return null; }
        else if (state == 1) { throw new ParserException("Unexpected token.", tokens.tokenList.get(tokens.position)); }

        List<Expression> exps = ExpressionParser.parse(tokens);
        if (exps == null) throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position));

        return new GroupBy(s, exps);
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
