/*
 * Base of all parsed statements. It holds the statement's kind and, for a select that follows a
 * WITH, the clause text. Its static readDelimiter consumes a ';' together with the whitespace and
 * comments after it.
 */
package com.pelmefen.alexandr.sqliteparser;

/**
 * A parsed SQL statement. toString gives its text as typed, through its delimiter.
 */
public abstract class Statement {

    public enum StatementType {
        SELECT,
        INSERT,
        UPDATE,
        DELETE,
        PRAGMA,
        ANALYZE,
        ATTACH,
        DETACH,
        BEGIN,
        COMMIT,
        END,
        ROLLBACK,
        RELEASE,
        SAVEPOINT,
        ALTER_TABLE,
        CREATE_TABLE,
        CREATE_INDEX,
        CREATE_VIEW,
        CREATE_TRIGGER,
        CREATE_VIRTUAL_TABLE,
        DROP_TABLE,
        DROP_INDEX,
        DROP_VIEW,
        DROP_TRIGGER
    }

    protected StatementType type;
    /**
     * The text of a leading WITH clause, or null.
     */
    protected String withClause;

    public StatementType getType() {
        return type;
    }

    /**
     * Reads the delimiter at the current position and the whitespace and comments after it, and
     * leaves the position on the first token past them.
     */
    public static String readDelimiter(TokenStream tokenStream) {
        String text = tokenStream.tokens.get(tokenStream.position).getText();
        tokenStream.position++;
        // The loop is bounded by size, so END is never read or appended.
        while (tokenStream.position < tokenStream.size) {
            Token token = tokenStream.tokens.get(tokenStream.position);
            if (token.getType() != Token.TokenType.WHITESPACE && token.getType() != Token.TokenType.COMMENT) {
                break;
            }
            text += token.getText();
            tokenStream.position++;
        }
        return text;
    }

    @Override
    public String toString() {
        // A missing clause gives an empty string, so the result is never null.
        return withClause == null ? "" : withClause;
    }
}
