package app.listeners;

/**
 * A list whose entry at a position can be removed by the user (for example by a swipe).
 */
public interface RemovableItem {
    void removeFavorite(int position);
}
