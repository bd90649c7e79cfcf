/*
 * Sort order for the nested state menus; sortMenu in IfStateAction applies it at every level.
 */
package app.action.flow;

import java.util.Comparator;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/** Orders submenus before plain items, then by text. */
final class MenuItemComparator implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    MenuItem a2 = (MenuItem)a;
    MenuItem b2 = (MenuItem)b;
    if ((a2 instanceof Menu) && (!(b2 instanceof Menu))) {
      return -1;
    }
    if ((!(a2 instanceof Menu)) && ((b2 instanceof Menu))) {
      return 1;
    }
    // String.compareTo is case-sensitive, so any uppercase text sorts before any lowercase text.
    return a2.getText().compareTo(b2.getText());
  }
}
