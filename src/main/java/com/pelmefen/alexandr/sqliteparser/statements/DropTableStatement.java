/*
 * Stores a DROP TABLE statement as the joined text of its tokens. It reads from the current
 * position up to the first delimiter, appends readDelimiter's text, and returns it from toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * DropTableStatement models a SQL DROP TABLE statement.
 */
public class DropTableStatement extends Statement {

    private String text;

    private DropTableStatement() {
        type = StatementType.DROP_TABLE;
    }

    /**
     * DropStatement calls this with the position rewound, so the text begins at DROP. With no
     * delimiter, the rest of the stream is consumed.
     */
    public static DropTableStatement parse(TokenStream tokenStream) {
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
        DropTableStatement stmt = new DropTableStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
