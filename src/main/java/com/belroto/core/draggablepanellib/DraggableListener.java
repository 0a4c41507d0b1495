package com.belroto.core.draggablepanellib;

/**
 * What a DraggableView tells its owner.
 */
public interface DraggableListener {

    /** The top view came to rest at full size (also after a release or tap that left it there). */
    void onMaximized();

    /** The top view came to rest small in the corner (also after a release or tap that left it there). */
    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();

    /** Each event of a touch on the top view, before the panel acts on it. */
    void onTouchListener();

    /** A tap on the full-size top view is about to minimize the panel. */
    void clickedToMinimize();

    /** A tap on the small top view is about to maximize the panel. */
    void clickedToMaximize();

    /** The top view starts sliding to a resting place by itself. */
    void smoothSlide();
}
