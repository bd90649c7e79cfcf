package app.tutorial;

import javafx.geometry.Point2D;

/**
 * One card of the tutorial overlay. The setters carry the names the main window uses and the
 * getters the names the card uses: body = description, anchor = position ((-1,-1) centres the card
 * without a pointer), arrow direction = side (1 above, 3 left, 4 right of the card), step id =
 * alignment of the pointer along that side (10 start, 11 centre, 12 end).
 */
public final class TutorialStep {

    private String title = "";
    private String description = "";
    private Point2D position = new Point2D(-1, -1);
    private int side = 0;
    private int alignment = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setBody(String body) {
        this.description = body;
    }

    public Point2D getPosition() {
        return position;
    }

    public void setAnchor(Point2D anchor) {
        this.position = anchor;
    }

    public int getSide() {
        return side;
    }

    public void setArrowDirection(int side) {
        this.side = side;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setStepId(int alignment) {
        this.alignment = alignment;
    }
}
