/*
 * Unchecked exception naming a rejected statement type. Its message is formatted once from a
 * string resource at construction, so the application instance must already exist.
 */
package com.pelmefen.alexandr.sqlitemanager;

import com.pelmefen.alexandr.sqliteparser.Statement;

public class StatementNotSupportException extends RuntimeException {

	private String message;

	public StatementNotSupportException(Statement.StatementType type) {
		message = SQLiteManagerApplication.getInstance().getAppResources()
				.getString(R.string.exception_not_support_statement, type.toString());
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getLocalizedMessage() {
		return message;
	}

}
