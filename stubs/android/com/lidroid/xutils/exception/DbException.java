// Stands in for xUtils 2.x (com.lidroid.xutils): a failed DbUtils operation (checked, as callers catch it).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
