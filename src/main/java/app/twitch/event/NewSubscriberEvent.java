/*
 * Defines an event action that matches a new subscription only when both its sub type and its tier
 * are switched on. Ten package-private flags hold that choice. buildPane shows one checkbox per
 * flag and gives each a small handler class in this package, which copies the box's state back
 * into the flag on a click. calculate casts an incoming NewSubscriberData and checks allowsSubType
 * and allowsTier against those flags. toJsonObject and fromJson save and restore the same ten
 * flags under short keys, and execute does nothing.
 */
package app.twitch.event;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.integration.twitch.event.NewSubscriberData;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public class NewSubscriberEvent extends BaseAction
{
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  /**
   * Sub type filters, read by allowsSubType and written directly by the checkbox handlers. All of
   * them start switched on except the two regift kinds.
   */
  boolean allowNormalSub = true;
  boolean allowResub = true;
  boolean allowGiftSub = true;
  boolean allowAnonGiftSub = true;
  boolean allowRegiftSub = false;
  boolean allowAnonRegiftSub = false;
  
  /**
   * Tier filters, read by allowsTier; every tier starts allowed.
   */
  boolean allowPrimeTier = true;
  boolean allowTierOne = true;
  boolean allowTierTwo = true;
  boolean allowTierThree = true;
  
  static
  {
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(3));
  }
  
  public NewSubscriberEvent()
  {
    putAttribute("link_ref", "twitch-on-new-subscriber");
  }

@Override
  public final void execute(StringStore storeValues) {}

@Override
public final int calculate(Option tag, ActionContext data, int key, int state, StringStore storeValues, DeviceConnection deviceConnection)
  {
    // Other Option types never match and return 2 without reading any flag.
    if ((tag instanceof NewSubscriberData))
    {
      NewSubscriberData _data = (NewSubscriberData)tag;
      // Example: a resub (type 2) at tier 2000 returns 1 with the defaults. Unticking tier two
      // makes the same event return 2.
      if ((allowsSubType(_data.getSubType())) && (allowsTier(_data.getTier()))) {
        return 1;
      }
      return 2;
    }
    return 2;
  }

@Override
public final String getType()
  {
    return "ON_TWITCH_NEW_SUB_EVENT";
  }

@Override
public final String toJsonString()
  {
    return toJsonObject().toString();
  }

@Override
public final JSONObject toJsonObject()
  {
    JSONObject o = new JSONObject();
    o.put("KEY_TYPE", "ON_TWITCH_NEW_SUB_EVENT");
    // All ten flags are written every time, including kTP, so a reload restores each one exactly.
    o.put("kSTN", allowNormalSub);
    o.put("kSTR", allowResub);
    o.put("kSTG", allowGiftSub);
    o.put("kSTAG", allowAnonGiftSub);
    o.put("kSTARG", allowAnonRegiftSub);
    o.put("kSTRG", allowRegiftSub);
    o.put("kTP", allowPrimeTier);
    o.put("kT1", allowTierOne);
    o.put("kT2", allowTierTwo);
    o.put("kT3", allowTierThree);
    return o;
  }

@Override
public final void fromJson(String json)
  {
    JSONObject o = new JSONObject(json);
    // Each absent key keeps the field's current value, which on a new instance is its default.
    if (o.has("kSTN")) {
      allowNormalSub = o.getBoolean("kSTN");
    }
    if (o.has("kSTR")) {
      allowResub = o.getBoolean("kSTR");
    }
    if (o.has("kSTG")) {
      allowGiftSub = o.getBoolean("kSTG");
    }
    if (o.has("kSTAG")) {
      allowAnonGiftSub = o.getBoolean("kSTAG");
    }
    if (o.has("kSTARG")) {
      allowAnonRegiftSub = o.getBoolean("kSTARG");
    }
    if (o.has("kSTRG")) {
      allowRegiftSub = o.getBoolean("kSTRG");
    }
    // kT1 must be read before the prime fallback below, because that fallback copies allowTierOne.
    // Example: JSON holding kT1 false and no kTP leaves the prime tier off.
    if (o.has("kT1")) {
      allowTierOne = o.getBoolean("kT1");
    }
    if (o.has("kT2")) {
      allowTierTwo = o.getBoolean("kT2");
    }
    if (o.has("kT3")) {
      allowTierThree = o.getBoolean("kT3");
    }
    // without kTP, prime follows the tier-one setting
    if (o.has("kTP")) {
      allowPrimeTier = o.getBoolean("kTP");
    } else if (allowTierOne) {
      allowPrimeTier = true;
    } else {
      allowPrimeTier = false;
    }
  }

