/*
 * Immutable holder whose only state is the int id set at construction.
 */
package common;

/** A shared marker object; id tells the instances apart. */
public final class SharedInstance {
    public final int id;

    public SharedInstance(int id) {
        this.id = id;
    }
}
