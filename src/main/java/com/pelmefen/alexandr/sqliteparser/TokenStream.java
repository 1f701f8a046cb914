/*
 * Mutable cursor shared by the lexer's output and every parser. Parsers read the token at
 * position, advance it themselves and bound their loops by size.
 */
package com.pelmefen.alexandr.sqliteparser;

import java.util.List;

/**
 * The tokens of a text and the parsers' current position in them. size and length both hold the
 * token count; tokens and tokenList are both the list, which holds one END token past the count.
 */
public class TokenStream {
    public int position = 0;
    public int size;
    public int length;
    public List<Token> tokens;
    public List<Token> tokenList;

    public TokenStream(List<Token> tokens) {
        this.tokens = tokens;
        this.tokenList = tokens;
        // With END outside the count, loops over position < size stop before it, while get(size)
        // still returns END for error reports.
        this.size = tokens.size() - 1;
        this.length = size;
    }

    public List<Token> getTokens() {
        return tokens;
    }
}
