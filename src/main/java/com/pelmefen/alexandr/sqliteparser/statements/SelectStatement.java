/*
 * Parses a SELECT or VALUES query, including compound queries, into clause objects and renders
 * them back to text. parse walks the tokens keeping a counter pos that records the last clause
 * read and decides which keyword may come next, handing each clause keyword to its clause parser.
 * On UNION, INTERSECT or EXCEPT the clauses gathered so far become one operand: the first becomes
 * the returned head, later ones go into the head's unions list, and each operator's text goes into
 * its operators list. toString concatenates the clauses, the delimiter tail, then each operator
 * followed by its operand.
 */
package com.pelmefen.alexandr.sqliteparser.statements;

import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Token;
import com.pelmefen.alexandr.sqliteparser.TokenStream;
import com.pelmefen.alexandr.sqliteparser.expression.Expression;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;
import com.pelmefen.alexandr.sqliteparser.statement.clause.From;
import com.pelmefen.alexandr.sqliteparser.statement.clause.GroupBy;
import com.pelmefen.alexandr.sqliteparser.statement.clause.Having;
import com.pelmefen.alexandr.sqliteparser.statement.clause.Join;
import com.pelmefen.alexandr.sqliteparser.statement.clause.Limit;
import com.pelmefen.alexandr.sqliteparser.statement.clause.OrderBy;
import com.pelmefen.alexandr.sqliteparser.statement.clause.Select;
import com.pelmefen.alexandr.sqliteparser.statement.clause.Values;
import com.pelmefen.alexandr.sqliteparser.statement.clause.Where;

import java.util.ArrayList;
import java.util.List;

import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.COMMENT;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.DELIMITER;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.KEYWORD;
import static com.pelmefen.alexandr.sqliteparser.Token.TokenType.WHITESPACE;

/**
 * Select statement, format: <br>
 * {@code
 * SELECT result-column [, result-column]* | VALUES values
 * [FROM from-clause]
 * [join-clause]*
 * [WHERE expr]
 * [GROUP BY expr-list]
 * [HAVING expr]
 * [ORDER BY order-column]
 * [LIMIT limit]
 * [compound-operator select]*}
 * <p>
 * {@code
 * join-operator: JOIN | LEFT JOIN | NATURAL | LEFT | INNER | CROSS
 * compound-operator: UNION | INTERSECT | EXCEPT [ALL]
 * }
 */
public class SelectStatement extends Statement {
    /**
     * Null when the query uses the VALUES form; toString then prints values instead.
     */
    private Select columns;
    private Values values;
    private From from;
    private List<Join> joins;
    private Where where;
    private GroupBy groupBy;
    private Having having;
    private OrderBy orderBy;
    private Limit limit;
    /**
     * Text returned by readDelimiter; in a compound query only the last operand holds it, earlier
     * ones get null.
     */
    private String tail;
    /**
     * Parallel to operators: operators.get(i) is printed before unions.get(i), and parse adds one
     * of each per compound operator, so on the head both lists have equal length once parse
     * returns.
     */
    private List<SelectStatement> unions = new ArrayList<>();
    private List<String> operators = new ArrayList<>();


    private SelectStatement() {
        type = StatementType.SELECT;
    }

