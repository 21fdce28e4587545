/*
 * Base of the function objects in this package: it records the number of arguments they take.
 */
package app.icons;

public abstract class FunctionBase {
    public final int arity;

    public FunctionBase(int arity) {
        this.arity = arity;
    }
}
