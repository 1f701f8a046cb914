/*
 * Chooses which CREATE statement follows by scanning ahead for the first keyword token among
 * INDEX, TABLE, TRIGGER, VIEW and VIRTUAL. It then rewinds the position to its starting point and
 * hands the whole statement to the matching parser, which reads it again from CREATE.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

/**
 * CreateStatement is virtual statement for parsing CREATE keyword
 */
public class CreateStatement extends Statement{

    /**
     * Parse token stream
     *
     * @param tokenStream token stream with sql
     * @return CREATE subtype
     */
    public static Statement parse(TokenStream tokenStream) {
        Token token;
        // Saved so each branch can reset the position. Without the reset, the chosen parser would
        // start at the deciding keyword and lose the text before it.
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
                    return CreateIndexStatement.parse(tokenStream);
                } else if ("TABLE".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return CreateTableStatement.parse(tokenStream);
                } else if ("TRIGGER".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return CreateTriggerStatement.parse(tokenStream);
                } else if ("VIEW".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return CreateViewStatement.parse(tokenStream);
                } else if ("VIRTUAL".equals(token.getValue().toString())) {
                    tokenStream.position = initialStreamCount;
                    return CreateVirtualTableStatement.parse(tokenStream);
                }
                // Each other keyword is counted, and a fourth one throws. "CREATE TEMP TABLE"
                // counts CREATE and TEMP, then finds TABLE. CREATE followed by three non-deciding
                // keywords fails on the last of them.
                insertKeywords++;
                if (insertKeywords > 3) {
                    throw new ParserException("Unexpected token", token);
                }
            }
            tokenStream.position++;
        }
        // Reached only when the stream ends before any deciding keyword or delimiter. The position
        // is then left at the end, not rewound.
        return null;
    }
}
