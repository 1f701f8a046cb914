/*
 * Builds one static lookup table from upper-case SQL words to integer codes. The static
 * initializer fills it once, when the class is first initialized, and code reads it through the
 * public field. Entries come in three groups: keywords, built-in function names and column type
 * names. Each entry is added with HashMap.put, so a word put twice keeps only its last value. The
 * codes are bare integers and many words share one; every function name gets 33, and so do CAST
 * and ISNULL.
 */
package com.pelmefen.alexandr.sqliteparser.keywords;

import com.pelmefen.alexandr.sqliteparser.ParserBase;

import java.util.HashMap;

/**
 * SqlKeywords contains a dictionary of standard SQL keywords with assigned token type.
 */
public class SqlKeywords extends ParserBase {

    /**
     * Keys are stored exactly as written, all in upper case, and HashMap lookups are
     * case-sensitive. So get("SELECT") returns 3 while get("select") returns null. The map is
     * mutable and the field is not final, so a change made through it is seen by every reader.
     */
    public static HashMap<String, Integer> tokenTypes;

    static {
        // Assigned inside the static block, so the map exists and is filled before any code can
        // read tokenTypes.
        tokenTypes = new HashMap<String, Integer>();

        // KEYWORDS
        tokenTypes.put("ACTION", 1);
        // Codes inside this group differ word by word: ACTION, AFTER and BEGIN get 1 while ADD,
        // ALL and ALTER get 3. The group heading does not fix the code a word receives.
        tokenTypes.put("ADD", 3);
        tokenTypes.put("AFTER", 1);
        tokenTypes.put("ALL", 3);
        tokenTypes.put("ALTER", 3);
        tokenTypes.put("ANALYZE", 3);
        tokenTypes.put("AND", 3);
        tokenTypes.put("AS", 3);
        tokenTypes.put("ASC", 3);
        tokenTypes.put("AUTOINCREMENT", 1);
        tokenTypes.put("BEFORE", 3);
        tokenTypes.put("BEGIN", 1);
        tokenTypes.put("BETWEEN", 3);
        tokenTypes.put("BY", 3);
        tokenTypes.put("CASCADE", 3);
        tokenTypes.put("CASE", 3);
        // CAST sits among the keywords but receives 33, the code every function name below also
        // gets.
        tokenTypes.put("CAST", 33);
        tokenTypes.put("CHECK", 3);
        tokenTypes.put("COLLATE", 3);
        tokenTypes.put("COLUMN", 3);
        tokenTypes.put("COMMIT", 1);
        tokenTypes.put("CONSTRAINT", 3);
        tokenTypes.put("CREATE", 3);
        tokenTypes.put("CROSS", 3);
        // 35 goes to a mixed set of keywords: the three CURRENT_ names, DATABASE, DEFAULT, IF, IN,
        // INSERT, REPLACE, RIGHT and VALUES.
        tokenTypes.put("CURRENT_DATE", 35);
        tokenTypes.put("CURRENT_TIME", 35);
        tokenTypes.put("CURRENT_TIMESTAMP", 35);
        tokenTypes.put("DATABASE", 35);
        tokenTypes.put("DEFAULT", 35);
        tokenTypes.put("DELETE", 3);
        tokenTypes.put("DESC", 3);
        tokenTypes.put("DISTINCT", 3);
        tokenTypes.put("DROP", 3);
        tokenTypes.put("EACH", 3);
        tokenTypes.put("ELSE", 3);
        tokenTypes.put("END", 1);
        tokenTypes.put("ESCAPE", 1);
        tokenTypes.put("EXCEPT", 3);
        tokenTypes.put("EXISTS", 3);
        tokenTypes.put("EXPLAIN", 3);
        tokenTypes.put("FOR", 3);
        tokenTypes.put("FOREIGN", 3);
        tokenTypes.put("FROM", 3);
        tokenTypes.put("FULL", 1);
        tokenTypes.put("GROUP", 3);
        tokenTypes.put("HAVING", 3);
        tokenTypes.put("IF", 35);
        tokenTypes.put("IGNORE", 3);
        tokenTypes.put("IN", 35);
        // INDEX, KEY and UNIQUE are the only words given 19.
        tokenTypes.put("INDEX", 19);
        tokenTypes.put("INNER", 3);
        tokenTypes.put("INSERT", 35);
        tokenTypes.put("INTERSECT", 3);
        tokenTypes.put("INTO", 3);
        tokenTypes.put("IS", 3);
        tokenTypes.put("ISNULL", 33);
        tokenTypes.put("JOIN", 3);
        tokenTypes.put("KEY", 19);
        tokenTypes.put("LEFT", 3);
        tokenTypes.put("LIKE", 3);
        tokenTypes.put("LIMIT", 3);
        tokenTypes.put("MATCH", 3);
        tokenTypes.put("NATURAL", 3);
        tokenTypes.put("NO", 1);
        tokenTypes.put("NOT", 3);
        // This 3 does not last: the type group below puts NULL again with 11, and the later put
        // replaces it. So get("NULL") returns 11.
        tokenTypes.put("NULL", 3);
        tokenTypes.put("OFFSET", 3);
        tokenTypes.put("ON", 3);
        tokenTypes.put("OR", 3);
        tokenTypes.put("ORDER", 3);
        tokenTypes.put("OUTER", 3);
        tokenTypes.put("PRAGMA", 3);
        tokenTypes.put("PRIMARY", 3);
        tokenTypes.put("QUERY", 1);
        tokenTypes.put("REFERENCES", 3);
        tokenTypes.put("REGEXP", 3);
        tokenTypes.put("RELEASE", 3);
        tokenTypes.put("RENAME", 3);
        tokenTypes.put("REPLACE", 35);
        tokenTypes.put("RESTRICT", 3);
        tokenTypes.put("RIGHT", 35);
        tokenTypes.put("ROLLBACK", 1);
        tokenTypes.put("ROW", 1);
        tokenTypes.put("SAVEPOINT", 1);
        tokenTypes.put("SELECT", 3);
        // SET is the only keyword given 11, the code the data type names below also get.
        tokenTypes.put("SET", 11);
        tokenTypes.put("TABLE", 3);
        tokenTypes.put("TEMP", 1);
        tokenTypes.put("TEMPORARY", 1);
        tokenTypes.put("THEN", 3);
        tokenTypes.put("TO", 3);
        tokenTypes.put("TRANSACTION", 1);
        tokenTypes.put("TRIGGER", 3);
        tokenTypes.put("UNION", 3);
        tokenTypes.put("UNIQUE", 19);
        tokenTypes.put("UPDATE", 3);
        tokenTypes.put("USING", 3);
        tokenTypes.put("VALUES", 35);
        tokenTypes.put("VIEW", 1);
        tokenTypes.put("VIRTUAL", 1);
        tokenTypes.put("WHEN", 3);
        tokenTypes.put("WHERE", 3);
        tokenTypes.put("WITH", 3);

        // FUNCTIONS
        tokenTypes.put("ABS", 33);
        tokenTypes.put("AVG", 33);
        tokenTypes.put("CHANGES", 33);
        tokenTypes.put("CHAR", 33);
        tokenTypes.put("COALESCE", 33);
        tokenTypes.put("COUNT", 33);
        tokenTypes.put("DATE", 33);
        tokenTypes.put("DATETIME", 33);
        tokenTypes.put("GLOB", 33);
        // Names with an underscore, such as GROUP_CONCAT, are single keys and match only when
        // looked up whole.
        tokenTypes.put("GROUP_CONCAT", 33);
        tokenTypes.put("IFNULL", 33);
        tokenTypes.put("INSTR", 33);
        tokenTypes.put("JULIANDAY", 33);
        tokenTypes.put("HEX", 33);
        tokenTypes.put("LAST_INSERT_ROWID", 33);
        tokenTypes.put("LENGTH", 33);
        tokenTypes.put("LIKELIHOOD", 33);
        tokenTypes.put("LIKELY", 33);
        tokenTypes.put("LOAD_EXTENSION", 33);
        tokenTypes.put("LOWER", 33);
        tokenTypes.put("LTRIM", 33);
        tokenTypes.put("MAX", 33);
        tokenTypes.put("MIN", 33);
        tokenTypes.put("NULLIF", 33);
        tokenTypes.put("PRINTF", 33);
        tokenTypes.put("QUOTE", 33);
        tokenTypes.put("RANDOM", 33);
        tokenTypes.put("RANDOMBLOB", 33);
        tokenTypes.put("ROUND", 33);
        tokenTypes.put("RTRIM", 33);
        tokenTypes.put("SOUNDEX", 33);
        tokenTypes.put("SQLITE_COMPILEOPTION_GET", 33);
        tokenTypes.put("SQLITE_COMPILEOPTION_USED", 33);
        tokenTypes.put("SQLITE_SOURCE_ID", 33);
        tokenTypes.put("SQLITE_VERSION", 33);
        tokenTypes.put("STRFTIME", 33);
        tokenTypes.put("SUBSTR", 33);
        tokenTypes.put("SUM", 33);
        tokenTypes.put("TIME", 33);
        tokenTypes.put("TOTAL_CHANGES", 33);
        tokenTypes.put("TOTAL", 33);
        tokenTypes.put("TRIM", 33);
        tokenTypes.put("TYPEOF", 33);
        tokenTypes.put("UNLIKELY", 33);
        // The second put of UNLIKELY with the same 33 leaves one UNLIKELY entry and an unchanged
        // value.
        tokenTypes.put("UNLIKELY", 33);
        tokenTypes.put("UNICODE", 33);
        tokenTypes.put("UPPER", 33);
        tokenTypes.put("ZEROBLOB", 33);

        // DATA TYPES
        tokenTypes.put("NULL", 11);
        // Only these five type names are present; get on any other type word returns null rather
        // than a code.
        tokenTypes.put("INTEGER", 11);
        tokenTypes.put("REAL", 11);
        tokenTypes.put("TEXT", 11);
        tokenTypes.put("BLOB", 11);
    }
}
