/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.SQLException: the error its database calls
 * throw (here, opening a database with another passphrase than it was created with).
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }
}
