package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;

/**
 * Pragma statement.
 */
public class PragmaStatement extends Statement {

    private String sql;

    private PragmaStatement() {
        type = StatementType.PRAGMA;
    }

    public static PragmaStatement parse(TokenStream tokenStream) {
        String sql = "";
        // Reading ends at the first delimiter, whose text readDelimiter supplies; with no
        // delimiter the remaining tokens are all taken, and an exhausted stream yields an empty
        // string.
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

        PragmaStatement pragmaStatement = new PragmaStatement();
        pragmaStatement.sql = sql;
        return pragmaStatement;
    }

    @Override
    public String toString() {
        return sql;
    }
}
