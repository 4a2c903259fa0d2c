/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the library ships native code for
 * Android devices only): the platform cursor interface, as the SQLCipher one extends it.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
