/*
 * Turns a SQL string into a TokenStream by calling next repeatedly from the current position. Each
 * call consumes at least one character and returns a token whose text is exactly the span it
 * consumed. Checks run in a fixed order: whitespace, comments, quoted forms, the delimiter,
 * numbers, words, then operators, with a one-character operator as the fallback. The pos field is
 * shared by next, quoted and token, and tokenize resets it to 0 before it starts.
 */
package com.pelmefen.alexandr.sqliteparser;

import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.exceptions.LexerException;
import com.pelmefen.alexandr.sqliteparser.keywords.SqlKeywords;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits SQL text into tokens. Strings, quoted names and comments are single tokens, so a ';'
 * inside them is no delimiter.
 */
public class Lexer {

    /**
     * These are tried before the one-character fallback, so "<=" comes out as one token instead of
     * "<" and "=".
     */
    private static final String[] LONG_OPERATORS = {"||", "<=", ">=", "<>", "!=", "==", "<<", ">>"};

    private final String sql;
    private int pos;

    public Lexer(String sql) {
        this.sql = sql;
    }

    public TokenStream tokenize() {
        List<Token> tokens = new ArrayList<>();
        pos = 0;
        while (pos < sql.length()) {
            tokens.add(next());
        }
        // END is added after the loop, and TokenStream leaves it out of its count by taking one
        // off the list size.
        tokens.add(new Token(TokenType.END, "", ""));
        return new TokenStream(tokens);
    }

    private Token next() {
        int start = pos;
        char c = sql.charAt(pos);
        if (Character.isWhitespace(c)) {
            while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) pos++;
            return token(TokenType.WHITESPACE, start);
        }
        // A line comment stops before its newline, which leaves the newline for a whitespace
        // token. Without a newline the comment runs to the end of the text.
        if (sql.startsWith("--", pos)) {
            int end = sql.indexOf('\n', pos);
            pos = end < 0 ? sql.length() : end;
            return token(TokenType.COMMENT, start);
        }
        if (sql.startsWith("/*", pos)) {
            int end = sql.indexOf("*/", pos + 2);
            if (end < 0) throw new LexerException("Unclosed comment at " + start);
            pos = end + 2;
            return token(TokenType.COMMENT, start);
        }
        switch (c) {
            case '\'':
                return quoted(TokenType.STRING, '\'', "string");
            case '"':
                return quoted(TokenType.QUOTED_NAME, '"', "name");
            case '`':
                return quoted(TokenType.QUOTED_NAME, '`', "name");
            case '[':
                return quoted(TokenType.QUOTED_NAME, ']', "name");
            case ';':
                pos++;
                return token(TokenType.DELIMITER, start);
        }
        // A number starts at a digit, or at a dot followed by a digit. So ".5" is a number, while
        // a lone "." becomes an operator.
        if (Character.isDigit(c) || (c == '.' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1)))) {
            // Takes letters, digits and dots, and a sign only right after an e or E when the text
            // does not begin with "0x". So "1e-5" is one token, while "0x1e-5" ends before the
            // '-'. In "3-1" the '-' follows '3' and ends the number.
            while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '.'
                    || ((sql.charAt(pos) == '+' || sql.charAt(pos) == '-')
                    && Character.toLowerCase(sql.charAt(pos - 1)) == 'e' && !sql.startsWith("0x", start)))) {
                pos++;
            }
            return token(TokenType.NUMBER, start);
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '_'
                    || sql.charAt(pos) == '$')) {
                pos++;
            }
            String word = sql.substring(start, pos);
            // Locale.US keeps the case mapping fixed, so a locale with a different rule for 'i'
            // cannot change a keyword lookup.
            String upper = word.toUpperCase(Locale.US);
            // A keyword keeps its text as typed but carries the upper-case form as its value, and
            // ParserBase.isKeyword compares against that value.
            if (SqlKeywords.tokenTypes.containsKey(upper)) {
                return new Token(TokenType.KEYWORD, word, upper);
            }
            return token(TokenType.NAME, start);
        }
        for (String operator : LONG_OPERATORS) {
            if (sql.startsWith(operator, pos)) {
                pos += operator.length();
                return token(TokenType.OPERATOR, start);
            }
        }
        // Any character that no rule above takes becomes a one-character operator, including '(',
        // ',' and '.'.
        pos++;
        return token(TokenType.OPERATOR, start);
    }

    /**
     * Reads from an opening quote to its closing one; a doubled closing quote stands for itself.
     */
    private Token quoted(TokenType type, char close, String what) {
        int start = pos;
        pos++;
        while (true) {
            int end = sql.indexOf(close, pos);
            // Also thrown when a doubled quote is the last thing in the text, since the search
            // after it finds no closing quote.
            if (end < 0) throw new LexerException("Unclosed " + what + " at " + start);
            pos = end + 1;
            // A doubled closing quote continues the token: in 'it''s' the first quote found is
            // followed by another, so pos skips both and the search goes on. Square brackets have
            // no such escape, so the first ']' always ends the name.
            if (close == ']' || pos >= sql.length() || sql.charAt(pos) != close) break;
            pos++;
        }
        return token(type, start);
    }

    private Token token(TokenType type, int start) {
        // Text and value are the same for every token built here; only keywords get a separate
        // value.
        String text = sql.substring(start, pos);
        return new Token(type, text, text);
    }
}
