package selection

/**
 * A row that can slide aside to show its delete area.
 */
interface SelectableHolder {
    /** Width in pixels of the delete area. */
    val deleteLayoutWidth: Float
}
