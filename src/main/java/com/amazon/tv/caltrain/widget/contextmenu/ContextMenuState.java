package com.amazon.tv.caltrain.widget.contextmenu;

/**
 * Enumeration of the valid states that the ContextMenu can represent
 */
enum ContextMenuState {
    NOT_SHOWN, /* Context Menu is not shown */
    SHOWN, /* Used when a completely loaded menu is shown */
    LOADING, /* Used when showing the loading title while the menu data is loaded */
    /**
     * Set when the LOADING menu receives its items. A second show-after-loading in this state is
     * an error and dismisses the menu.
     */
    SHOWN_AFTER_LOADING
}
