/*
 * Entry point of the parser. It lexes the whole text once, then walks the shared TokenStream,
 * skips filler tokens and hands off to a statement class's static parse at the first word of each
 * statement. The loop goes on from wherever each parse leaves the position, so a parse must move
 * past its statement. A leading WITH goes through parseWith, which looks ahead to find the
 * statement the clause belongs to. A word that names no supported statement raises a
 * ParserException on that token.
 */
package com.pelmefen.alexandr.sqliteparser;

import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;
import com.pelmefen.alexandr.sqliteparser.statements.AlterTableStatement;
import com.pelmefen.alexandr.sqliteparser.statements.AnalyzeStatement;
import com.pelmefen.alexandr.sqliteparser.statements.AttachStatement;
import com.pelmefen.alexandr.sqliteparser.statements.BeginStatement;
import com.pelmefen.alexandr.sqliteparser.statements.CommitStatement;
import com.pelmefen.alexandr.sqliteparser.statements.CreateStatement;
import com.pelmefen.alexandr.sqliteparser.statements.DeleteStatement;
import com.pelmefen.alexandr.sqliteparser.statements.DetachStatement;
import com.pelmefen.alexandr.sqliteparser.statements.DropStatement;
import com.pelmefen.alexandr.sqliteparser.statements.EndStatement;
import com.pelmefen.alexandr.sqliteparser.statements.InsertStatement;
import com.pelmefen.alexandr.sqliteparser.statements.PragmaStatement;
import com.pelmefen.alexandr.sqliteparser.statements.ReleaseStatement;
import com.pelmefen.alexandr.sqliteparser.statements.RollbackStatement;
import com.pelmefen.alexandr.sqliteparser.statements.SelectStatement;
import com.pelmefen.alexandr.sqliteparser.statements.UpdateStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.COMMENT;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.KEYWORD;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.NAME;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.WHITESPACE;

/**
 * Splits SQL text into statements, each parsed by the statement class that its first word names.
 */
public class SqlParser {

    public List<Statement> parse(String sql) {
        TokenStream tokens = new Lexer(sql).tokenize();
        List<Statement> statements = new ArrayList<>();
        // tokens.size leaves out the END token, so the loop never dispatches on END.
        while (tokens.position < tokens.size) {
            Token token = tokens.tokens.get(tokens.position);
            // Whitespace and comments before a statement and empty statements are passed over.
            if (token.getType() == WHITESPACE || token.getType() == COMMENT || token.getType() == DELIMITER) {
                tokens.position++;
                continue;
            }
            // A null result is reported at the token where the statement parser stopped.
            Statement statement = isWord(token, "WITH") ? parseWith(tokens) : parseStatement(tokens, token);
            if (statement == null) {
                throw new ParserException("Unexpected end of statement", tokens.tokens.get(tokens.position));
            }
            statements.add(statement);
        }
        return statements;
    }

    private static boolean isWord(Token token, String word) {
        // NAME tokens are accepted as well as keywords and case is ignored, so a statement word
        // dispatches whether or not the keyword table lists it.
        return (token.getType() == KEYWORD || token.getType() == NAME) && word.equalsIgnoreCase(token.getText());
    }

    private Statement parseStatement(TokenStream tokens, Token first) {
        // A token that is not a word maps to the empty string and falls to the default case; a
        // statement that starts with "(" throws "Unexpected token" on that token.
        String word = first.getType() == KEYWORD || first.getType() == NAME
                ? first.getText().toUpperCase(Locale.US) : "";
        switch (word) {
            case "SELECT":
            case "VALUES":
                return SelectStatement.parse(tokens);
            case "INSERT":
            case "REPLACE":
                return InsertStatement.parse(tokens);
            case "UPDATE":
                return UpdateStatement.parse(tokens);
            case "DELETE":
                return DeleteStatement.parse(tokens);
            case "CREATE":
                return CreateStatement.parse(tokens);
            case "DROP":
                return DropStatement.parse(tokens);
            case "ALTER":
                return AlterTableStatement.parse(tokens);
            case "PRAGMA":
                return PragmaStatement.parse(tokens);
            case "ANALYZE":
                return AnalyzeStatement.parse(tokens);
            case "ATTACH":
                return AttachStatement.parse(tokens);
            case "DETACH":
                return DetachStatement.parse(tokens);
            case "BEGIN":
                return BeginStatement.parse(tokens);
            case "COMMIT":
                return CommitStatement.parse(tokens);
            case "END":
                return EndStatement.parse(tokens);
            case "ROLLBACK":
                return RollbackStatement.parse(tokens);
            case "RELEASE":
                return ReleaseStatement.parse(tokens);
            default:
                throw new ParserException("Unexpected token", first);
        }
    }

    /**
     * A WITH clause runs to the first word outside parentheses that starts a statement. A SELECT
     * keeps the clause apart; any other statement is parsed from WITH on, so its text holds it.
     */
    private Statement parseWith(TokenStream tokens) {
        int start = tokens.position;
        String with = "";
        // Counts parentheses, so a SELECT inside a table body is skipped. In WITH t AS (SELECT 1)
        // SELECT * FROM t, only the second SELECT is at depth 0.
        int depth = 0;
        while (tokens.position < tokens.size) {
            Token token = tokens.tokens.get(tokens.position);
            // A delimiter before any statement word stops the scan, and the throw below reports
            // that delimiter.
            if (token.getType() == DELIMITER) break;
            if (ParserBase.isOperator(token, "(")) depth++;
            if (ParserBase.isOperator(token, ")")) depth--;
            if (depth == 0 && tokens.position > start && (isWord(token, "SELECT") || isWord(token, "VALUES"))) {
                Statement statement = SelectStatement.parse(tokens);
                // with holds the text of every token from WITH up to the SELECT, whitespace
                // included, and Statement.toString returns it.
                statement.withClause = with;
                return statement;
            }
            // After WITH, INSERT, REPLACE, UPDATE or DELETE rewinds to WITH and dispatches on the
            // verb. So WITH t AS (...) DELETE FROM x is parsed by DeleteStatement starting at the
            // WITH token.
            if (depth == 0 && (isWord(token, "INSERT") || isWord(token, "REPLACE")
                    || isWord(token, "UPDATE") || isWord(token, "DELETE"))) {
                tokens.position = start;
                return parseStatement(tokens, token);
            }
            with += token.getText();
            tokens.position++;
        }
        // At the end of the input this token is END, because the list holds END at index size.
        throw new ParserException("Unexpected token", tokens.tokens.get(tokens.position));
    }
}
