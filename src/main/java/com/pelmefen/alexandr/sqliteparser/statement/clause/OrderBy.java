/*
 * Reads an ORDER BY clause from a shared TokenStream. parse runs the same keyword state machine as
 * GroupBy, accepting a combined "ORDER BY" token or ORDER then BY, and collects their text with
 * surrounding whitespace or comments as a prefix. It then rewinds position by one before handing
 * the stream to OrderingTerm. toString joins the prefix with each ordering term's text.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.OrderingTerm;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

import java.util.List;

/**
 * Description of OrderBy structure
 */
public class OrderBy {
    private String prefix;
    private List<OrderingTerm> items;


    /**
     * Uses the fixed prefix "ORDER BY " with one trailing space, so toString output starts with
     * exactly that text.
     */
    public OrderBy(List<OrderingTerm> items) {
        this("ORDER BY ", items);
    }

    /**
     * Constructor
     */
    public OrderBy(String prefix, List<OrderingTerm> orderByItems) {
        this.prefix = prefix;
        items = orderByItems;
    }

    /**
     * Parse the OrderBy structure
     */
    public static OrderBy parse(TokenStream tokens) {
        String s = "";
        // 0 = nothing seen, 1 = ORDER seen and BY needed, 2 = ORDER BY complete; any further
        // keyword in state 2 ends the scan.
        int state = 0;

        while (tokens.position < tokens.length) {
            Token token = tokens.tokenList.get(tokens.position);

            if (token.getType() == TokenType.DELIMITER) break;
            else if (token.getType() == TokenType.WHITESPACE || token.getType() == TokenType.COMMENT) {
                s += token.getText();
            }
            else if (token.getType() == TokenType.KEYWORD) {
                if (state == 0) {
                    if (token.getValue().toString().equals("ORDER")) {
                        s += token.getText();
                        state = 1;
                    }
                    else if (token.getValue().toString().equals("ORDER BY")) {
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

        // The rewind also happens before null is returned, so the caller sees position one before
        // the stopping token; for "ORDER BY x" OrderingTerm.parse starts on the space before x.
        tokens.position--;// Rewind 1 since it doesnt belong to the current item
        // No ORDER means the clause is absent, while ORDER without BY is an error at the token
        // that stopped the scan, one past the position.
        if (state == 0) { return null; }
        else if (state == 1) { throw new ParserException("Unexpected token.", tokens.tokenList.get(tokens.position + 1)); }

        List<OrderingTerm> items = OrderingTerm.parse(tokens);
        if (items == null) { throw new ParserException("Unexpected token", tokens.getTokens().get(tokens.position)); }

        return new OrderBy(s, items);
    }

    /**
     * Return the order by items
     */
    public List<OrderingTerm> getItems() {
        return items;
    }


    @Override
    public String toString() {
        String s = prefix;
        for (OrderingTerm orderingTerm : items) {
            s += orderingTerm.toString();
        }
        return s;
    }
}
