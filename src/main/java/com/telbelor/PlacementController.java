/*
 * Holds one process-wide flag that any code showing or checking placement content can share.
 */
package com.telbelor;

public class PlacementController {
    /**
     * True while placement content is shown over the game.
     */
    public static boolean isPlacementContentOpened = false;
}
