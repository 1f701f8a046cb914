/*
 * Keeps a BEGIN statement as the joined text of its tokens. It reads from the current stream
 * position until the first delimiter, appends the text readDelimiter returns, and toString returns
 * that text as is.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * BeginStatement models a SQL BEGIN statement.
 */
public class BeginStatement extends Statement {

    private String text;

    private BeginStatement() {
        type = StatementType.BEGIN;
    }

    public static BeginStatement parse(TokenStream tokenStream) {
        String sql = "";
        Token token;
        while (tokenStream.position < tokenStream.size) {
            // Only the DELIMITER type is tested. No other token is checked, so the text need not
            // start with BEGIN or match any grammar.
            token = tokenStream.tokens.get(tokenStream.position);
            if (token.getType() == Token.TokenType.DELIMITER) {
                sql += Statement.readDelimiter(tokenStream);
                break;
            } else {
                sql += token.getText();
            }
            tokenStream.position++;
        }
        BeginStatement stmt = new BeginStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
