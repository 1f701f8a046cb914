/*
 * Keeps a DROP VIEW statement as the concatenated text of its tokens, read through the delimiter
 * and returned unchanged by toString.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;

/**
 * Drop View statement.
 */
public class DropViewStatement extends Statement {

    private String sql;

    private DropViewStatement() {
        type = StatementType.DROP_VIEW;
    }

    public static DropViewStatement parse(TokenStream tokenStream) {
        String sql = "";
        // Stops at the first delimiter and appends what readDelimiter returns; without a delimiter
        // every remaining token is taken, and with none left sql stays empty.
        while (tokenStream.position < tokenStream.size) {
            Token token = tokenStream.tokens.get(tokenStream.position);
            if (token.getType() == DELIMITER) {
                //read delimiter
                sql += readDelimiter(tokenStream);
                break;
            }
            sql += token.getText();
            tokenStream.position++;
        }

        DropViewStatement createIndexStatement = new DropViewStatement();
        createIndexStatement.sql = sql;
        return createIndexStatement;
    }

    @Override
    public String toString() {
        return sql;
    }
}
