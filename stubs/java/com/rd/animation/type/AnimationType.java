// Stand-in for PageIndicatorView (com.rd, not served here; AnimationType): how the selected dot moves.
package com.rd.animation.type;

public enum AnimationType {
    /** The selected dot slides from the old place to the new one. */
    SLIDE
}
