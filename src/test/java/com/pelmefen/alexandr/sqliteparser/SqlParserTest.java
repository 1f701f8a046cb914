/*
 * Checks SqlParser through its public results. Text is split into statements only at semicolons
 * outside strings, quoted names and comments. Each statement gets a StatementType, and toString
 * gives back the exact source text, trailing comments and whitespace included. SELECT and ALTER
 * TABLE statements expose their parts. Failures come in two kinds: LexerException for unclosed
 * text, and ParserException carrying the offending token, whose text is "end of input" when the
 * input runs out.
 */
package com.pelmefen.alexandr.sqliteparser;

import com.pelmefen.alexandr.sqliteparser.Statement.StatementType;
import com.pelmefen.alexandr.sqliteparser.exceptions.LexerException;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;
import com.pelmefen.alexandr.sqliteparser.statements.AlterTableStatement;
import com.pelmefen.alexandr.sqliteparser.statements.SelectStatement;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SqlParserTest {

    @Test
    public void splitsStatementsAndGivesTheirTextBack() {
        // Semicolons sit inside a single-quoted string, a double-quoted name, a line comment and a
        // block comment, and none of them may split. The comments and the trailing space after the
        // first real semicolon belong to the first statement.
        String first = "INSERT INTO t VALUES ('a;b', \"x;y\"); -- note; here\n/* a; b */ ";
        String second = "SELECT * FROM `t;1` WHERE a = ';';\n";
        // Has no closing semicolon, so the last statement runs to the end of the input.
        String third = "update t set a = 1";
        List<Statement> statements = new SqlParser().parse(first + second + third);

        assertEquals(3, statements.size());
        assertEquals(first, statements.get(0).toString());
        assertEquals(second, statements.get(1).toString());
        assertEquals(third, statements.get(2).toString());
    }

    @Test
    public void givesEachStatementItsType() {
        // A trigger with BEGIN but no END closes at its first semicolon here, so the text gives 24
        // statements. REPLACE INTO is typed INSERT and a bare VALUES is typed SELECT.
        String sql = "select 1; insert into t values (1); update t set a = 2; delete from t; pragma table_info(t);"
                + "create table u (a); create index i on u (a); create view v as select 1;"
                + "create trigger tr after insert on u begin select 1; drop table u; drop index i; drop view v;"
                + "drop trigger tr; alter table t rename to w; begin; commit; end; rollback; release s; analyze;"
                + "attach 'f' as f; detach f; replace into t values (1); values (1)";
        StatementType[] expected = {StatementType.SELECT, StatementType.INSERT, StatementType.UPDATE,
                StatementType.DELETE, StatementType.PRAGMA, StatementType.CREATE_TABLE, StatementType.CREATE_INDEX,
                StatementType.CREATE_VIEW, StatementType.CREATE_TRIGGER,
                StatementType.DROP_TABLE, StatementType.DROP_INDEX, StatementType.DROP_VIEW,
                StatementType.DROP_TRIGGER, StatementType.ALTER_TABLE, StatementType.BEGIN, StatementType.COMMIT,
                StatementType.END, StatementType.ROLLBACK, StatementType.RELEASE, StatementType.ANALYZE,
                StatementType.ATTACH, StatementType.DETACH, StatementType.INSERT, StatementType.SELECT};
        List<Statement> statements = new SqlParser().parse(sql);

        assertEquals(expected.length, statements.size());
        for (int i = 0; i < expected.length; i++) {
            // The statement's text is the message, so a failure names the statement that got the
            // wrong type.
            assertEquals(statements.get(i).toString(), expected[i], statements.get(i).getType());
        }
    }

    @Test
    public void takesSelectApartAndGivesItBack() {
        String sql = "SELECT DISTINCT a.x, count(*) AS n FROM a LEFT JOIN b ON a.id = b.id JOIN c ON c.id = a.id"
                + " WHERE a.x IN (SELECT x FROM d) AND a.y > 1 GROUP BY a.x HAVING count(*) > 1"
                + " ORDER BY n DESC, a.x LIMIT 10 OFFSET 5;";
        SelectStatement select = (SelectStatement) new SqlParser().parse(sql).get(0);

        assertEquals(sql, select.toString());
        assertEquals(2, select.getColumns().getColumns().size());
        // Clause texts keep their trailing space up to the next clause, as in "a " and "ORDER BY n
        // DESC, a.x ". LIMIT comes out as "LIMIT 10 OFFSET 5", without the ";" that follows it.
        assertEquals("a ", select.getFrom().getExpressions().get(0).toString());
        assertEquals("WHERE a.x IN (SELECT x FROM d) AND a.y > 1 ", select.getWhere().toString());
        assertEquals("ORDER BY n DESC, a.x ", select.getOrderBy().toString());
        assertEquals("LIMIT 10 OFFSET 5", select.getLimit().toString());
        // The cases below set the rule: a single-table select with a plain WHERE is simple, while
        // a compound select, a subquery among the columns or a WITH prefix is not.
        assertFalse(select.isSimpleSelect());
        String compound = "SELECT a FROM t UNION ALL SELECT b FROM u EXCEPT SELECT c FROM v ORDER BY 1;";
        select = (SelectStatement) new SqlParser().parse(compound).get(0);
        assertEquals(compound, select.toString());
        assertFalse(select.isSimpleSelect());
        assertTrue(((SelectStatement) new SqlParser().parse("SELECT * FROM t WHERE a = 1").get(0)).isSimpleSelect());
        assertFalse(((SelectStatement) new SqlParser().parse("SELECT (SELECT 1) FROM t").get(0)).isSimpleSelect());
        assertFalse(((SelectStatement) new SqlParser().parse("WITH w AS (SELECT 1) SELECT * FROM w").get(0))
                .isSimpleSelect());
    }

    @Test
    public void readsAlterTableNames() {
        AlterTableStatement rename = (AlterTableStatement) new SqlParser()
                .parse("ALTER TABLE `old name` RENAME TO \"new\"\"name\";").get(0);
        // Backquoted and double-quoted names are read without their quotes, and a doubled quote
        // inside stands for one: "new""name" gives new"name.
        assertEquals("old name", rename.getTable().name);
        assertEquals("new\"name", rename.getRenameTarget().name);
        assertEquals("ALTER TABLE `old name` RENAME TO \"new\"\"name\";", rename.toString());

        AlterTableStatement add = (AlterTableStatement) new SqlParser()
                .parse("alter table main.t add column c text default 'x'").get(0);
        // The schema prefix main. is not part of the name, and ADD COLUMN has no rename target;
        // toString keeps the source's case and spacing.
        assertEquals("t", add.getTable().name);
        assertFalse(add.hasRenameTarget());
        assertEquals("alter table main.t add column c text default 'x'", add.toString());
        assertEquals("ALTER TABLE t ADD c TEXT;", new SqlParser().parse("ALTER TABLE t ADD c TEXT;").get(0).toString());
    }

    @Test
    public void reportsErrors() {
        // Each text ends inside a string, a quoted name or a block comment, so lexing fails with a
        // message starting "Unclosed".
        for (String sql : new String[]{"SELECT 'abc", "SELECT \"abc", "SELECT /* abc"}) {
            try {
                new SqlParser().parse(sql);
                fail(sql);
            } catch (LexerException expected) {
                assertTrue(expected.getMessage().startsWith("Unclosed"));
            }
        }
        // Each pair holds the input and the token text that the ParserException must carry: a
        // second FROM is reported at u, RENAME without TO at x, and input that stops mid-clause at
        // "end of input".
        String[][] cases = {{"SELECT a FROM t WHERE b = 1 FROM u", "u"}, {"SELEC * FROM t", "SELEC"},
                {"SELECT a FROM t GROUP", "end of input"}, {"CREATE", "end of input"},
                {"ALTER TABLE t RENAME x", "x"}, {"SELECT a FROM t JOIN", "end of input"}};
        for (String[] errorCase : cases) {
            try {
                new SqlParser().parse(errorCase[0]);
                fail(errorCase[0]);
            } catch (ParserException expected) {
                assertEquals(errorCase[1], expected.getToken().toString());
            }
        }
    }
}
