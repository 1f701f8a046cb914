/*
 * Stores an END statement verbatim: parse joins the text of the tokens up to the delimiter, and
 * toString hands that string back.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;

/**
 * End statement.
 */
public class EndStatement extends Statement {
    private String sql;

    private EndStatement() {
        type = StatementType.END;
    }

    public static EndStatement parse(TokenStream tokenStream) {
        String sql = "";
        // Only the first delimiter ends the loop, its text supplied by readDelimiter; otherwise
        // the rest of the stream is consumed, and an empty stream gives an empty string.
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

        EndStatement endStatement = new EndStatement();
        endStatement.sql = sql;
        return endStatement;
    }

    @Override
    public String toString() {
        return sql;
    }
}
