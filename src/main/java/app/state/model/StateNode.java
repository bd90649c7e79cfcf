/*
 * Builds a tree in which folder nodes keep a sorted list of child nodes and leaf nodes wrap one
 * StateEntry. Each leaf passed to addChild or loaded by loadFromJson is registered with the shared
 * StateManager, so building the tree also fills the runtime state table. Lookups, updates and
 * removals walk the tree depth-first, match ids or folder names ignoring case, and act on the
 * first hit. The same tree is serialised to nested JSON, turned into JavaFX TreeItems for display
 * or filtering, and exported into ActionCategory entries.
 */
package app.state.model;

import app.core.actions.ActionCategory;
import app.core.actions.DynamicTextBuilder;
import app.core.actions.StateTextFormatter;
import app.core.model3.OptionItem;
import app.core.state.StateInfo;
import app.core.state.StateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javafx.scene.control.TreeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StateNode implements Comparable {
   private String name;
   /**
    * When false the node is a leaf; toJson, compareTo and the tree walks dereference a leaf's
    * state without a null check.
    */
   private boolean isFolder = false;

   private StateEntry state = null;
   /**
    * Stays null until the first addChild; the methods below treat null and empty alike.
    */
   private ArrayList children;
   /**
    * Read only by getCount and never changed in this class, so a leaf always counts as 1.
    */
   private int leafWeight = 1;

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final boolean isFolderNode() {
      return this.isFolder;
   }

   public final void markAsFolder() {
      this.isFolder = true;
   }

   public final StateEntry getState() {
      return this.state;
   }

   public final void setState(StateEntry state) {
      this.state = state;
   }

   /**
    * A folder reports its number of direct children, and a childless folder counts as 1 rather
    * than 0; nested states are not counted here (see countStates).
    */
   public final int getCount() {
      if (this.isFolder) {
         return this.children != null && this.children.size() > 0 ? this.children.size() : 1;
      } else {
         return this.leafWeight;
      }
   }

   public final void addChild(StateNode node) {
      // Adding a child turns this node into a folder, even if it was built as a leaf.
      if (this.children == null) {
         this.isFolder = true;
         this.children = new ArrayList();
      }

      this.children.add(node);
      // Leaves are registered with StateManager using their id, display name and default value,
      // tagged with source 1; folders are not registered.
      if (node != null && node.state != null) {
         StateInfo descriptor = new StateInfo(node.state.getId(), node.state.getPrettyName());
         descriptor.source = 1;
         StateManager.getInstance().registerState(descriptor, node.state.getDefaultValue());
      }

      // Sorting after every insert means each walk, including toTreeItems and filterTree, sees
      // folders first and then names in order.
      Collections.sort(this.children);
   }

   public final ArrayList<StateNode> getChildren() {
      return this.children;
   }

   public final String dumpJson() {
      String json = this.toJson().toString();
      // Also writes the JSON to standard error before returning it.
      System.err.println(json);
      return json;
   }

   private JSONObject toJson() {
      JSONObject json = new JSONObject();
      json.put("name", this.name);
      json.put("isFolder", this.isFolder);
      // Folders always write a children array, empty if nothing was added; leaves write only their
      // state.
      if (this.isFolder) {
         JSONArray array = new JSONArray();
         if (this.children != null) {
            Iterator iterator = this.children.iterator();

            while (iterator.hasNext()) {
               StateNode child = (StateNode)iterator.next();
               array.put(child.toJson());
            }
         }

         json.put("children", array);
      } else {
         json.put("stateObject", this.state.toJson());
      }

      return json;
   }

   public final void loadFromJson(JSONObject json) {
      // A missing name becomes the empty string, and a missing isFolder becomes false.
      this.name = json.optString("name");
      this.isFolder = json.optBoolean("isFolder", false);
      // A node with a stateObject key is loaded as a leaf, and any children key it has is ignored.
      if (json.has("stateObject")) {
         this.state = StateEntry.fromJson(json.getJSONObject("stateObject").toString());
         StateInfo descriptor = new StateInfo(this.state.getId(), this.state.getPrettyName());
         descriptor.source = 1;
         StateManager.getInstance().registerState(descriptor, this.state.getDefaultValue());
      } else {
         if (json.has("children")) {
            JSONArray array = json.getJSONArray("children");

            for(int i = 0; i < array.length(); ++i) {
               JSONObject childJson = array.getJSONObject(i);
               StateNode child = new StateNode();
               child.loadFromJson(childJson);
               // addChild marks this node as a folder and keeps the loaded children sorted,
               // whatever order the JSON had.
               this.addChild(child);
            }
         }

      }
   }

   /**
    * Updates the first leaf whose id matches ignoring case and returns its entry, or null if none
    * matches. The type's item id becomes the data type, so passing the freeform option stores -1.
    */
   public final StateEntry updateState(String id, String prettyName, String defaultValue, OptionItem type) {
      if (this.state != null) {
         if (this.state.getId().equalsIgnoreCase(id)) {
            StateEntry entry = this.state;
            entry.setPrettyName(prettyName);
            entry.setDefaultValue(defaultValue);
            entry.setDataType(type.getItemId());
            return entry;
         }
      } else if (this.children != null) {
         StateEntry found = null;

         StateNode child;
         // The update clause searches a child after the body has run, so the body's check sees the
         // previous child's result and returns before the next child is searched. The last child's
         // result falls through to the return below.
         for(Iterator iterator = this.children.iterator(); iterator.hasNext(); found = child.updateState(id, prettyName, defaultValue, type)) {
            child = (StateNode)iterator.next();
            if (found != null) {
               return found;
            }
         }

         return found;
      }

      return null;
   }

   /**
    * Same walk as updateState, but changes only the color of the first matching leaf.
    */
   public final StateEntry updateColor(String id, String color) {
      if (this.state != null) {
         if (this.state.getId().equalsIgnoreCase(id)) {
            StateEntry entry = this.state;
            entry.setColor(color);
            return entry;
         }
      } else if (this.children != null) {
         StateEntry found = null;

         StateNode child;
         for(Iterator iterator = this.children.iterator(); iterator.hasNext(); found = child.updateColor(id, color)) {
            child = (StateNode)iterator.next();
            if (found != null) {
               return found;
            }
         }

         return found;
      }

      return null;
   }

   /**
    * The new leaf is named after its display name and goes through addChild, so it is registered
    * with StateManager and sorted into place.
    */
   public final StateEntry createState(String identifier, String prettyName, String defaultValue, OptionItem dataType) {
      StateNode node = new StateNode();
      node.name = prettyName;
      node.state = new StateEntry(identifier, prettyName, defaultValue);
      node.state.setDataType(dataType.getItemId());
      this.addChild(node);
      return node.state;
   }

   /**
    * Leaves the data type at -1, unlike createState.
    */
   public final StateEntry createStateWithColor(String identifier, String prettyName, String defaultValue, String color) {
      StateNode node = new StateNode();
      node.name = prettyName;
      node.state = new StateEntry(identifier, prettyName, defaultValue);
      node.state.setColor(color);
      this.addChild(node);
      return node.state;
   }

   public final StateEntry createStateWithColorAndType(String identifier, String prettyName, String defaultValue, String colorHex, OptionItem dataType) {
      StateNode node = new StateNode();
      node.name = prettyName;
      node.state = new StateEntry(identifier, prettyName, defaultValue);
      node.state.setDataType(dataType.getItemId());
      node.state.setColor(colorHex);
      this.addChild(node);
      return node.state;
   }

   /**
    * Removes the first leaf with the given id, ignoring case, from this node or any folder below
    * it, and reports whether one was removed.
    */
   public final boolean removeState(String identifier) {
      if (this.children == null) {
         return false;
      } else {
         Iterator iterator = this.children.iterator();

         while(true) {
            StateNode child;
            do {
               if (!iterator.hasNext()) {
                  return false;
               }

               child = (StateNode)iterator.next();
            } while(!child.isFolder && !child.state.getId().equalsIgnoreCase(identifier));

            if (child.isFolder) {
               if (child.removeState(identifier)) {
                  return true;
               }
            } else {
               iterator.remove();
               return true;
            }
         }
      }
   }

   /**
    * The new folder has no children list until something is added to it.
    */
   public final StateNode createFolder(String name) {
      StateNode folder = new StateNode();
      folder.name = name;
      folder.isFolder = true;
      this.addChild(folder);
      return folder;
   }

   // Walks a "/"-separated path of folder names, starting at this node.
   public final StateNode findFolder(String path) {
      StateNode current = this;

      while (path != null && !path.isBlank()) {
         if (current.children == null) {
            return null;
         }

         // Searching from the second character lets a leading slash be ignored. Trace for "/A/B":
         // substring(1) is "A/B" and slashIndex is 1; the segment "/A" becomes "A" and the rest is
         // "/B". That rest has no further slash, so B is matched as the last folder. For "A/B",
         // the segment is "A" and the rest is "/B" as well.
         int slashIndex = path.substring(1).indexOf("/");
         if (slashIndex >= 0) {
            String segment = path.substring(0, slashIndex + 1);
            segment = segment.replace("/", "");
            Iterator iterator = current.children.iterator();

            StateNode child;
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               child = (StateNode)iterator.next();
            } while(!child.name.equalsIgnoreCase(segment) || !child.isFolder);

            path = path.substring(slashIndex + 1);
            current = child;
            continue;
         }

         Iterator iterator = current.children.iterator();

         StateNode child;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            child = (StateNode)iterator.next();
         } while(!child.name.equalsIgnoreCase(path.replace("/", "")) || !child.isFolder);

         return child;
      }

      // A null or blank path returns null rather than this node.
      return null;
   }

   /**
    * Same depth-first walk as findState, but reports only whether a match exists.
    */
   public final boolean containsState(String stateId) {
      if (this.state != null) {
         return this.state.getId().equalsIgnoreCase(stateId);
      } else {
         if (this.children != null) {
            Iterator iterator = this.children.iterator();

            while(iterator.hasNext()) {
               StateNode child = (StateNode)iterator.next();
               if (child.containsState(stateId)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Depth-first; returns the first leaf entry whose id matches ignoring case, or null.
    */
   public final StateEntry findState(String stateId) {
      if (this.state != null) {
         return this.state.getId().equalsIgnoreCase(stateId) ? this.state : null;
      } else if (this.children != null) {
         StateEntry found = null;
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StateNode child = (StateNode)iterator.next();
            found = child.findState(stateId);
            if (found != null) {
               return found;
            }
         }

         return found;
      } else {
         return null;
      }
   }

   /**
    * Follows the path as findFolder does and removes the folder named by the last segment from its
    * parent, trimming names before that final comparison. Any missing segment ends the call with
    * no change, and leaves are never removed this way.
    */
   public final void removeByPath(String path) {
      StateNode current = this;
      String remaining = path;

      while(true) {
         if (remaining == null || remaining.isBlank()) {
            return;
         }

         if (current.children == null) {
            return;
         }

         int slashIndex = remaining.substring(1).indexOf("/");
         if (slashIndex >= 0) {
            String segment = remaining.substring(0, slashIndex + 1);
            segment = segment.replace("/", "");
            Iterator iterator = current.children.iterator();

            StateNode child;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               child = (StateNode)iterator.next();
            } while(!child.name.equalsIgnoreCase(segment) || !child.isFolder);

            current = child;
            remaining = remaining.substring(slashIndex + 1);
         } else {
            Iterator iterator = current.children.iterator();

            StateNode child;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               child = (StateNode)iterator.next();
            } while(!child.isFolder || !child.name.trim().equalsIgnoreCase(remaining.replace("/", "").trim()));

            iterator.remove();
            return;
         }
      }
   }

   /**
    * Builds expanded TreeItems for folders only, recursively; leaf states are left out, so the
    * result shows just the folder structure.
    */
   public final ArrayList<TreeItem<StateNode>> toTreeItems() {
      ArrayList items = new ArrayList();
      if (this.isFolder && this.children != null) {
         Iterator iterator = this.children.iterator();

         while(true) {
            StateNode child;
            do {
               if (!iterator.hasNext()) {
                  return items;
               }

               child = (StateNode)iterator.next();
            } while(!child.isFolder);

            TreeItem item = new TreeItem(child);
            item.setExpanded(true);
            ArrayList childItems = child.toTreeItems();
            if (childItems.size() > 0) {
               item.getChildren().addAll(childItems);
            }

            items.add(item);
         }
      } else {
         return items;
      }
   }

   /**
    * Checks only direct children and removes the first match: folders by name, leaves by both id
    * and display name, all ignoring case.
    */
   public final void removeChild(StateNode node) {
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StateNode child = (StateNode)iterator.next();
            boolean matches;
            if (child.isFolder) {
               matches = node.isFolder && child.isFolder && node.name.equalsIgnoreCase(child.name);
            } else {
               matches = child.state != null && node.state != null && node.isFolder == child.isFolder && child.state.getId().equalsIgnoreCase(node.state.getId()) && child.state.getPrettyName().equalsIgnoreCase(node.state.getPrettyName());
            }

            if (matches) {
               iterator.remove();
               return;
            }
         }
      }
   }

   /**
    * Each folder becomes an ActionCategory that is filled recursively before it is attached to the
    * parent. Each leaf becomes a dynamic text entry whose text and binding use the token
    * ${value:<id>}.
    */
   public final void exportTo(ActionCategory parentCategory) {
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StateNode child = (StateNode)iterator.next();
            if (child.isFolder) {
               ActionCategory category = new ActionCategory(child.name);
               child.exportTo(category);
               parentCategory.addChild(category);
            } else {
               String token = "${value:" + child.state.getId() + "}";
               parentCategory.addChild((new DynamicTextBuilder()).setId(child.state.getId()).setName(child.state.getPrettyName()).setText(token).setBinding(new StateTextFormatter(token, child.state.getId())).prepare().build());
            }
         }

      }
   }

   /**
    * searchText is compared against lower-cased names, so it must already be lower case to match.
    * A matching folder passes isParentMatched down, so its whole subtree is kept. A folder is
    * returned only if some descendant leaf is kept, so empty folders drop out even when their name
    * matches. Example: the search "temp" keeps the folder Sensors holding the leaf Temperature.
    */
   public final ArrayList<TreeItem<StateNode>> filterTree(String searchText, boolean isParentMatched) {
      ArrayList items = new ArrayList();
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StateNode child = (StateNode)iterator.next();
            if (child.isFolder) {
               TreeItem item = new TreeItem(child);
               boolean matched = false;

               if (child.name.toLowerCase().contains(searchText) || searchText.isBlank() || isParentMatched) {
                  matched = true;
               }

               ArrayList childItems = child.filterTree(searchText, matched);
               if (childItems.size() > 0) {
                  item.getChildren().addAll(childItems);
                  items.add(item);
               }
            } else if (child.state.getPrettyName().toLowerCase().contains(searchText) || searchText.isBlank() || isParentMatched) {
               items.add(new TreeItem(child));
            }
         }

         return items;
      } else {
         return items;
      }
   }

   /**
    * Counts the leaves in all nested folders; called on a leaf, it returns 0.
    */
   public final int countStates() {
      int count = 0;
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StateNode child = (StateNode)iterator.next();
            if (child.isFolder) {
               count += child.countStates();
            } else {
               ++count;
            }
         }

         return count;
      } else {
         return count;
      }
   }

   /**
    * Collects leaf entries depth-first in sorted order; a leaf node itself yields an empty list.
    */
   public final ArrayList<StateEntry> getAllStates() {
      ArrayList states = new ArrayList();
      if (this.children != null) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            StateNode child = (StateNode)iterator.next();
            if (child.isFolder) {
               states.addAll(child.getAllStates());
            } else {
               states.add(child.state);
            }
         }

         return states;
      } else {
         return states;
      }
   }

   // Folders sort before states; within each group by name, ignoring case.
   public final int compareTo(Object obj) {
      StateNode other = (StateNode) obj;
      StateNode node = this;
      int comparison;
      // Boolean false sorts before true, so mapping folders to false puts them first. Leaves
      // compare by their state's display name, not by the node name.
      return (comparison = Boolean.valueOf(node.isFolder ? false : true).compareTo(Boolean.valueOf(other.isFolder ? false : true))) == 0 ? (node.isFolder ? this.name.compareToIgnoreCase(other.name) : this.state.getPrettyName().compareToIgnoreCase(other.state.getPrettyName())) : comparison;
   }
}
