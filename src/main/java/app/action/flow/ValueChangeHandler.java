/*
 * Copies the combo selection into the owning IfStateAction: the on/off flag, the expected value,
 * and a recomputed value type.
 */
package app.action.flow;

import app.core.model3.OptionItem;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ValueChangeHandler implements EventHandler<ActionEvent> {
  
  private IfStateAction owner;

  ValueChangeHandler(IfStateAction owner) {
    this.owner = owner;
  }

  @Override
  public final void handle(ActionEvent event) {
    // When there is no combo or no selection, trueFalse becomes false and stringValue keeps its
    // old value.
    if ((this.owner.valueComboBox == null) || (this.owner.valueComboBox.getValue() == null)) {
      this.owner.setTrueFalse(false);
    } else {
      // Only the exact, case-sensitive "On" sets true.
      this.owner.setTrueFalse(
        this.owner.valueComboBox.getValue().equals("On"));
      Object object = this.owner.valueComboBox.getValue();
      if ((object instanceof String)) {
        this.owner.setStringValue((String)
          object);
      } else if ((object instanceof OptionItem)) {
        // An OptionItem is stored as its decimal id, which resolveValue later parses back to the
        // text.
        this.owner.setStringValue(
          new StringBuilder().append(((
            OptionItem)object).getItemId()).toString());
      }
      
    }
    // Runs on every selection, whichever branch was taken above.
    this.owner.setValueType(
      IfStateAction.valueTypeOf(this.owner.getStateName()));
  }
}
