/*
 * Stacks HUD cards vertically: resolveY moves a new card's centre upward past any already placed
 * card whose box overlaps it, and rescans until no overlap remains.
 */
package never.metki.metki.client.render;

import java.util.List;

public final class PingCardPlacement {

    private static final int CARD_GAP = 2;

    private PingCardPlacement() {}

    public record CardBounds(int centerX, int centerY, int width, int height) {}

    public static int resolveY(int centerX, int desiredY, int width, int height, List<CardBounds> placedCards) {
        int targetY = desiredY;
        boolean collided;
        do {
            collided = false;
            for (CardBounds other : placedCards) {
                int minXDistance = (other.width + width) / 2;
                int minYDistance = (other.height + height) / 2;
                if (Math.abs(other.centerX - centerX) < minXDistance
                        && Math.abs(other.centerY - targetY) < minYDistance) {
                    // Moves the card just above the other one with a 2 px gap; e.g. other card at
                    // y 100 with height 20 and a new card of height 10 gives 100 - 15 - 2 = 83.
                    // Scanning then restarts, because the new spot may hit a card that was already
                    // checked.
                    targetY = other.centerY - minYDistance - CARD_GAP;
                    collided = true;
                    break;
                }
            }
        } while (collided);
        return targetY;
    }
}
