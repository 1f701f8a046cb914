/*
 * Stores a CREATE VIRTUAL TABLE statement as raw text. It reads tokens from the current position
 * until the first delimiter, adds the text returned by readDelimiter, and gives that string back
 * from toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

/**
 * CreateVirtualTableStatement models a SQL CREATE VIRTUAL TABLE statement.
 */
public class CreateVirtualTableStatement extends Statement {

    private String text;

    private CreateVirtualTableStatement() {
        type = StatementType.CREATE_VIRTUAL_TABLE;
    }

    /**
     * CreateStatement routes here on VIRTUAL, which comes before TABLE in this statement, so TABLE
     * never sends it to the table parser.
     */
    public static CreateVirtualTableStatement parse(TokenStream tokenStream) {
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
        CreateVirtualTableStatement stmt = new CreateVirtualTableStatement();
        stmt.text = sql;
        return stmt;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
