/*
 * Captures an ATTACH statement as plain text. Every token from the current position up to the
 * first delimiter is appended in order, the delimiter's text is added through readDelimiter, and
 * toString hands the string back.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * AttachStatement models a SQL ATTACH statement.
 */
public class AttachStatement extends Statement {

    private String text;

    private AttachStatement() {
        type = StatementType.ATTACH;
    }

    public static AttachStatement parse(TokenStream tokenStream) {
        String sql = "";
        Token token;
        while (tokenStream.position < tokenStream.size) {
            token = tokenStream.tokens.get(tokenStream.position);
            // The loop breaks before its own increment, so how far the position moves past the
            // delimiter is left to readDelimiter.
            if (token.getType() == Token.TokenType.DELIMITER) {
                sql += Statement.readDelimiter(tokenStream);
                break;
            } else {
                sql += token.getText();
            }
            tokenStream.position++;
        }
        AttachStatement stmt = new AttachStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
