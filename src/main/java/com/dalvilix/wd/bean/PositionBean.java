/*
 * Holds a fixed ad-view placement: a Gravity bit mask and four margins in pixels. AdWrapper builds
 * it from manifest meta-data.
 */
package com.dalvilix.wd.bean;

/** Where an ad view sits on the screen: its gravity and margins in pixels. */
public class PositionBean {
    /**
     * Combined android.view.Gravity flags, such as BOTTOM | CENTER_HORIZONTAL.
     */
    private final int gravity;
    /**
     * All four margins are already in pixels, converted from dp by the caller.
     */
    private final int topMargin;
    private final int bottomMargin;
    private final int leftMargin;
    private final int rightMargin;

    public PositionBean(int gravity, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        this.gravity = gravity;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    public int getGravity() {
        return gravity;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    @Override
    public String toString() {
        // Meant for logging; the gravity is printed as its decimal int value, not as flag names.
        return "PositionBean{gravity=" + gravity + ", top=" + topMargin + ", bottom=" + bottomMargin
                + ", left=" + leftMargin + ", right=" + rightMargin + '}';
    }
}
