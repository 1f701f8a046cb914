/*
 * Holds a DROP INDEX statement as raw text. It appends every token's text from the current
 * position to the first delimiter, plus the text of that delimiter from readDelimiter; toString
 * returns it.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * DropIndexStatement models a SQL DROP INDEX statement.
 */
public class DropIndexStatement extends Statement {

    private String text;

    private DropIndexStatement() {
        type = StatementType.DROP_INDEX;
    }

    /**
     * DropStatement calls this after rewinding to where its scan began, so the text starts at
     * DROP.
     */
    public static DropIndexStatement parse(TokenStream tokenStream) {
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
        DropIndexStatement stmt = new DropIndexStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