    /**
     * Example: SELECT a FROM t WHERE x UNION SELECT b moves pos from 0 to 1, 2, then 4; UNION at
     * pos 4 turns the gathered clauses into head and records the operator text; pos resets to 0,
     * the second SELECT sets it to 1, and at end of stream that operand becomes head's first
     * union.
     */
    public static SelectStatement parse(TokenStream tokenStream) {
        SelectStatement head = null;

        Select columns = null;
        Values values = null;
        From from = null;
        List<Join> joins = null;
        Where where = null;
        GroupBy groupBy = null;
        Having having = null;
        OrderBy orderBy = null;
        Limit limit = null;
        String tail = null;

        // Clause progress: 0 none, 1 after SELECT, 2 FROM, 3 joins, 4 WHERE, 5 GROUP BY, 6 HAVING
        // or VALUES, 8 LIMIT; each branch compares against it to reject clauses out of order.
        int pos = 0;
        while (tokenStream.position < tokenStream.size) {
            Token token = tokenStream.getTokens().get(tokenStream.position);

            if (token.getType() == DELIMITER) {
                //read delimiter
                tail = readDelimiter(tokenStream);
                break;
            } else if (token.getType() == KEYWORD) {
                String str = token.getValue().toString();
                if (Token.TokenType.KEYWORD == token.getType() &&
                        (str.equals("UNION") || str.equals("INTERSECT") || str.equals("EXCEPT"))) {
                    // A compound operator needs a preceding SELECT or VALUES (pos above 0) and may
                    // not follow LIMIT, which sets pos to 8.
                    if (pos == 0 || pos >= 7) {
                        throw new ParserException("Unexpected token.", token);
                    }

                    // The first operand becomes the returned head, which owns the operators and
                    // unions lists for the whole chain.
                    if (head == null) {
                        head = new SelectStatement();
                        head.setColumns(columns);
                        head.values = values;
                        head.from = from;
                        head.joins = joins;
                        head.where = where;
                        head.groupBy = groupBy;
                        head.having = having;
                        head.setOrderBy(orderBy);
                        head.limit = limit;
                        head.tail = null;

                        // readCompoundOperator leaves position on the first token it did not take;
                        // stepping back one cancels the increment at the end of the loop, so that
                        // token is examined next.
                        head.operators.add(readCompoundOperator(tokenStream));
                        tokenStream.position--;
                    } else {
                        // The operand just finished (B in A UNION B INTERSECT C) goes into
                        // head.unions while the operator after it is appended, so operators.get(i)
                        // still precedes unions.get(i).
                        SelectStatement newSelect = new SelectStatement();
                        newSelect.setColumns(columns);
                        newSelect.values = values;
                        newSelect.from = from;
                        newSelect.joins = joins;
                        newSelect.where = where;
                        newSelect.groupBy = groupBy;
                        newSelect.having = having;
                        newSelect.setOrderBy(orderBy);
                        newSelect.limit = limit;
                        newSelect.tail = null;

                        head.operators.add(readCompoundOperator(tokenStream));
                        tokenStream.position--;

                        head.unions.add(newSelect);
                    }

                    // Clause variables are cleared and pos returns to 0, so the next SELECT or
                    // VALUES keyword is accepted.
                    columns = null;
                    from = null;
                    joins = null;
                    where = null;
                    groupBy = null;
                    having = null;
                    orderBy = null;
                    limit = null;
                    pos = 0;
                    //end of select
                } else if ((str.equals("SELECT") || str.equals("VALUES")) && pos < 1) {
                    // SELECT leads to the FROM stage; VALUES jumps to 6, which stops FROM, WHERE,
                    // GROUP BY and HAVING from matching while ORDER BY, LIMIT and compound
                    // operators stay allowed.
                    if (str.equals("SELECT")) {
                        columns = Select.parse(tokenStream);
                        pos = 1;
                    } else {
                        values = Values.parse(tokenStream);
                        // Steps back so the token where Values.parse stopped is read again after
                        // the loop increment, as with readCompoundOperator.
                        tokenStream.position--;
                        pos = 6;
                    }
                } else if (str.equals("FROM") && pos == 1) {
                    from = From.parse(tokenStream);
                    // Here and in the later branches pos advances only when a clause object comes
                    // back; on null the stage stays the same.
                    if (from != null)
                        pos = 2;
                } else if (pos == 2 && (str.equals("JOIN") ||
                        str.equals("LEFT JOIN") ||
                        str.equals("NATURAL") ||
                        str.equals("LEFT") ||
                        str.equals("INNER") ||
                        str.equals("CROSS"))) {
                    // Reachable only straight after FROM (pos 2); a single call fills the whole
                    // joins list.
                    joins = Join.parse(tokenStream);
                    if (joins != null)
                        pos = 3;
                } else if (pos < 4 && str.equals("WHERE")) {
                    where = Where.parse(tokenStream);
                    if (where != null)
                        pos = 4;
                } else if (pos < 5 && (str.equals("GROUP") || str.equals("GROUP BY"))) {
                    groupBy = GroupBy.parse(tokenStream);
                    if (groupBy != null)
                        pos = 5;
                } else if ((pos == 5) && (str.equals("HAVING"))) {
                    having = Having.parse(tokenStream);
                    if (having != null)
                        pos = 6;
                } else if (pos < 7 && (str.equals("ORDER") || str.equals("ORDER BY"))) {
                    // ORDER BY leaves pos unchanged, so LIMIT and compound operators are still
                    // accepted after it.
                    orderBy = OrderBy.parse(tokenStream);
                } else if (pos < 8) {
                    limit = Limit.parse(tokenStream);
                    if (limit != null)
                        pos = 8;
                } else {
                    throw new ParserException("Unexpected token", token);
                }

            } else if (token.getType() != WHITESPACE && token.getType() != COMMENT) {
                // Whitespace and comments between clauses are skipped; any other non-keyword token
                // is rejected.
                throw new ParserException("Unexpected token.", token);
            }

            tokenStream.position++;
        }

        // The pending clauses form the final operand and receive the delimiter tail: with no
        // compound operator it is the head itself, otherwise it is appended as the last union to
        // pair with the last operator.
        if (head == null) {
            head = new SelectStatement();
            head.setColumns(columns);
            head.values = values;
            head.from = from;
            head.joins = joins;
            head.where = where;
            head.groupBy = groupBy;
            head.having = having;
            head.setOrderBy(orderBy);
            head.limit = limit;
            head.tail = tail;
        } else {
            SelectStatement newSelect = new SelectStatement();
            newSelect.setColumns(columns);
            newSelect.values = values;
            newSelect.from = from;
            newSelect.joins = joins;
            newSelect.where = where;
            newSelect.groupBy = groupBy;
            newSelect.having = having;
            newSelect.setOrderBy(orderBy);
            newSelect.limit = limit;
            newSelect.tail = tail;

            head.unions.add(newSelect);
        }

        return head;
    }

