/*
 * Reads an ANALYZE statement verbatim. From the stream's current position it appends the text of
 * every token up to a delimiter, whose text comes from readDelimiter; toString returns that text
 * unchanged.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * AnalyzeStatement models a SQL ANALYZE statement.
 */
public class AnalyzeStatement extends Statement {

    private String text;

    private AnalyzeStatement() {
        type = StatementType.ANALYZE;
    }

    public static AnalyzeStatement parse(TokenStream tokenStream) {
        String sql = "";
        Token token;
        // If the stream is already at its end, text stays "" and the position does not move.
        // Without a delimiter, every remaining token is consumed.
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
        AnalyzeStatement stmt = new AnalyzeStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
