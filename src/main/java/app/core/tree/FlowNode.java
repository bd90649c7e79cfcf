/*
 * Holds a tree of flow entries in which folder nodes own an ordered child list and leaf nodes
 * carry one ActionVisitor. Trees are built with addChild and addFolder, or rebuilt from JSON by
 * loadFromJson. toJson writes the same shape back out, nesting children under folders and the flow
 * object under leaves. Lookup and removal methods recurse depth-first through folders and stop at
 * the first hit, while the path methods walk slash-separated folder names matched ignoring case.
 * toTreeItems and filterTreeItems turn the tree into JavaFX TreeItem lists, and compareTo orders
 * folders ahead of leaves.
 */
package app.core.tree;

import app.core.model3.TriggerInfo;
import app.flows.ActionVisitor;
import app.state.model.StateEntry;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.control.TreeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FlowNode
  implements Comparable 
{
  private String name;
  /**
   * Set by setFolder, addFolder, addChild or loaded JSON; a folder with no children still counts
   * as a folder.
   */
  private boolean isFolder = false;
  private ActionVisitor flowObject = null;
  /**
   * Stays null until the first addChild, so every traversal checks for null before iterating.
   */
  private ArrayList<FlowNode> children;
  /**
   * Read only by getLeafCount for non-folders; nothing here changes it from 1.
   */
  private int count = 1;
  
  public final String getName() {
    return this.name;
  }
  
  public final void setName(String fl) {
    this.name = fl;
  }

  public final boolean isFolder() {
    return this.isFolder;
  }

  public final void setFolder() {
    this.isFolder = true;
  }


  public final ActionVisitor getFlowObject() {
    return this.flowObject;
  }

  
  public final void setFlowObject(ActionVisitor flowO) {
    this.flowObject = flowO;
  }

  /**
   * Folders report their direct child count, not the recursive total that countLeaves gives, with
   * 1 as the floor: a folder of three leaves gives 3, and an empty folder gives 1.
   */
  public final int getLeafCount() {
    if (this.isFolder) {
      return ((this.children == null) || (this.children.size() <= 0)) ? 1 : this.children.size();
    }
    return this.count;
  }

  /**
   * The first child lazily creates the list and marks this node a folder, so adding a child to a
   * leaf turns it into a folder.
   */
  public final void addChild(FlowNode flowN) {
    if (this.children == null) {
      this.isFolder = true;
      this.children = new ArrayList();
    }
    this.children.add(flowN);
  }

  public final ArrayList<FlowNode> getChildren()
  {
    return this.children;
  }
  
  /**
   * Echoes the serialized tree to stderr as well as returning it.
   */
  public final String dumpJson() {
    String j = toJson().toString();
    System.err.println(j);
    return j;
  }

  /**
   * Folders always get a children array, which is empty when the list was never created; a leaf
   * without a flow object gets only name and isFolder.
   */
  private JSONObject toJson() {
    JSONObject o = new JSONObject();
    o.put("name", this.name);
    o.put("isFolder", this.isFolder);
    if (this.isFolder) {
      JSONArray arr = new JSONArray();
      if (this.children != null) {
        for (FlowNode c : this.children) {
          arr.put(c.toJson());
        }
      }
      o.put("children", arr);
    } else if (this.flowObject != null) {
      o.put("flowObject", this.flowObject.toJson());
    }
    return o;
  }

  /**
   * Loads into this node, so calling it on a node that already has children appends the loaded
   * ones after them. A flowObject key wins over children. A folder whose children array is empty
   * keeps a null list, while isFolder still comes from the JSON.
   */
  public final void loadFromJson(JSONObject j) {
    this.name = j.optString("name");
    this.isFolder = j.optBoolean("isFolder", false);
    
    if (j.has("flowObject")) {
      this.flowObject = ActionVisitor.fromJson(j.getJSONObject("flowObject"));
    } else if (j.has("children")) {
      JSONArray arr = j.getJSONArray("children");
      for (int i = 0; i < arr.length(); i++) {
        FlowNode c = new FlowNode();
        c.loadFromJson(arr.getJSONObject(i));
        addChild(c);
      }
    }
  }
  
  
  /**
   * Searches folders depth-first and removes the first leaf whose flow object id matches,
   * returning whether anything was removed.
   */
  public final boolean removeByFlowId(int flowId) {
    if (this.children == null) return false; 
    Iterator<FlowNode> it = this.children.iterator();
    while (it.hasNext()) {
      FlowNode c = (FlowNode)it.next();
      if (c.isFolder) {
        if (c.removeByFlowId(flowId))
          return true; 
      }
      else if (c.flowObject.getId() == flowId) {
        it.remove();
        return true;
      }
    }
    
    return false;
  }

  /**
   * Only folders are removed: the first whose name matches ignoring case. The name is checked
   * before descending into the folder, so a match at this level removes its whole subtree.
   */
  public final boolean removeByName(String n) {
    if (this.children == null) return false;
    
    Iterator<FlowNode> it = this.children.iterator();
    while (it.hasNext()) {
      FlowNode c = (FlowNode)it.next();
      
      if (c.isFolder) {
        if (c.name.equalsIgnoreCase(n)) {
          it.remove();
          return true;
        }         
        if (c.removeByName(n))
          return true;
      } 
    } 
    return false;
  }


  /**
   * Appends a new folder directly under this node without checking for an existing folder of the
   * same name, so duplicates are possible; returns the new node for further nesting.
   */
  public final FlowNode addFolder(String path) {
    FlowNode node = new FlowNode();
    node.name = path;
    node.isFolder = true;
    addChild(node);
    return node;
  }

  // Walks a slash-separated path of folder names, e.g. "/a/b".
  public final FlowNode findFolder(String path) {
    FlowNode parent = this;

    while (path != null && !path.isBlank()) {
      if (parent.children == null) return null;
      // Searching from index 1 skips a leading slash. For "/a/b", first is 1, fold becomes "a",
      // and path shrinks to "/b", whose final segment is matched in the else branch.
      int first = path.substring(1).indexOf("/");
      if (first >= 0 ) {
      String fold = path.substring(0, first + 1).replace("/", "");
      boolean found = false;
        for (FlowNode f : parent.children) {
          if (f.name.equalsIgnoreCase(fold) && f.isFolder){
            
            found = true;
            parent = f;
            break;
          }
        }

        if (found) {
          path = path.substring(first + 1);
        } else {
          return null;
        }
      } else {
        // For the last segment, stripping every slash lets "/b" and "b" match the same folder; a
        // leaf with that name is never returned.
        for (FlowNode f : parent.children) {
          if (f.name.equalsIgnoreCase(path.replace("/", "")) && f.isFolder) {
            return f;
          }
        } 
        return null;
      } 
    } 

    // Reached only when path is null or blank, so an empty path does not return this node.
    return null;
  }
  
  
  /**
   * A node with a flow object answers from that object alone; otherwise the search recurses into
   * the children.
   */
  public final boolean hasFlowId(int id) {
    if (this.flowObject != null) {
      return (this.flowObject.getId() == id);
    }
    if (this.children != null) {
      for (FlowNode c : this.children) {
        if (c.hasFlowId(id)) return true; 
      } 
    }
    return false;
  }
  
  /**
   * Walks the path the same way findFolder does, then removes the final folder from its parent,
   * comparing trimmed names; a missing segment leaves the tree unchanged.
   */
  public final void removeByPath(String path) {
    FlowNode parent = this;
    
    while (path != null && !path.isBlank()) {
      if (parent.children == null) return;
      int first = path.substring(1).indexOf("/");
      if(first >= 0) {
      String fold = path.substring(0, first + 1).replace("/", "");
      boolean found = false;
        for(FlowNode f : parent.children) {
          if(f.name.equalsIgnoreCase(fold) && f.isFolder){
            found = true;
            parent = f;
            break;
          }
        }
        
        if(found){
          path = path.substring(first + 1);
        }else {
          return;
        }
      }else {
        Iterator<FlowNode> it = parent.children.iterator();
        while(it.hasNext())
        {
          FlowNode f = (FlowNode)it.next();
          if(f.isFolder && f.name.trim().equalsIgnoreCase(path.replace("/", "").trim())){
            it.remove();
            return;
          }
        }
        return;
      }
    }
  }

  /**
   * Only folders become items, each expanded, with their subfolders nested under them; leaves
   * never appear in the result.
   */
  public final ArrayList<TreeItem<FlowNode>> toTreeItems() {
    ArrayList<TreeItem<FlowNode>> list = new ArrayList();

    if (!this.isFolder || this.children == null) {
      return list;
    }

    for (FlowNode f : this.children) {
      if (f.isFolder) {
        TreeItem<FlowNode> item = new TreeItem(f);
        item.setExpanded(true);
        
        ArrayList<TreeItem<FlowNode>> sublist = f.toTreeItems();
        if (sublist.size() > 0) {
          item.getChildren().addAll(sublist);
        }
        list.add(item);
      }
    }
    return list;
  }

  
  /**
   * Looks only at direct children and removes the first match: a folder matches by name, and a
   * leaf matches by both flow object id and name, ignoring case.
   */
  public final void removeMatching(FlowNode aObj) {
    if (this.children == null) return;

    boolean equals = false;
    Iterator<FlowNode> it = this.children.iterator();
    while (it.hasNext()) {
      FlowNode c = (FlowNode)it.next();

      if (c.isFolder) {
        if (aObj.isFolder && c.isFolder && aObj.name.equalsIgnoreCase(c.name)) {
          equals = true;
        }
      }
      else if (c.flowObject != null && aObj != null && aObj.flowObject != null && aObj.isFolder == c.isFolder 
          && c.flowObject.getId() == aObj.flowObject.getId() && c.flowObject.getName().equalsIgnoreCase(aObj.flowObject.getName())) {
        equals = true;
      } 
      
      if (equals) {
        it.remove();
        return;
      } 
    } 
  }

  
  /**
   * The filter string is checked with contains against lowercased names, so callers pass it
   * lowercased. A folder whose name matches passes acceptAll down, so all of its leaves show: with
   * "net", a folder named "Network" keeps every leaf even if none contains "net". Folders that end
   * up with no items are left out.
   */
  public final ArrayList<TreeItem<FlowNode>> filterTreeItems(String string, boolean acceptAll) {
    ArrayList<TreeItem<FlowNode>> list = new ArrayList();

    if (this.children == null) return list;

    for (FlowNode c : this.children) {
      if (c.isFolder) {
        TreeItem<FlowNode> item = new TreeItem(c);
        boolean accept = (c.name.toLowerCase().contains(string) || string.isBlank() || acceptAll);
        ArrayList<TreeItem<FlowNode>> sublist = c.filterTreeItems(string, accept);
        
        if (sublist.size() > 0) {
          item.getChildren().addAll(sublist);
          list.add(item);
          
          // Expanded only while a filter is active, so matches are visible; a blank filter leaves
          // folders collapsed.
          if (!string.isBlank()) item.setExpanded(true);
        
        }
      }
      else if (c.flowObject.getName().toLowerCase().contains(string) || string.isBlank() || acceptAll) {
        list.add(new TreeItem(c));
      } 
    } 

    return list;
  }

  /**
   * Counts leaves at every depth; folders themselves add nothing, so a node without children gives
   * 0.
   */
  public final int countLeaves() {
    int count = 0;
    
    if (this.children != null) {
      for (FlowNode c : this.children) {
        if (c.isFolder) {
          count += c.countLeaves();
        } else {
          count++;
        } 
      } 
    }
    
    return count;
  }
  
  
  /**
   * Depth-first, returning the first leaf's flow object with this id, or null when there is none.
   */
  public final ActionVisitor findFlowObjectById(int id) {
    if (this.children == null) return null;

    for (FlowNode c : this.children) {
      if (c.isFolder) {
        ActionVisitor act = c.findFlowObjectById(id);
        if (act != null) return act; 
      }
      else if (c.flowObject != null && c.flowObject.getId() == id) {
        return c.flowObject;
      } 
    } 

    return null;
  }

  
  /**
   * Same depth-first search as findFlowObjectById, but it matches the flow object name ignoring
   * case.
   */
  public final ActionVisitor findFlowObjectByName(String name) {
    if (this.children == null) return null;

    for (FlowNode c : this.children) {
      if (c.isFolder) {
        ActionVisitor act = c.findFlowObjectByName(name);
        if (act != null) return act; 
      }
      else if (c.flowObject != null && c.flowObject.getName().equalsIgnoreCase(name)) {
        return c.flowObject;
      } 
    } 

    return null;
  }
  
  
  /**
   * Flattens the entries that each leaf's flow object yields for stateT, in tree order, across all
   * folder levels.
   */
  public final ArrayList<TriggerInfo> collectObjects(StateEntry stateT) {
    ArrayList<TriggerInfo> list = new ArrayList<>();

    if (this.children == null) return list;

    for (FlowNode c : this.children) {
      if (c.isFolder) {
        list.addAll(c.collectObjects(stateT)); continue;
      } 
      if (c.flowObject != null) {
        list.addAll(c.flowObject.collectEntries(stateT));
      }
    } 

    return list;
  }

  /**
   * Flattens, in tree order, what each leaf's flow object returns from collectFlowEntries for fl.
   */
  public final ArrayList<TriggerInfo> collectObjectsMatching(ActionVisitor fl) {
    ArrayList<TriggerInfo> list = new ArrayList();

    if (this.children == null) return list;

    for (FlowNode c : this.children) {
      if (c.isFolder) {
        list.addAll(c.collectObjectsMatching(fl)); continue;
      } 
      if (c.flowObject != null) {
        list.addAll(c.flowObject.collectFlowEntries(fl));
      }
    } 

    return list;
  }

  
  /**
   * Name matching is delegated to each flow object's matchesName; the search stops at the first
   * true.
   */
  public final boolean containsFlowObjectNamed(String name) {
    if (this.children == null) return false;

    for (FlowNode c : this.children) {
      if (c.isFolder) {
        if (c.containsFlowObjectNamed(name)) {
          return true;
        }
      }
      else if (c.flowObject != null && c.flowObject.matchesName(name)) {
        return true;
      } 
    } 

    return false;
  }


  /**
   * Negating isFolder makes folders sort first, because false orders before true. Ties compare
   * folder names, or the names of the leaves' flow objects, ignoring case.
   */
  @Override
  public final int compareTo(Object arg0) {
    FlowNode other = (FlowNode)arg0;
    int diff = Boolean.valueOf(!this.isFolder).compareTo(Boolean.valueOf(!other.isFolder));
    
    if (diff != 0) return diff; 
    if (this.isFolder) return this.name.compareToIgnoreCase(other.name); 
    return this.flowObject.getName().compareToIgnoreCase(other.flowObject.getName());
  }
}
