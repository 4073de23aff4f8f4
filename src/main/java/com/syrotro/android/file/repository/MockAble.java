/*
 * Declares one hook, mock(), which FileRepository delegates to its DAO.
 */
package com.syrotro.android.file.repository;

public interface MockAble {
    void mock();
}
