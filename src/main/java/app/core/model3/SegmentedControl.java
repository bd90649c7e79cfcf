package app.core.model3;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * A row of equally wide buttons of which one is shown as selected. A click reports the segment to
 * the listener; the listener decides whether to select it (setSelectedIndex).
 */
public final class SegmentedControl extends HBox {

    private static final String STYLE_SELECTED = "-fx-background-color: #708090;-fx-text-fill: #ffffff;";
    private static final String STYLE_NORMAL = "-fx-background-color: #333333;-fx-text-fill: #ffffff;";

    private final ArrayList<Button> buttons = new ArrayList<>();

    /**
     * @param spacing  gap between the segments in pixels
     * @param selected index shown as selected at first
     * @param labels   one segment per label, in order
     * @param width    width of the whole row
     */
    public SegmentedControl(int spacing, int selected, List<String> labels, int width, IntButtonListener listener) {
        super(spacing);
        double w = labels.isEmpty() ? width : (width - spacing * (labels.size() - 1)) / (double) labels.size();
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            final Button b = new Button(labels.get(i));
            b.setPrefWidth(w);
            b.setMinWidth(w);
            b.setMaxWidth(w);
            b.setOnAction(e -> {
                if (listener != null) {
                    listener.onNewInt(index, b);
                }
            });
            buttons.add(b);
            getChildren().add(b);
        }
        setSelectedIndex(selected);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setStyle(i == index ? STYLE_SELECTED : STYLE_NORMAL);
        }
    }
}
