/*
 * Captures a DELETE statement as the text of its tokens, in order, from the current stream
 * position through the first delimiter. The delimiter's text comes from readDelimiter, and
 * toString returns the result.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * DeleteStatement models a SQL DELETE statement.
 */
public class DeleteStatement extends Statement {

    private String text;

    private DeleteStatement() {
        type = StatementType.DELETE;
    }

    public static DeleteStatement parse(TokenStream tokenStream) {
        String sql = "";
        Token token;
        // An empty remainder gives "". A stream without a delimiter is read to its end.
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
        DeleteStatement stmt = new DeleteStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
