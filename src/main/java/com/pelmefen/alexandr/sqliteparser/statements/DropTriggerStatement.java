/*
 * Keeps a DROP TRIGGER statement as raw text. It appends each token's text from the current stream
 * position through the first delimiter, takes the delimiter's text from readDelimiter, and returns
 * it unchanged from toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * DropTriggerStatement models a SQL DROP TRIGGER statement.
 */
public class DropTriggerStatement extends Statement {

    private String text;

    private DropTriggerStatement() {
        type = StatementType.DROP_TRIGGER;
    }

    /**
     * DropStatement calls this after resetting the position, so the text starts at DROP. An
     * exhausted stream yields "".
     */
    public static DropTriggerStatement parse(TokenStream tokenStream) {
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
        DropTriggerStatement stmt = new DropTriggerStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
