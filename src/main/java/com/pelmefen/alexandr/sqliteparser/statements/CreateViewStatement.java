/*
 * Keeps a CREATE VIEW statement verbatim. It appends each token's text from the current stream
 * position through the first delimiter, takes the delimiter's text from readDelimiter, and returns
 * it all from toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * CreateViewStatement models a SQL CREATE VIEW statement.
 */
public class CreateViewStatement extends Statement {

    private String text;

    private CreateViewStatement() {
        type = StatementType.CREATE_VIEW;
    }

    /**
     * CreateStatement reaches this after rewinding, so the text begins at CREATE. With no
     * delimiter, all remaining tokens are taken.
     */
    public static CreateViewStatement parse(TokenStream tokenStream) {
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
        CreateViewStatement stmt = new CreateViewStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
