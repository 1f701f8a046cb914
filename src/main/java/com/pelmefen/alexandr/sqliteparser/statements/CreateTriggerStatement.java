/*
 * Holds a CREATE TRIGGER statement as the joined text of its tokens. It reads from the current
 * position until the first delimiter, appends readDelimiter's text, and returns the text from
 * toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * CreateTriggerStatement models a SQL CREATE TRIGGER statement.
 */
public class CreateTriggerStatement extends Statement {

    private String text;

    private CreateTriggerStatement() {
        type = StatementType.CREATE_TRIGGER;
    }

    /**
     * CreateStatement calls this with the position rewound to its starting point, so the text
     * includes the keywords before TRIGGER as well.
     */
    public static CreateTriggerStatement parse(TokenStream tokenStream) {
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
        CreateTriggerStatement stmt = new CreateTriggerStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
