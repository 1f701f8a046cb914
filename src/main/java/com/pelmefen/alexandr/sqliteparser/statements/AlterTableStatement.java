/*
 * Parses an ALTER TABLE statement in either its ADD form or its RENAME TO form. A small state
 * machine walks the shared TokenStream, advancing its position until a delimiter or the end of the
 * stream. Whitespace and comment tokens are kept and appended to prefix or action. That lets
 * toString rebuild the text from prefix, the table expression, action, the rename target and the
 * terminator. Expression.parse reads both table names, and everything after ADD is kept as raw
 * text.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.Expression;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

public class AlterTableStatement extends Statement {

    private String prefix;
    private Expression table;
    private String action;
    private Expression renameTarget;
    private String terminator;

    private AlterTableStatement() {
        type = StatementType.ALTER_TABLE;
    }

    public static AlterTableStatement parse(TokenStream tokenStream) {

        // The numeric order matters. The trivia rule below tests state < TABLE_NAME, which holds
        // only for NONE, ALTER and TABLE. So whitespace before the table name goes to prefix, and
        // all later whitespace goes to action.
        final int NONE = 0, ALTER = 1, TABLE = 2, TABLE_NAME = 3, ADD = 4, COLUMN_NAME = 5, RENAME = 6, TO = 7, NEW_TABLE_NAME = 8;

        AlterTableStatement stmt = new AlterTableStatement();
        // Starting both strings at "" stops the += appends below from putting the text "null" at
        // their front.
        stmt.prefix = "";
        stmt.action = "";

        int state = NONE;

        Token token;

        while (tokenStream.position < tokenStream.size) {

            token = tokenStream.getTokens().get(tokenStream.position);

            // On a delimiter the loop breaks before its own increment. terminator takes whatever
            // readDelimiter returns and stays null if the stream ends first.
            if (token.getType() == Token.TokenType.DELIMITER) {
                stmt.terminator = Statement.readDelimiter(tokenStream);
                break;
            } else if (token.getType() == Token.TokenType.WHITESPACE || token.getType() == Token.TokenType.COMMENT) {
                if (state < TABLE_NAME) {
                    stmt.prefix += token.getText();
                } else {
                    stmt.action += token.getText();
                }
            } else {
                switch (state) {
                    case NONE:
                        if (token.getType() == Token.TokenType.KEYWORD && token.getText().equalsIgnoreCase("ALTER")) {
                            stmt.prefix += token.getText();
                            state = ALTER;
                        } else {
                            throw new ParserException("Unexpected token near: " + token.getText(), token);
                        }
                        break;
                    case ALTER:
                        if (token.getType() == Token.TokenType.KEYWORD && token.getText().equalsIgnoreCase("TABLE")) {
                            stmt.prefix += token.getText();
                            state = TABLE;
                        } else {
                            throw new ParserException("Unexpected token near: " + token.getText(), token);
                        }
                        break;
                    case TABLE:
                        // Expression.parse reads the table name from the current token. The loop's
                        // increment then applies to whatever position that call leaves.
                        stmt.table = Expression.parse(tokenStream, true);
                        state = TABLE_NAME;
                        break;
                    case TABLE_NAME:
                        if (token.getType() == Token.TokenType.KEYWORD) {
                            if (token.getText().equalsIgnoreCase("ADD")) {
                                // Example: for "ALTER TABLE t ADD COLUMN c INTEGER;" the parse
                                // ends with prefix "ALTER TABLE ", table t and action " ADD COLUMN
                                // c INTEGER". The terminator comes from ';' if that token is a
                                // delimiter.
                                stmt.action += token.getText();
                                state = ADD;
                            } else if (token.getText().equalsIgnoreCase("RENAME")) {
                                stmt.action += token.getText();
                                state = RENAME;
                            } else {
                                throw new ParserException("Unexpected token near: " + token.getText(), token);
                            }
                        } else {
                            throw new ParserException("Unexpected token near: " + token.getText(), token);
                        }
                        break;
                    // COLUMN after ADD is optional: the token, COLUMN or the column's name, goes
                    // to action like the rest of the definition.
                    case ADD:
                        stmt.action += token.getText();
                        state = COLUMN_NAME;
                        break;
                    case RENAME:
                        if (token.getType() == Token.TokenType.KEYWORD && token.getText().equalsIgnoreCase("TO")) {
                            stmt.action += token.getText();
                            state = TO;
                        } else {
                            throw new ParserException("Unexpected token near: " + token.getText(), token);
                        }
                        break;
                    case TO:
                        stmt.renameTarget = Expression.parse(tokenStream, true);
                        state = NEW_TABLE_NAME;
                        break;
                    case COLUMN_NAME:
                    case NEW_TABLE_NAME:
                        stmt.action += token.getText();
                        break;
                }
            }

            tokenStream.position++;
        }

        // Only the state after ADD plus one token, or after RENAME TO plus a name, is accepted. So
        // "ALTER TABLE t;" or "ALTER TABLE t RENAME;" throws here, naming the token before the
        // current position.
        if (state != COLUMN_NAME && state != NEW_TABLE_NAME) {
            token = tokenStream.getTokens().get(tokenStream.position - 1);
            throw new ParserException("Unexpected token near: " + token.getText(), token);
        }

        return stmt;
    }

    public Expression getTable() {
        return this.table;
    }

    public boolean hasRenameTarget() {
        return this.renameTarget != null;
    }

    public Expression getRenameTarget() {
        return this.renameTarget;
    }

    @Override
    public String toString() {
        // table is never null here: parse returns only from COLUMN_NAME or NEW_TABLE_NAME, both
        // reached after table is set. renameTarget is set only in the RENAME form.
        String sql = prefix + table.toString() + action;
        if (hasRenameTarget()) {
            sql += renameTarget.toString();
        }
        if (terminator != null) {
            sql += terminator;
        }
        return sql;
    }
}
