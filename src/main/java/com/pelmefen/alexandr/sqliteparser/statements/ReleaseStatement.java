/*
 * Keeps a RELEASE statement as the joined text of its tokens through the delimiter; toString
 * returns it unchanged.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;

public class ReleaseStatement extends Statement {
    private String sql;

    private ReleaseStatement() {
        type = StatementType.RELEASE;
    }

    public static ReleaseStatement parse(TokenStream tokenStream) {
        String sql = "";
        // The first delimiter is passed to readDelimiter and stops the loop; otherwise every
        // remaining token is read, and with none left the result is an empty string.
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

        ReleaseStatement releaseStatement = new ReleaseStatement();
        releaseStatement.sql = sql;
        return releaseStatement;
    }

    @Override
    public String toString() {
        return sql;
    }
}
