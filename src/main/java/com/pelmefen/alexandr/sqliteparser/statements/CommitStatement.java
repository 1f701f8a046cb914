/*
 * Stores a COMMIT statement as the text of its tokens, read from the current position through the
 * first delimiter. The delimiter's text comes from readDelimiter, and toString returns the stored
 * text.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * CommitStatement models a SQL COMMIT statement.
 */
public class CommitStatement extends Statement {

    /**
     * Never null after parse; it is "" when no token remained in the stream.
     */
    private String text;

    private CommitStatement() {
        type = StatementType.COMMIT;
    }

    public static CommitStatement parse(TokenStream tokenStream) {
        String sql = "";
        Token token;
        while (tokenStream.position < tokenStream.size) {
            token = tokenStream.tokens.get(tokenStream.position);
            if (token.getType() == Token.TokenType.DELIMITER) {
                sql += Statement.readDelimiter(tokenStream);
                break;
            } else {
                sql += token.getText();
            }
            tokenStream.position++;
        }
        CommitStatement stmt = new CommitStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
