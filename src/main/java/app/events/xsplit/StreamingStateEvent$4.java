package app.events.xsplit;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Change handler for the state box, writing the parsed code back into its owner.
 */
final class StreamingStateEvent$4 implements EventHandler<ActionEvent> { private StreamingStateEvent owner; StreamingStateEvent$4(StreamingStateEvent owner) { this.owner = owner; }
  
  @Override
  public final void handle(ActionEvent e) {
    // A null or unknown value turns into state 2 through parseState.
    this.owner.setStreamState(StreamingStateEvent.parseState(this.owner.stateCombo.getValue()));
  }
}
