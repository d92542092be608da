// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// DbException: a failed DbUtils operation (SQLite error, unusable entity class, bad query).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
