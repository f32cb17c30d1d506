package torberia.storierak.settings;

/**
 * Enum that contains all the directions that could be used
 * as transition animation directions
 */
public enum SlideDirection {
    /**
     * Only these two horizontal directions exist; vertical slides are not represented.
     */
    RIGHT, LEFT;
}
