package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;

/**
 * Update statement.
 */
public class UpdateStatement extends Statement {

    /**
     * Raw statement text, reproduced unchanged by toString.
     */
    private String sql;

    private UpdateStatement() {
        type = StatementType.UPDATE;
    }

    /**
     * Concatenates token text up to and including the delimiter, or to the stream end if none.
     * Whitespace and comments are kept as written.
     */
    public static UpdateStatement parse(TokenStream tokenStream) {
        String sql = "";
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

        UpdateStatement updateStatement = new UpdateStatement();
        updateStatement.sql = sql;
        return updateStatement;
    }

    @Override
    public String toString() {
        return sql;
    }
}
