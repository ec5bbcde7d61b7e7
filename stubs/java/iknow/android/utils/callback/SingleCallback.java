/*
 * Stand-in for the callback interface of a utility library that no registry here serves:
 * the app only names the type.
 */
package iknow.android.utils.callback;

public interface SingleCallback<T, V> {
}
