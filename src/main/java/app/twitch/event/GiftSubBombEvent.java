/*
 * Defines an event action that matches gift sub bombs by tier and by an inclusive count range,
 * kept in the properties kT, kS and kE. The constructor seeds tier 1000 and the range 1 to 5.
 * buildPane's combo box and two sliders write new values into those same properties. matches and
 * getLabel read the properties afresh on each call, so edits apply at once. calculate hands an
 * incoming Option to matches only when it is GiftSubBombData, returning 1 on a match and 2
 * otherwise; execute does nothing.
 */
package app.twitch.event;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.frames.Messages;
import app.integrations.twitch.data.GiftSubBombData;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class GiftSubBombEvent extends BaseAction
{
  public static String eventKey = "TWITCH_ON_GIFT_SUB_BOMB_EVENT";
  
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  
  static
  {
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(3));
  }
  
  public GiftSubBombEvent()
  {
    putAttribute("kActionType", eventKey);
    putAttribute("kName", "Twitch On Gift Sub Bomb");
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_twitch_on_gift_sub_bomb"));
    putAttribute("kCI", Integer.valueOf(11));
    putAttribute("kColorIndex", Integer.valueOf(0));
    putAttribute("kIsEvent", Boolean.valueOf(true));
    putAttribute("kIsEdit", Boolean.valueOf(false));
    putAttribute("kIsOnHoldReady", Boolean.valueOf(false));
    putAttribute("link_ref", "twitch-when-gift-sub-bomb");
    // Tier 1000 with a count from 1 to 5 is the starting rule. matches and getLabel read these
    // three keys back and unbox each as an Integer.
    putProperty("kT", Integer.valueOf(1000));
    putProperty("kS", Integer.valueOf(1));
    putProperty("kE", Integer.valueOf(5));
  }
  
  /**
   * Checks the tier first, then both inclusive bounds. Example with tier 99 and range 1 to 5: a
   * bomb of tier 2000 and count 5 passes, count 6 fails the max test, and count 0 fails the min
   * test. When the minimum is above the maximum, every count fails one of the two tests.
   */
  public final boolean matches(GiftSubBombData data)
  {
    int tier = ((Integer)getProperty("kT")).intValue();
    int min = ((Integer)getProperty("kS")).intValue();
    int max = ((Integer)getProperty("kE")).intValue();
    
    // tier 99 matches any tier
    if ((data.getTier() != tier) && (tier != 99)) {
      return false;
    }
    if (data.getCount() < min) {
      return false;
    }
    if (data.getCount() > max) {
      return false;
    }
    return true;
  }

@Override
public final String getLabel()
  {
    int tier = ((Integer)getProperty("kT")).intValue();
    int min = ((Integer)getProperty("kS")).intValue();
    int max = ((Integer)getProperty("kE")).intValue();
    
    // With the defaults this builds the localized prefix followed by " of tier ( 1000 ) between
    // (including) 1 and (including) 5". Tier 99 shows as the plain number 99.
    StringBuilder sb = new StringBuilder();
    sb.append(Messages.getString("Twitch.event_label_on_gift_sub_bomb"));
    sb.append(" of tier ( ").append(tier).append(" ) ");
    sb.append("between (including) ");
    sb.append(min).append(" and (including) ").append(max);
    
    return sb.toString();
  }

@Override
public final String getNameOrEmpty()
  {
    // Delegates to getLabel, so the name tracks the current tier and range.
    return getLabel();
  }

@Override
  public final void execute(StringStore storeValues) {}

@Override
public final int calculate(Option tag, ActionContext data, int key, int state, StringStore storeValues, DeviceConnection deviceConnection)
  {
    // Only a gift bomb of the chosen tier and count range matches.
    if ((tag instanceof GiftSubBombData) && matches((GiftSubBombData) tag))
    {
      return 1;
    }
    return 2;
  }

@Override
public final String getType()
  {
    return eventKey;
  }
  
@Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)

  {
    OptionRow _box = new OptionRow(this);
    _box.addLabelWithRadius(1, Messages.getString("Twitch.event_gift_sub_bomb_prefix"));
    
    // The four choices the combo box offers. Their ids are exactly the tier values that matches
    // compares against.
    ArrayList<OptionItem> list = new ArrayList();
    list.add(new OptionItem(Integer.valueOf(1000), Messages.getString("Twitch.sub_tier_one")));
    list.add(new OptionItem(Integer.valueOf(2000), Messages.getString("Twitch.sub_tier_two")));
    list.add(new OptionItem(Integer.valueOf(3000), Messages.getString("Twitch.sub_tier_three")));
    list.add(new OptionItem(Integer.valueOf(99), Messages.getString("Twitch.sub_tier_all")));
    
    // selected is a fresh item with the same id and text as the list entry for the stored tier. A
    // stored tier outside these four leaves it null.
    OptionItem selected = null;
    switch (((Integer)getProperty("kT")).intValue())
    {
    case 1000: 
      selected = new OptionItem(Integer.valueOf(1000), Messages.getString("Twitch.sub_tier_one"));
      break;
    case 2000: 
      selected = new OptionItem(Integer.valueOf(2000), Messages.getString("Twitch.sub_tier_two"));
      break;
    case 3000: 
      selected = new OptionItem(Integer.valueOf(3000), Messages.getString("Twitch.sub_tier_three"));
      break;
    case 99: 
      selected = new OptionItem(Integer.valueOf(99), Messages.getString("Twitch.sub_tier_all"));
    }
    // Picking an entry stores its id as kT, which the next matches call uses.
    _box.addComboBox(2, selected, list, curr -> setProperty("kT", Integer.valueOf(((OptionItem) curr).getItemId())));
    

    _box.addLabelWithRadius(2, Messages.getString("Twitch.event_gift_sub_bomb_label_between_including"));
    
    // Both sliders run from 1 to 100 in steps of 1 and are set independently. If the minimum ends
    // above the maximum, matches rejects every bomb.
    _box.addSlider(2, ((Integer) getProperty("kS")).intValue(), 1, 100, 1, min -> setProperty("kS", min));
    

    _box.addLabelWithRadius(2, Messages.getString("Twitch.event_gift_sub_bomb_label_and_including"));
    
    // Writes the upper bound, kE, that matches and getLabel read.
    _box.addSlider(2, ((Integer) getProperty("kE")).intValue(), 1, 100, 1, min -> setProperty("kE", min));
  
    _box.addLabelWithRadius(3, "");
    return _box;
  }
}
