// Stand-in for the QBadgeView library (not served by any registry): only the members this app calls.
package q.rorbin.badgeview;

/**
 * A number badge bound to a target view.
 */
public interface Badge {

    /**
     * Shows the number; 0 hides the badge.
     */
    Badge setBadgeNumber(int badgeNumber);

    /**
     * Moves the badge in from the target's top-end corner, in dp when isDpValue, else in pixels.
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
