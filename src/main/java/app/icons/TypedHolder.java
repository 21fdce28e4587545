/*
 * Empty abstract generic base class with no members.
 */
package app.icons;

public abstract class TypedHolder<T> {
}