@Override
public final String getLegacyName()
  {
    return getRawName();
  }

@Override
public final String getDisplayName()
  {
    return "On Twitch New Sub event";
  }

@Override
public final String getRawName()
  {
    return "On New Twitch Subcriber Event";
  }

@Override
public final Color getThemeColor()
  {
    return ColorPalette.getMainColor(0);
  }

@Override
public final Color getAccentColor()
  {
    return ColorPalette.getAccentColor(0);
  }

@Override
public final boolean isEdit()
  {
    return false;
  }

@Override
public final boolean isEventAction()
  {
    return true;
  }
  
  public final boolean allowsSubType(int type)
  {
    // Any code outside 1 to 6 returns false, so calculate rejects it.
    switch (type)
    {
    case 1: 
      return allowNormalSub;
    case 2: 
      return allowResub;
      
    case 3: 
      return allowGiftSub;
      
    case 4: 
      return allowAnonGiftSub;
      
    case 5: 
      return allowRegiftSub;
      
    case 6: 
      return allowAnonRegiftSub;
    }
    return false;
  }
  
  // tier 1 is prime, the others are 1000, 2000 and 3000
  public final boolean allowsTier(int tier)
  {
    // Any other tier value returns false, so an unrecognised tier never matches.
    switch (tier)
    {
    case 1000: 
      return allowTierOne;
    case 2000: 
      return allowTierTwo;
      
    case 3000: 
      return allowTierThree;
      
    case 1: 
      return allowPrimeTier;
    }
    return false;
  }
  
@Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)

  {
    
    NewSubscriberEvent __this = this;
    
    String mainColor = ColorUtil.toHex(ColorPalette.getMainColor(0));
    String accentColor = ColorUtil.toHex(ColorPalette.getAccentColor(0));
    
    // Lays out four columns from left to right: the event label, the sub type checkboxes, the tier
    // label and the tier checkboxes. The first column carries the top-left rounding and the last
    // the top-right.
    HBox cont = new HBox(0.0D);
    
    Label stateLabel = new Label(Messages.getString("OnNewSubscriberEvent.event_text"));
    stateLabel.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-background-radius: 10 0 0 0;" + "-fx-padding: 11 0 0 20;" + "-fx-text-fill: #ffffff;");
    
    cont.getChildren().add(stateLabel);
    
    HBox subBox = new HBox();
    subBox.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-padding: 7 5 4 20;" + "-fx-text-fill: #ffffff;");
    
    VBox fieldPane = new VBox();
    fieldPane.setPadding(new Insets(6.0D, 0.0D, 5.0D, 0.0D));
    fieldPane.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-text-fill: #ffffff;");
    
    // Each checkbox starts from its flag and gets a handler that copies its selection back into
    // that flag when clicked. The event's fields therefore change with no separate save step.
    CheckBox normalSub = BaseAction.createCheckBox(Messages.getString("Twitch.sub_type_normal"), mainColor, accentColor);
    normalSub.setSelected(__this.allowNormalSub);
    normalSub.setOnMouseClicked(new NormalSubHandler(__this, normalSub));
    
    CheckBox resub = BaseAction.createCheckBox(Messages.getString("Twitch.sub_type_resub"), mainColor, accentColor);
    resub.setSelected(__this.allowResub);
    resub.setOnMouseClicked(new ResubHandler(__this, resub));
    
    CheckBox giftSub = BaseAction.createCheckBox(Messages.getString("Twitch.sub_type_gift_sub"), mainColor, accentColor);
    giftSub.setSelected(__this.allowGiftSub);
    giftSub.setOnMouseClicked(new GiftSubHandler(__this, giftSub));
    
    CheckBox anonGiftSub = BaseAction.createCheckBox(Messages.getString("Twitch.sub_type_anon_gift_sub"), mainColor, accentColor);
    anonGiftSub.setSelected(__this.allowAnonGiftSub);
    anonGiftSub.setOnMouseClicked(new AnonGiftSubHandler(__this, anonGiftSub));
    
    CheckBox anonRegiftSub = BaseAction.createCheckBox(Messages.getString("Twitch.sub_type_anon_regift_sub"), mainColor, accentColor);
    anonRegiftSub.setSelected(__this.allowAnonRegiftSub);
    anonRegiftSub.setOnMouseClicked(new AnonRegiftSubHandler(__this, anonRegiftSub));
    
    CheckBox regiftSub = BaseAction.createCheckBox(Messages.getString("Twitch.sub_type_regift_sub"), mainColor, accentColor);
    regiftSub.setSelected(__this.allowRegiftSub);
    regiftSub.setOnMouseClicked(new RegiftSubHandler(__this, regiftSub));
    
    // The display order puts regiftSub before anonGiftSub and anonRegiftSub, unlike the creation
    // order above.
    fieldPane.getChildren().addAll(new Node[] { normalSub, resub, giftSub, regiftSub, anonGiftSub, anonRegiftSub });
    VBox.setMargin(normalSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(resub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(giftSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(regiftSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(anonGiftSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(anonRegiftSub, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    
    cont.getChildren().add(fieldPane);
    
    Label tierLabel = new Label(Messages.getString("OnNewSubscriberEvent.prefix_tier_selection"));
    tierLabel.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-background-radius: 0 0 0 0;" + "-fx-padding: 11 0 0 20;" + "-fx-text-fill: #ffffff;");
    

    cont.getChildren().add(tierLabel);
    
    VBox tierBox = new VBox();
    tierBox.setPadding(new Insets(6.0D, 0.0D, 5.0D, 0.0D));
    tierBox.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
    

    CheckBox tierOne = BaseAction.createCheckBox(Messages.getString("Twitch.sub_tier_one"), mainColor, accentColor);
    tierOne.setSelected(__this.allowTierOne);
    tierOne.setOnMouseClicked(new TierOneHandler(__this, tierOne));
    
    CheckBox tierTwo = BaseAction.createCheckBox(Messages.getString("Twitch.sub_tier_two"), mainColor, accentColor);
    tierTwo.setSelected(__this.allowTierTwo);
    tierTwo.setOnMouseClicked(new TierTwoHandler(__this, tierTwo));
    
    CheckBox tierThree = BaseAction.createCheckBox(Messages.getString("Twitch.sub_tier_three"), mainColor, accentColor);
    tierThree.setSelected(__this.allowTierThree);
    tierThree.setOnMouseClicked(new TierThreeHandler(__this, tierThree));
    
    // Prime is tier value 1 in allowsTier and the kTP key when saved.
    CheckBox tierPrime = BaseAction.createCheckBox(Messages.getString("Twitch.sub_tier_prime"), mainColor, accentColor);
    tierPrime.setSelected(__this.allowPrimeTier);
    tierPrime.setOnMouseClicked(new PrimeTierHandler(__this, tierPrime));
    
    tierBox.getChildren().addAll(new Node[] { tierOne, tierTwo, tierThree, tierPrime });
    VBox.setMargin(tierOne, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(tierTwo, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(tierThree, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    VBox.setMargin(tierPrime, new Insets(2.0D, 2.0D, 2.0D, 2.0D));
    
    cont.getChildren().add(tierBox);
    
    // The same top and bottom margins on all four columns keep their tops aligned.
    HBox.setMargin(stateLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(tierLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    
    HBox.setMargin(fieldPane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(tierBox, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    
    return cont;
  }
}
