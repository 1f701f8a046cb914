/*
 * Chooses which DROP statement follows by scanning ahead for the first keyword token among INDEX,
 * TABLE, TRIGGER and VIEW. It then resets the position to where the scan began and lets the
 * matching parser read the whole statement again from DROP.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

/**
 * DropStatement is virtual statement for parsing DROP keyword
 */
public class DropStatement extends Statement {

    /**
     * Parse token stream
     *
     * @param tokenStream token stream with sql
     * @return DROP subtype
     */
    public static Statement parse(TokenStream tokenStream) {
        Token token;
        // The saved start lets the chosen parser see DROP and any text before the deciding
        // keyword.
        int initialStreamCount = tokenStream.position;
        int insertKeywords = 0;
        while (tokenStream.position < tokenStream.size) {
            token = tokenStream.getTokens().get(tokenStream.position);
            if (Token.TokenType.DELIMITER == token.getType()) {
                throw new ParserException("Unexpected token", token);
            }
            if (Token.TokenType.KEYWORD == token.getType()) {
                if ("INDEX".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return DropIndexStatement.parse(tokenStream);
                } else if ("TABLE".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return DropTableStatement.parse(tokenStream);
                } else if ("TRIGGER".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return DropTriggerStatement.parse(tokenStream);
                } else if ("VIEW".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return DropViewStatement.parse(tokenStream);
                }
                // A third non-deciding keyword throws, so at most DROP and one more keyword may
                // come before the deciding one. "DROP TABLE" counts only DROP.
                insertKeywords++;
                if (insertKeywords > 2) {
                    throw new ParserException("Unexpected token", token);
                }
            }
            tokenStream.position++;
        }
        // Reached when the stream ends before a deciding keyword or delimiter; the position then
        // stays at the end.
        return null;
    }
}
