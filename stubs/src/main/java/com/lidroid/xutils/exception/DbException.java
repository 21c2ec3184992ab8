// Small stand-in for the xUtils 2 class DbException, written for this app (called members only):
// the checked error every DbUtils operation throws; it wraps the SQLite or reflection failure.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
