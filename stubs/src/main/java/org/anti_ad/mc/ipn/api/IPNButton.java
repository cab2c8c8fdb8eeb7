// Stand-in for Inventory Profiles Next's IPNButton: the sort and move buttons it adds to container screens.
package org.anti_ad.mc.ipn.api;

public enum IPNButton {
    SORT,
    SORT_COLUMNS,
    SORT_ROWS,
    MOVE_TO_CONTAINER,
    MOVE_TO_PLAYER,
    SORT_PLAYER,
    SORT_COLUMNS_PLAYER,
    SORT_ROWS_PLAYER
}