    public Select getColumns() {
        return columns;
    }

    public void setColumns(Select columns) {
        this.columns = columns;
    }

    /**
     * True only for a SELECT with no WITH clause, a FROM of at most one expression, no subqueries
     * in the columns or FROM, no joins, no GROUP BY and no compound operator; WHERE, HAVING, ORDER
     * BY and LIMIT do not change the result, and the VALUES form (columns null) or a missing FROM
     * gives false.
     */
    public boolean isSimpleSelect() {
        if (withClause != null)
            return false;

        if (columns != null) {
            for (Expression element : columns.getColumns()) {
                //we need to check subqueries in select operator
                if ((element.subqueries != null && !element.subqueries.isEmpty())
                        || (element.selects != null && !element.selects.isEmpty()))
                    return false;
            }

            if (from != null) {
                for (Expression element : from.getExpressions()) {
                    if ((element.subqueries != null && !element.subqueries.isEmpty())
                            || (element.selects != null && !element.selects.isEmpty()))
                        return false;
                }

                return from != null
                        && from.getExpressions() != null
                        && from.getExpressions().size() <= 1
                        && (joins == null || joins.size() == 0)
                        && groupBy == null
                        && (operators == null || operators.size() <= 0);
            }
        }
        return false;
    }


    public void setOrderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Takes the current keyword, then any run of whitespace, comments and ALL keywords, so UNION
     * ALL comes back as one string with its spacing; it returns with position on the first token
     * it did not take, or at size at the end of the stream.
     */
    private static String readCompoundOperator(TokenStream tokenStream) {
        String operator = "";

        //read first keyword
        operator += tokenStream.getTokens().get(tokenStream.position).getText();
        tokenStream.position++;

        while (tokenStream.position < tokenStream.size) {
            Token token = tokenStream.getTokens().get(tokenStream.position);
            if (token.getType() == WHITESPACE || token.getType() == COMMENT) {
                operator += token.getText();
            } else if (token.getType() == KEYWORD && "ALL".equals(token.getValue())) {
                operator += token.getText();
            } else {
                break;
            }

            tokenStream.position++;
        }
        return operator;
    }

    public From getFrom() {
        return from;
    }

    public Where getWhere() {
        return where;
    }

    public OrderBy getOrderBy() {
        return orderBy;
    }

    public Limit getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        // Starts from the text of Statement's own toString, then appends the clauses in grammar
        // order.
        String sql = super.toString();
        if (columns != null)
            sql += columns.toString();
        else
            sql += values.toString();
        if (from != null)
            sql += from.toString();
        if (joins != null) {
            for (Join join : joins)
                sql += join.toString();
        }
        if (where != null)
            sql += where.toString();
        if (groupBy != null)
            sql += groupBy.toString();
        if (having != null)
            sql += having.toString();
        if (orderBy != null)
            sql += orderBy.toString();
        if (limit != null)
            sql += limit.toString();
        // Only the last operand carries tail, so in a compound query the delimiter ends up after
        // the last union.
        if (tail != null)
            sql += tail;

        // Each operator's text is followed by the full rendering of its operand, indexing unions
        // by the same i.
        for (int i = 0; i < operators.size(); i++) {
            sql += operators.get(i);
            sql += unions.get(i).toString();
        }

        return sql;
    }

}
