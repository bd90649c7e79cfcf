/*
 * Singleton that owns the tree of user values and folders under one root StateNode and keeps it in
 * step with disk and with the action list. The first getInstance call loads values.tp through
 * StringCodec. When that file is absent, it migrates entries from states.tp and saves at once.
 * Mutators change the tree and then usually call saveValues, and often recordUpdatedState, so the
 * file and the ActionManager states category match. addFolder and removeFolder do neither. The
 * read methods return folder listings, tree items and name lookups, and name lookups fall back to
 * the LocalValues entries.
 */
package app.values.ui;

import app.core.actions.ActionCategory;
import app.core.actions.ActionManager;
import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.state.StateInfo;
import app.core.state.LocalValues;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.events2.ImageLoader;
import app.events2.StringCodec;
import app.frames.Messages;
import app.state.model.StateEntry;
import app.state.model.StateNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javafx.scene.control.TreeItem;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StateRegistry {

	/**
	 * Created lazily in getInstance and shared by every caller.
	 */
	private static StateRegistry	instance;

	/**
	 * Root of the value tree. Folder paths are resolved from here, and a blank path stands for the
	 * root itself.
	 */
	private StateNode				rootFolder	= new StateNode();

	private StateRegistry() {
		ImageLoader.getInstance().loadImage("icon_kwast_20.png", 20, 20);
	}

	public static StateRegistry getInstance() {
		// The outer test skips the lock once the instance exists. The inner test stops a second
		// thread from building and loading it again.
		if (instance == null) {
			synchronized (StateRegistry.class) {
				if (instance == null) {
					instance = new StateRegistry();

					// Disk is read only on the first call. Later calls return the same in-memory
					// tree.
					File file = new File(AppPaths.getDataDirectory() + "/values.tp");
					if (file.exists()) {
						try {
							String partialCipherContent = FileUtils.readFileToString(file, "UTF-8");
							String jsonContent = StringCodec.decode(partialCipherContent);
							System.err.println(jsonContent);
							JSONObject jsonObject = new JSONObject(jsonContent);
							instance.rootFolder.loadFromJson(jsonObject);
						} catch (Exception e) {
							Logger.getInstance().logError("Values", "Error loading values: " + e.getMessage());
							// Keep a copy of the unreadable file, since a later save overwrites values.tp
							try {
								FileUtils.copyFile(file, new File(AppPaths.getDataDirectory() + "/values.tp.bak"));
							} catch (IOException copyError) {
								Logger.getInstance().logError("Values", "Error keeping a copy of values: " + copyError.getMessage());
							}
						}
					} else {
						// Migrate the older plain states file into the values tree
						File oldFile = new File(AppPaths.getDataDirectory() + "/states.tp");
						// Any exception here is swallowed, which leaves the root with whatever
						// entries were added before the failure.
						try {
							String partialCipherContent = FileUtils.readFileToString(oldFile, "UTF-8");
							JSONArray jsonContent = new JSONArray(partialCipherContent);

							// Each array element becomes a leaf node directly under the root,
							// named after the entry's pretty name. No folder nodes are created.
							for (int i = 0; i < jsonContent.length(); i++) {
								JSONObject obj = jsonContent.getJSONObject(i);
								StateEntry value = StateEntry.fromJson(obj.toString());
								StateNode node = new StateNode();
								node.setName(value.getPrettyName());
								node.setState(value);
								instance.rootFolder.addChild(node);
							}

							// Saving right away writes values.tp, so on the next start the first
							// branch is taken and the migration is not repeated.
							instance.saveValues();
						} catch (Exception e) {
						}
					}
				}
			}
		}

		return instance;
	}

	/**
	 * If updateState returns null, the state is created directly under the root. Otherwise the
	 * updated entry is returned. Unlike the folder variants, this does not register with
	 * StateManager or republish the states category.
	 */
	public final StateEntry addValue(String id, String name, String defaultValue, OptionItem filter) {
		StateEntry val = rootFolder.updateState(id, name, defaultValue, filter);
		if (val == null) {
			val = rootFolder.createState(id, name, defaultValue, filter);
		}
		saveValues();
		return val;
	}

	/**
	 * Resolves the target folder, creates the state there and registers it with StateManager as
	 * type 1 with its default value. It then saves and republishes the states category. If the
	 * path does not resolve, it logs and returns null.
	 */
	public final StateEntry addValueToFolder(String id, String name, String defaultValue, OptionItem filter, String targetFolder) {
		// An empty targetFolder means the root.
		StateNode folder = targetFolder.isEmpty() ? rootFolder : rootFolder.findFolder(targetFolder);
		if (folder == null) {
			Logger.getInstance().logError("Values", "Could not add value. Current folder does not exists.");
			return null;
		}
		StateEntry val = folder.createState(id, name, defaultValue, filter);

		StateInfo rep = new StateInfo(id, name);
		rep.type = 1;
		StateManager.getInstance().register(rep, defaultValue);

		saveValues();
		StateRegistry.getInstance().recordUpdatedState();

		return val;
	}

	/**
	 * Same steps as addValueToFolder, but the state is built with createStateWithColorAndType and
	 * given the type. The StateManager registration still uses type 1.
	 */
	public final StateEntry addTypedValueToFolder(String id, String name, String defaultValue, String type, OptionItem filter, String targetFolder) {
		StateNode folder = targetFolder.isEmpty() ? rootFolder : rootFolder.findFolder(targetFolder);
		if (folder == null) {
			Logger.getInstance().logError("Values", "Could not add value. Current folder does not exists.");
			return null;
		}
		StateEntry val = folder.createStateWithColorAndType(id, name, defaultValue, type, filter);

		StateInfo rep = new StateInfo(id, name);
		rep.type = 1;
		StateManager.getInstance().register(rep, defaultValue);

		saveValues();
		StateRegistry.getInstance().recordUpdatedState();

		return val;
	}

	/**
	 * Serializes the whole tree with dumpJson, encodes it with StringCodec and overwrites
	 * values.tp. Failures are only printed, so callers get no signal that the write did not
	 * happen.
	 */
	public final void saveValues() {
		File file;
		file = new File(AppPaths.getDataDirectory() + "/values.tp");

		try {
			String jsonContent = rootFolder.dumpJson();
			String cipherContent = StringCodec.encode(jsonContent);

			FileUtils.writeStringToFile(file, cipherContent, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves and republishes only when removeState reports a removal, so an unknown id causes no
	 * disk write.
	 */
	public final void removeValue(String id) {
		if (rootFolder.removeState(id)) {
			saveValues();
			recordUpdatedState();
		}
	}

	/**
	 * Looks in the tree first. It then compares the id, ignoring case, against the ten LocalValues
	 * slots. An id found nowhere yields an empty string, not null.
	 */
	public final String getValueName(String id) {
		StateEntry val = rootFolder.findState(id);
		if (val != null) {
			return val.getPrettyName();
		}
		if (LocalValues.first.id.equalsIgnoreCase(id)) {
			return LocalValues.first.name;
		} else if (LocalValues.second.id.equalsIgnoreCase(id)) {
			return LocalValues.second.name;
		} else if (LocalValues.third.id.equalsIgnoreCase(id)) {
			return LocalValues.third.name;
		} else if (LocalValues.fourth.id.equalsIgnoreCase(id)) {
			return LocalValues.fourth.name;
		} else if (LocalValues.fifth.id.equalsIgnoreCase(id)) {
			return LocalValues.fifth.name;
		} else if (LocalValues.sixth.id.equalsIgnoreCase(id)) {
			return LocalValues.sixth.name;
		} else if (LocalValues.seventh.id.equalsIgnoreCase(id)) {
			return LocalValues.seventh.name;
		} else if (LocalValues.eighth.id.equalsIgnoreCase(id)) {
			return LocalValues.eighth.name;
		} else if (LocalValues.ninth.id.equalsIgnoreCase(id)) {
			return LocalValues.ninth.name;
		} else if (LocalValues.tenth.id.equalsIgnoreCase(id)) {
			return LocalValues.tenth.name;
		}
		return "";
	}

	public final StateEntry findValue(String stateId) {
		return rootFolder.findState(stateId);
	}

	/**
	 * Adds the state under the root, first making its id unique. It then saves and registers the
	 * state with StateManager. Returns 1 when the id was kept and 2 when a numeric suffix was
	 * added.
	 */
	public final int insertValue(StateEntry state) {
		int result = 1;
		StateEntry val = rootFolder.findState(state.getId());
		if (val != null) {
			// Append the first free number to make the id unique
			String id = state.getId();
			int i = 0;
			// Example: if abc and abc0 both exist and abc1 does not, the loop stops at i = 1 and
			// the id becomes abc1.
			while (rootFolder.findState(id + i) != null) {
				i++;
			}

			state.setId(id + i);

			result = 2;
		}

		StateNode node = new StateNode();
		node.setName(state.getPrettyName());
		node.setState(state);
		rootFolder.addChild(node);
		saveValues();

		StateInfo rep = new StateInfo(state.getId(), state.getPrettyName());
		rep.type = 1;
		StateManager.getInstance().register(rep, state.getDefaultValue());

		return result;
	}

	/**
	 * Saves only when updateColor finds the id. A color change does not republish the action
	 * category.
	 */
	public final void updateValue(String id, String color) {
		StateEntry node = rootFolder.updateColor(id, color);
		if (node != null) {
			saveValues();
		}
	}

	/**
	 * True only when the folder at parentPath has a direct child folder whose name equals path,
	 * ignoring case. Value nodes with that name and deeper descendants do not count.
	 */
	public final boolean containsValueName(String parentPath, String path) {
		StateNode root = rootFolder;
		if (!parentPath.isBlank()) {
			root = rootFolder.findFolder(parentPath);
		}

		if (root == null || root.getChildren() == null) {
			return false;
		}
		for (StateNode node : root.getChildren()) {
			if (node.isFolderNode() && node.getName().equalsIgnoreCase(path)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Like containsValueName, a folder that does not resolve returns false.
	 */
	public final boolean containsValueInFolder(String parentFolder, String id) {
		StateNode root = rootFolder;
		if (!parentFolder.isBlank()) {
			root = rootFolder.findFolder(parentFolder);
		}

		
		if(root != null && root.getChildren() != null) {
			for (StateNode node : root.getChildren()) {
				// Only direct children that carry a state are checked, with ids compared ignoring
				// case. Nested folders are not searched.
				if (node.getState() != null && node.getState().getId() != null && node.getState().getId().equalsIgnoreCase(id)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Creates the folder without saving or republishing, so callers such as CreateFolderHandler
	 * must call saveValues themselves.
	 */
	public final void addFolder(String parent, String name) {
		StateNode root = rootFolder;
		if (!parent.isBlank()) {
			root = rootFolder.findFolder(parent);
		}

		if (root != null) {
			root.createFolder(name);
		} else {
			Logger
					.getInstance()
					.logError(
							"Values",
							"Could not add folder. Current folder does not exists. Fully restart Panel Deck and try again. If it persists, go to the Panel Deck discord and ask for assistance.");
		}
	}

	public final boolean hasFolder(String path) {
		return rootFolder.containsState(path);
	}

	/**
	 * Removes the node from the tree only in memory. The change reaches disk with the next
	 * saveValues call.
	 */
	public final void removeFolder(String path) {
		System.err.println("Remove folder: " + path);
		rootFolder.removeByPath(path);
	}

	public final StateNode getRootFolder() {
		return rootFolder;
	}

	/**
	 * Moves entry from the folder at oldPath to the folder at targetPath, with blank paths meaning
	 * the root. It then saves and republishes.
	 */
	public final void moveValue(StateNode entry, String targetPath, String oldPath) {
		StateNode oldFolder = oldPath.isBlank() ? rootFolder : rootFolder.findFolder(oldPath);
		StateNode targetFolder = targetPath.isBlank() ? rootFolder : rootFolder.findFolder(targetPath);

		if (oldFolder == null || targetFolder == null) {
			Logger.getInstance().logError("Values", "Could not move the Value as it seems the origin or the destination folder is existing.");
			return;
		}

		if (oldFolder.isFolderNode() && targetFolder.isFolderNode()) {
			// Example: a blank targetPath and entry name X give "/X", which is trimmed to "X". If
			// that equals oldPath ignoring case, the method returns without moving anything.
			String newPath = targetPath + "/" + entry.getName();
			if (newPath.startsWith("/")) {
				newPath = newPath.substring(1);
			}
			if (newPath.equalsIgnoreCase(oldPath)) {
				return;
			}

			targetFolder.addChild(entry);
			oldFolder.removeChild(entry);

			saveValues();
			recordUpdatedState();
		} else {
			Logger.getInstance().logError("Values", "Could not move the Value as it seems the origin or the destination is not a folder.");
		}
	}

	/**
	 * Builds a fresh states category from the whole tree and adds it to ActionManager.
	 * recordUpdatedState below builds it the same way but replaces the existing category, and that
	 * is what the mutators here use.
	 */
	public final void recordAddedState() {
		ActionCategory cat = new ActionCategory(Messages.get("ActionCat.states"));
		this.rootFolder.exportTo(cat);
		ActionManager.getInstance().addCategory(cat);
	}

	private void recordUpdatedState() {
		ActionCategory cat = new ActionCategory(Messages.get("ActionCat.states"));
		this.rootFolder.exportTo(cat);
		ActionManager.getInstance().updateCategory(cat);
	}

	/**
	 * Returns the top-level tree items. When includeFuncVals is set, the first item is a synthetic
	 * folder holding the ten LocalValues entries, followed by the items filterTree gives for
	 * targetedPath.
	 */
	public final ArrayList<TreeItem<StateNode>> getValueTreeItems(String targetedPath, boolean includeFuncVals) {
		ArrayList<TreeItem<StateNode>> result = new ArrayList<>();

		// Add Local Values
		if (includeFuncVals) {
			StateNode functVal = new StateNode();
			functVal.markAsFolder();
			functVal.setName(Messages.get("LocalStates.local_values"));

			TreeItem<StateNode> fuctItem = new TreeItem<>(functVal);
			addLocalValueItem(fuctItem, LocalValues.first);
			addLocalValueItem(fuctItem, LocalValues.second);
			addLocalValueItem(fuctItem, LocalValues.third);
			addLocalValueItem(fuctItem, LocalValues.fourth);
			addLocalValueItem(fuctItem, LocalValues.fifth);
			addLocalValueItem(fuctItem, LocalValues.sixth);
			addLocalValueItem(fuctItem, LocalValues.seventh);
			addLocalValueItem(fuctItem, LocalValues.eighth);
			addLocalValueItem(fuctItem, LocalValues.ninth);
			addLocalValueItem(fuctItem, LocalValues.tenth);

			result.add(fuctItem);
		}

		result.addAll(rootFolder.filterTree(targetedPath, false));

		return result;
	}

	/**
	 * Each local value becomes a detached node with an empty default value. It is never added to
	 * rootFolder, so it is not saved.
	 */
	private static void addLocalValueItem(TreeItem<StateNode> fuctItem, StateInfo entry) {
		StateNode value = new StateNode();

		value.setName(entry.name);
		value.setState(new StateEntry(entry.id, entry.name, ""));

		TreeItem<StateNode> item = new TreeItem<>(value);
		fuctItem.getChildren().add(item);
	}

	public final int getValueCount() {
		return rootFolder.countStates();
	}

	/**
	 * The result is a new list, so callers can add to or remove from it without changing the tree.
	 */
	public final ArrayList<StateEntry> getAllValues() {
		ArrayList<StateEntry> result = new ArrayList<>();
		result.addAll(rootFolder.getAllStates());
		return result;
	}

	/**
	 * Lists a folder's children in sorted order, preceded by a ".." folder entry whenever
	 * targetedPath is not blank. A path that does not resolve yields only the ".." entry.
	 */
	public final ArrayList<StateNode> getFolderContents(String targetedPath) {
		StateNode folder = rootFolder;
		if (!targetedPath.isBlank()) {
			folder = rootFolder.findFolder(targetedPath);
		}

		ArrayList<StateNode> result = new ArrayList<>();
		if (!targetedPath.isBlank()) {
			// Entry to go back to the parent folder
			StateNode back = new StateNode();
			back.setName("..");
			back.markAsFolder();
			result.add(back);
		}

		if (folder != null && folder.getChildren() != null) {
			// Sorting works in place on the folder's own child list, so the tree's stored order
			// changes as well.
			Collections.sort(folder.getChildren());
			result.addAll(folder.getChildren());
		}
		return result;
	}

	/** A colorful list of colors */
	public static String[]	colorHexes	= new String[] { "#4682d4", "#d81717", "#a046d4", "#61ca37", "#ebcf4c", "#7e5019", "#ff8a00", "#8fa82a", "#479d9a", "#00aeff", "#f757ea" };

	/**
	 * colorNames[i] labels colorHexes[i]. Both arrays hold 11 entries, so they must be edited
	 * together to keep the same length and order.
	 */
	public static String[]	colorNames	= new String[] { "Blue", "Red", "Purple", "Green", "Gold", "Brown", "Orange", "Olive", "Dark Mint", "Light Blue", "Pink" };
}
