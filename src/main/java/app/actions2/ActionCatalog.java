/*
 * Keeps an in-memory list of SceneInfo entries and a parallel list of their names, reached through
 * a single instance created on first use, and offers static helpers around it. The tag helpers
 * build command strings. The post helpers wrap an index or a flag in an event and post it on
 * EventBus2. registerXSplitActions builds one action category and hands it to ActionManager. An
 * auto-enabled flag is read from Pref when the class loads, can only be turned on from here, and
 * turning it on also stores the change through Pref.
 */
package app.actions2;

import app.actions.xsplit.events.FlagChangedEvent;
import app.actions.xsplit.events.FlagSetEvent;
import app.actions.xsplit.events.IndexChangedEvent;
import app.actions.xsplit.events.IndexSelectedEvent;
import app.core.actions.ActionCategory;
import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.core.state.Channels;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionCatalog
{
  /**
   * Created on the first getInstance call; the private constructor stops other code from making
   * more.
   */
  private static ActionCatalog instance = null;
  private ArrayList<SceneInfo> actions = new ArrayList();
  /**
   * Kept in step with actions by add and clear, so entry i here is the name of entry i there.
   */
  private ArrayList<String> actionNames = new ArrayList();
  
  /**
   * The first null check skips locking once the instance exists; the second, inside the lock,
   * stops two threads that both saw null from each creating one.
   */
  public static ActionCatalog getInstance()
  {
    if (instance == null) {
      synchronized (ActionCatalog.class)
      {
        if (instance == null) {
          instance = new ActionCatalog();
        }
      }
    }
    return instance;
  }
  
  // Each tag method prefixes its value with a "TPxxx(TP)" command code
  public static final String tagTp020(String name)
  {
    return "TP020(TP)" + name;
  }
  
  public static final String tagTp040(String name)
  {
    return "TP040(TP)" + name;
  }
  
  public static String tagTp200(String name)
  {
    return "TP200(TP)" + name;
  }
  
  public static String tagTp201(String name)
  {
    return "TP201(TP)" + name;
  }
  
  public static String tagTp300(int value)
  {
    return "TP300(TP)" + value;
  }
  
  public static String tagTp102(int value)
  {
    return "TP102(TP)" + value;
  }
  
  public static String tagTp103(int value)
  {
    return "TP103(TP)" + value;
  }
  
  /**
   * Flags become 1 or 0, so true gives "TP450(TP)1".
   */
  public static String tagTp450(boolean flag)
  {
    return "TP450(TP)" + (flag ? 1 : 0);
  }
  
  public static String tagTp451(boolean flag)
  {
    return "TP451(TP)" + (flag ? 1 : 0);
  }
  
  /**
   * Seeded from Pref when the class initializes, so isAutoEnabled reports the stored setting
   * before any enableAuto call.
   */
  private static AtomicBoolean initialized = new AtomicBoolean(Pref.getInstance().isAutoEnabled());
  
  public static boolean isAutoEnabled() {
    return initialized.get();
  }
  
  /**
   * Writes to Pref only on the change from off to on; later calls find the flag already set and do
   * nothing.
   */
  public static void enableAuto() {
    if (!initialized.get()) {
      initialized.set(true);
      Pref.getInstance().enableAuto();
    }
  }
  
  public final void clear() {
    this.actions.clear();
    this.actionNames.clear();
  }
  
  public final void add(SceneInfo actionInfo) {
    this.actions.add(actionInfo);
    this.actionNames.add(actionInfo.getName());
  }
  
  /**
   * Returns the live list rather than a copy, and changing it directly leaves actionNames
   * unchanged.
   */
  public final ArrayList<SceneInfo> getActions() {
    return this.actions;
  }
  
  /**
   * Scans in insertion order ignoring case, so with duplicate names the earliest added entry wins;
   * no match gives null.
   */
  public final SceneInfo findAction(String actionName)
  {
    if (this.actions != null) {
      for (SceneInfo action : this.actions) {
        if (action.getName().equalsIgnoreCase(actionName)) {
          return action;
        }
      }
    }
    return null;
  }
  
  public final ArrayList<String> getActionNames() {
    return this.actionNames;
  }
  
  public static void postSelectedIndex(int index) {
    EventBus2.getInstance().post(new IndexSelectedEvent(index));
  }
  
  public static void postIndexChanged(int index) {
    EventBus2.getInstance().post(new IndexChangedEvent(index));
  }
  
  public static void postFlagChanged(boolean flag) {
    EventBus2.getInstance().post(new FlagSetEvent(flag));
  }
  
  public static void postFlagSet(boolean flag) {
    EventBus2.getInstance().post(new FlagChangedEvent(flag));
  }
  
  /**
   * Builds a new category on each call and registers it; the actions appear in the order they are
   * added here, which is not the numeric order of the channel constants.
   */
  public static void registerXSplitActions()
  {
    ActionCategory xsplitCategory = new ActionCategory(Messages.getString("ActionCat.xsplit"));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_1));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_2));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_4));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_5));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_3));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_9));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_6));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_8));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_7));
    xsplitCategory.addAction(ActionFactory.create(Channels.XSPLIT_ACTION_10));
    
    ActionManager.getInstance().addCategory(xsplitCategory);
  }
  
  private ActionCatalog() {}
}
