/*
 * Records a CREATE INDEX statement as raw text. parse appends each token's text from the current
 * position up to the first delimiter, adds the text readDelimiter returns, and toString gives it
 * back.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * CreateIndexStatement models a SQL CREATE INDEX statement.
 */
public class CreateIndexStatement extends Statement {

    private String text;

    private CreateIndexStatement() {
        type = StatementType.CREATE_INDEX;
    }

    /**
     * CreateStatement calls this after rewinding the position to where its scan began, so the text
     * starts at CREATE rather than at INDEX.
     */
    public static CreateIndexStatement parse(TokenStream tokenStream) {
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
        CreateIndexStatement stmt = new CreateIndexStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
