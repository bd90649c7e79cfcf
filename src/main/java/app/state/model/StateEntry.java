/*
 * Holds one user-defined state: its id, display name, default value, display color, data type code
 * and locked flag, and converts it to and from a flat JSON object. Equality and hashing use the id
 * ignoring case, while sorting uses the display name. createCopy checks the shared StateRegistry
 * to pick an id that is not yet taken.
 */
package app.state.model;

import app.core.model3.OptionItem;
import app.values.ui.StateRegistry;
import app.frames.Messages;
import app.plugin.Plugin;

import org.json.JSONObject;

public class StateEntry implements Comparable {
   private String id;
   private String prettyName;
   private String defaultValue;
   /**
    * Default color, kept when none is set or when the JSON has no STATE_COLOR key.
    */
   private String color = "#4682d4";
   /**
    * Data type code, -1 until set; toOption maps 0, 1 and 3 to specific options and every other
    * value to freeform.
    */
   private int dataType = -1;

   private boolean locked = false;

   public StateEntry(String id, String prettyName, String defaultValue) {
      this.id = id;
      this.prettyName = prettyName;
      this.defaultValue = defaultValue;
   }

   public boolean equals(Object obj) {
      if (obj instanceof StateEntry) {
         return ((StateEntry)obj).id.equalsIgnoreCase(this.id);
      } else {
         return false;
      }
   }

   /**
    * Each character is folded to lower case, so ids that differ only in letter case hash the same,
    * which keeps hashCode consistent with the case-insensitive equals.
    */
   public int hashCode() {
      int hash = 0;
      for (int i = 0; i < this.id.length(); ++i) {
         hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.id.charAt(i)));
      }
      return hash;
   }

   public final String getId() {
      return this.id;
   }

   public final void setId(String id) {
      this.id = id;
   }

   public final String getPrettyName() {
      return this.prettyName;
   }

   public final void setPrettyName(String prettyName) {
      this.prettyName = prettyName;
   }

   public final String getDefaultValue() {
      return this.defaultValue;
   }

   public final void setDefaultValue(String defaultValue) {
      this.defaultValue = defaultValue;
   }

   public final JSONObject toJson() {
      JSONObject json = new JSONObject();
      json.put("STATE_ID", this.id);
      json.put("STATE_PRETTY_NAME", this.prettyName);
      json.put("STATE_DEFAULT_VALUE", this.defaultValue);
      json.put("STATE_COLOR", this.color);
      json.put("kT", this.dataType);
      // The locked flag is stored as 1 or 0, and fromJson treats only 1 as locked.
      json.put("kiP", this.locked ? 1 : 0);
      return json;
   }

   /**
    * STATE_ID, STATE_PRETTY_NAME and STATE_DEFAULT_VALUE are required, and getString throws if one
    * is absent; the other three keys are optional and keep the field defaults when missing.
    */
   public static StateEntry fromJson(String jsonText) {
      JSONObject json = new JSONObject(jsonText);
      StateEntry entry = new StateEntry(json.getString("STATE_ID"), json.getString("STATE_PRETTY_NAME"), json.getString("STATE_DEFAULT_VALUE"));
      if (json.has("STATE_COLOR")) {
         entry.color = json.getString("STATE_COLOR");
      }

      if (json.has("kT")) {
         entry.dataType = json.getInt("kT");
      }

      if (json.has("kiP")) {
         entry.locked = json.getInt("kiP") == 1;
      }

      return entry;
   }

   public String toString() {
      return this.prettyName;
   }

   public final void setColor(String color) {
      this.color = color;
   }

   public final String getColor() {
      return this.color;
   }

   public final String getVariableToken() {
      return Plugin.placeholderPrefix + this.id + "}";
   }

   public final int getDataType() {
      return this.dataType;
   }

   public final void setDataType(int dataType) {
      this.dataType = dataType;
   }

   public final OptionItem toOption() {
      // Type 2, the default -1 and any unknown code all yield the freeform option with id -1, so
      // reading its id back gives -1 rather than 2.
      switch (this.dataType) {
         case 0:
            return new OptionItem(0, Messages.getString("Global.text"));
         case 1:
            return new OptionItem(1, Messages.getString("Global.number"));
         case 2:
         default:
            return new OptionItem(-1, Messages.getString("Global.freeform"));
         case 3:
            return new OptionItem(3, Messages.getString("Global.time"));
      }
   }

   // Turns this entry into a copy with an id and name not yet used in the registry.
   public final void createCopy() {
      String copyId = this.id + "_copy";
      String copyName = this.prettyName + " - copy";
      boolean isFree = StateRegistry.getInstance().findValue(copyId) == null;

      // Appends an increasing number until the registry has no value for the id. For example, if
      // score_copy is taken and score_copy_1 is free, the id becomes score_copy_1 and the name
      // becomes "Score - copy 1". The loop ends only when a free id is found.
      for(int suffix = 1; !isFree; ++suffix) {
         String candidateId = copyId + "_" + suffix;
         String candidateName = copyName + " " + suffix;
         if (isFree = StateRegistry.getInstance().findValue(candidateId) == null) {
            copyId = candidateId;
            copyName = candidateName;
         }
      }

      this.id = copyId;
      this.prettyName = copyName;
   }

   /**
    * Orders by display name ignoring case, not by id.
    */
   public int compareTo(Object obj) {
      StateEntry other = (StateEntry) obj;
      return this.prettyName.compareToIgnoreCase(other.prettyName);
   }
}
