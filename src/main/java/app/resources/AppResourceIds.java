package app.resources;

/**
 * Raw Android resource id shared with other app classes.
 */
public final class AppResourceIds {
    /**
     * A literal constant, so it stays fixed if generated resource ids change.
     */
    public static final int resourceId = 2131428345;
}
