/*
 * Mutable on/off holder whose only constructor always overwrites the true initializer with the
 * given value.
 */
package app.flag;

public class Toggle {

    public boolean enabled = true;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }
}
