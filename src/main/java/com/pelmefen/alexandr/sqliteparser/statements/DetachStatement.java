/*
 * Keeps a DETACH statement verbatim. It appends the text of each token from the current position
 * up to a delimiter, adds the text readDelimiter returns, and returns that string from toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * DetachStatement models a SQL DETACH statement.
 */
public class DetachStatement extends Statement {

    private String text;

    private DetachStatement() {
        type = StatementType.DETACH;
    }

    public static DetachStatement parse(TokenStream tokenStream) {
        String sql = "";
        Token token;
        while (tokenStream.position < tokenStream.size) {
            token = tokenStream.tokens.get(tokenStream.position);
            // Only DELIMITER ends the loop, so whitespace and comment tokens land in the text
            // unchanged.
            if (token.getType() == Token.TokenType.DELIMITER) {
                sql += Statement.readDelimiter(tokenStream);
                break;
            } else {
                sql += token.getText();
            }
            tokenStream.position++;
        }
        DetachStatement stmt = new DetachStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
