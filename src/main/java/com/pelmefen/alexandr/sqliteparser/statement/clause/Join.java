/*
 * Reads a run of JOIN clauses from a shared TokenStream into a list. parse is a state machine:
 * state 0 gathers join keywords, state 1 parses the joined table, state 2 checks for ON, and state
 * 3 parses the ON conditions through Condition. Each finished Join is added to the list and a
 * fresh one started. Whitespace and comments go into prefix before the table and into onClause
 * after it, which lets toString reproduce the text.
 */
package com.pelmefen.alexandr.sqliteparser.statement.clause;

import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.Token.TokenType;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.Condition;
import com.pelmefen.alexandr.sqliteparser.expression.Expression;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of Join Structure
 */
public class Join {
    /**
     * natural and joinType record the keywords, but toString does not read them because the
     * keyword text is already in prefix.
     */
    private boolean natural = false;
    private String prefix = "";
    private JoinType joinType;
    private Expression table;
    private String onClause = "";
    private List<Condition> conditions;

    /**
     * Enum description of join types
     */
    enum JoinType {
        LEFT,
        LEFT_OUTER,
        INNER,
        CROSS
    }

    /**
     * Private constructor
     */
    private Join() {
    }

    /**
     * Parse the Join structure
     */
    public static List<Join> parse(TokenStream tokens) {
        List<Join> joins = new ArrayList<Join>();

        Join join = new Join();

        // State 0:
        //NATURAL, LEFT, INNER, CROSS, JOIN
        int state = 0;
        // For "LEFT OUTER JOIN t ON a = b" the prefix becomes "LEFT OUTER JOIN ", joinType
        // LEFT_OUTER and table t; the blank after t lands in onClause because state is then 2,
        // giving " ON " before the conditions.
        while (tokens.position < tokens.length) {
            Token token = tokens.tokenList.get(tokens.position);

            if (token.getType() == TokenType.DELIMITER) break;
            else if (token.getType() != TokenType.WHITESPACE && token.getType() != TokenType.COMMENT) {
                if (state == 0) {
                    if (token.getType() == TokenType.KEYWORD) {
                        if (token.getValue().toString().equals("NATURAL")) {
                            join.natural = true;
                        }
                        else if (token.getValue().toString().equals("LEFT")) {
                            join.joinType = JoinType.LEFT;
                        }
                        else if (token.getValue().toString().equals("OUTER") && join.joinType == JoinType.LEFT) {
                            join.joinType = JoinType.LEFT_OUTER;
                        }
                        else if (token.getValue().toString().equals("INNER")) {
                            join.joinType = JoinType.INNER;
                        }
                        else if (token.getValue().toString().equals("CROSS")) {
                            join.joinType = JoinType.CROSS;
                        }
                        else if (token.getValue().toString().equals("JOIN")) {
                            state = 1;
                        }
                        else break;
                        // Reached only for recognised keywords, since the break above skips it, so
                        // an unknown keyword does not enter prefix.
                        join.prefix += token.getText();
                    }
                    else break;
                }
                else if (state == 1) {
                    // Any non-blank token after JOIN starts the table expression; the loop's
                    // position++ then runs after Expression.parse returns.
                    join.table = Expression.parse(tokens, true);
                    state = 2;
                }
                else if (state == 2) {
                    if (token.getType() == TokenType.KEYWORD && token.getValue().toString().equals("ON")) {
                        join.onClause += token.getText();
                        state = 3;
                    }
                    else {
                        joins.add(join);
                        join = new Join();
                        // Together with the position++ at the bottom of the loop, this makes the
                        // same token be read again in state 0 as the start of the next join.
                        tokens.position--;// rewind since it doesnt belong to the current item
                        state = 0;
                    }
                }
                else if (state == 3) {
                    join.conditions = Condition.parse(tokens);
                    joins.add(join);
                    join = new Join();
                    state = 0;
                }
            }
            else if (state < 2) {
                join.prefix += token.getText();
            }
            else {
                join.onClause += token.getText();
            }
            tokens.position++;
        }

        // Ending in state 1, JOIN with no table, is an error; states 0 and 2 are accepted ends.
        if (state != 0 && state != 2) {
            throw new ParserException("Unexpected token.", tokens.tokenList.get(tokens.position));
        }
        // A join still pending at the end is kept only if its table was parsed, so trailing
        // keywords without JOIN add nothing.
        if (join.table != null) {
            joins.add(join);
        }
        // Steps back one, leaving position just before the token that ended the loop, even when no
        // join was found at all.
        tokens.position--;// rewind since it doesnt belong to the current item

        return joins;
    }


    @Override
    public String toString() {
        String s = prefix + table.toString();
        if (onClause != null && !onClause.isEmpty()) {
            s = s + onClause;
            for (Condition condition : conditions) {
                s = s + condition;
            }
        }
        return s;
    }
}
