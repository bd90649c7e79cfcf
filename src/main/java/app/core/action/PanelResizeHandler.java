/*
 * Lets the user drag the right edge of an ActionCategoryPanel to resize it. A move near the edge
 * picks the resize cursor, a later drag changes the width, and the release stores that width in
 * Pref.
 */
package app.core.action;

import app.core.utilities.Pref;
import app.events2.WindowUtil;

import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;

final class PanelResizeHandler implements EventHandler<MouseEvent>
{
    private Cursor cursor = Cursor.DEFAULT;
    private double startWidth = 0;
    private double lastScreenX = 0;
    private double deltaX = 0;

    private ActionCategoryPanel panel;

    public PanelResizeHandler(ActionCategoryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void handle(MouseEvent mouseEvent)
    {
        final EventType<? extends MouseEvent> eventType = mouseEvent.getEventType();
        // Pointer x measured from the panel's left edge; anything within 4 pixels of the width
        // counts as the edge.
        final double mouseX = mouseEvent.getSceneX() - panel.localToScene(panel.getBoundsInLocal()).getMinX();
        final double nodeWidth = panel.getWidth();

        // Screen-x change since the previous event of any kind handled here.
        deltaX = -(lastScreenX - mouseEvent.getScreenX());
        lastScreenX = mouseEvent.getScreenX();

        if(MouseEvent.MOUSE_MOVED.equals(eventType))
        {
            if(mouseX > nodeWidth - 4)
            {
                cursor = Cursor.E_RESIZE;
            }
            else
            {
                cursor = Cursor.DEFAULT;
            }

            panel.setCursor(cursor);
        }
        else if(MouseEvent.MOUSE_EXITED.equals(eventType) || MouseEvent.MOUSE_EXITED_TARGET.equals(eventType))
        {
            panel.setCursor(Cursor.DEFAULT);
        }

        else if(MouseEvent.MOUSE_PRESSED.equals(eventType))
        {
            startWidth = panel.getWidth();
        }
        else if(MouseEvent.MOUSE_DRAGGED.equals(eventType))
        {
            // Drags resize only if the last move left the E_RESIZE cursor set. For example, a
            // 300-wide panel dragged 20 pixels right becomes 320. Widths go through clamp with
            // limits 250 and 600, and min, max and pref are all set so the layout cannot override
            // the width.
            if(!Cursor.DEFAULT.equals(cursor))
            {
                if(cursor.equals(Cursor.E_RESIZE))
                {
                    startWidth += deltaX;
                    startWidth = WindowUtil.clamp(250.0, startWidth, 600.0);

                    panel.setMaxWidth(startWidth);
                    panel.setMinWidth(startWidth);
                    panel.setPrefWidth(startWidth);

                }
            }
        }
        else if(MouseEvent.MOUSE_RELEASED.equals(eventType))
        {
            // Saves the width from the press or the last drag, even when no resize happened.
            Pref.getInstance().setPanelWidth(panel.ready, (int) startWidth);
        }
    }
}
