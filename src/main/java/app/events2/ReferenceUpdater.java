package app.events2;

import app.action.audio.model.PlayAudioAction;
import app.action.audio.model.PlayAudioFileAction;
import app.actions.ClipboardToValueAction;
import app.actions.CopyImageToClipboardAction;
import app.fileactions.AppendToFileAction;
import app.fileactions.CreateFileAction;
import app.fileactions.DeleteFileAction;
import app.fileactions.FileContentsToStateAction;
import app.fileactions.FileGetLineToValueAction;
import app.fileactions.GetFileLineCountAction;
import app.fileactions.IfFileAction;
import app.fileactions.UrlToFileAction;
import app.fileactions.WriteToFileAction;
import app.events.obs.LogicEventStateAwareness;
import app.action.flow.ExecuteTemplateAction;
import app.action.flow.logic.IfConditionsAction;
import app.action.flow.IfStateAction;
import app.action.flow.logic.condition.IfCondition;
import app.action.launch.RunScriptAction;
import app.startapp.StartApplicationAction;
import app.actions.pages.GoToPageAction;
import app.actions.pages.GoToPageOnDeviceAction;
import app.action.customstate.GetIndexOfAction;
import app.action.customstate.GetLengthAction;
import app.action.customstate.GetOccurrencesAction;
import app.action.customstate.IncrementCustomStateAction;
import app.action.customstate.RandomizeCustomStateAction;
import app.action.customstate.ReplaceInStateAction;
import app.action.customstate.RoundNumberAction;
import app.action.customstate.SetCustomStateAction;
import app.action.customstate.SetValueCapitalizationAction;
import app.action.customstate.SplitAndGetAction;
import app.action.customstate.SubstringAction;
import app.action.customstate.TrimValueAction;
import app.action.customstate.UrlToStateAction;
import app.action.state.model.ValueToStateAction;
import app.action.system.OpenFileAction;
import app.action.system.OsExecAction;
import app.action.system.VlcAction;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.StringStore;
import app.flows.ActionVisitor;
import app.values.ui.StateRegistry;
import app.state.model.StateEntry;
import app.feature.transfer.model.StateReference;
import app.obs.action.SetSourceImageAction;
import app.integration.twitch.action.TwitchSourceStateAction;
import app.integration.twitch.action.TwitchSourceValueAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility for remapping references after pages, templates or files were copied over
 * to a target context: external file paths, template ids, page names and state ids.
 * Instances pair a label with a store.
 */
public final class ReferenceUpdater {

	private StringStore store;
	private String label;
	
	
	/**
	 * Go through all pages and macros and re-map all external paths,
	 * that are physical files, to their new locations,
	 * after files were copied into target-context.
	 * @param actionContext Holds all pages and macros to map through
	 * @param paths Map of paths, reference path and newly created file path - will have same file name, but different directory.
	 */
	public static void remapExternalPaths(ActionContext actionContext, HashMap<String, String> paths) {
		
		// Loop through remap list
		for (Map.Entry<String, String> entry: paths.entrySet() ) {
			// Get needed information
			String originalPath = entry.getKey().replace("externalImages\\", "").replace("externalAudio\\", "").replace("externalTexts\\", "").replace("externalScripts\\", "")
												.replace("externalImages/", "").replace("externalAudio/", "").replace("externalTexts/", "").replace("externalScripts/", "");
			// Only the bare file name is matched, so a key such as "externalImages/logo.png"
			// becomes "logo.png". Both separator styles are stripped because keys may come from
			// either path form.
			String targetPath = entry.getValue();

			// Go through pages
			for (int i = 0; i < actionContext.getPageCount(); i++) {
				// ...and their buttons
				for (int j = 0; j < actionContext.getButtonCount(); j++) {
					// Every page is visited with the same button count, so each page is expected
					// to hold getButtonCount() buttons.
					ButtonModel button = actionContext.getButton(i, j);
					
					// Go through all normal press actions
					replaceExternalFileRef(button.getActions(), originalPath, targetPath);
					// Go through all release actions
					replaceExternalFileRef(button.getEvents(), originalPath, targetPath);
					
				}
			}
				
		}
		
	}


	/**
	 * Go through all scene actions and re-map all external paths,
	 * that are physical files, to their new locations,
	 * after files were copied into target-scene.
	 * @param actionContext Holds all scene actions to map through
	 * @param paths Map of paths, reference path and newly created file path - will have same file name, but different directory.
	 */
	public static void remapSceneExternalPaths(ActionVisitor actionContext, HashMap<String, String> paths) {
		
		// Loop through remap list
		for (Map.Entry<String, String> entry: paths.entrySet() ) {
			// Get needed information
			String originalPath = entry.getKey().replace("externalImages\\", "").replace("externalAudio\\", "").replace("externalTexts\\", "").replace("externalScripts\\", "")
												.replace("externalImages/", "").replace("externalAudio/", "").replace("externalTexts/", "").replace("externalScripts/", "");
			String targetPath = entry.getValue();

			// Go through scene actions
			replaceExternalFileRef(actionContext.getSteps(), originalPath, targetPath);

		}
		
	}

	
	/**
	 * Goes through all actions, checks if any needs the external file and updates reference.
	 * @param actions List of actions to go through
	 * @param originalPath File name to look for, with the external folder prefix removed
	 * @param targetPath The new path of the file (+ default filename), where the file was stored to during import.
	 */
	private static void replaceExternalFileRef(ArrayList<BaseAction> actions, String originalPath, String targetPath) {
		// Go through actions
		for (BaseAction action : actions) {
			// Check if it has file path stored
			if (action instanceof OsExecAction) {
				OsExecAction a = (OsExecAction) action;
				// Only mode 2 carries a file path here; other modes are left untouched even if
				// their path ends with the same name.
				if (a.getMode() == 2 && a.getPath() != null) {
					// If file has same endings, then set the new file path
					if (!a.getPath().isEmpty() && (a.getPath().endsWith("/" + originalPath) || a.getPath().endsWith("\\" + originalPath)) ) {
						a.setPath(targetPath);
					}
				}
			} else if (action instanceof OpenFileAction) {
				OpenFileAction a = (OpenFileAction) action;
				// File-based actions are only relinked when the old file still exists on disk, so
				// a reference whose source file is already gone keeps its old path.
				if (a.getFile() != null && a.getFile().exists()) {
					// If file has same endings, then set the new file path
					if ((a.getFile().getAbsolutePath().endsWith("/" + originalPath) || a.getFile().getAbsolutePath().endsWith("\\" + originalPath)) ) {
						// The new path is written through setValue under the action's own key, not
						// a setter, so the key has to match what the action reads back.
						a.setProperty("kP", targetPath);
					}
				}
			} else if (action instanceof VlcAction) {
				
				VlcAction a = (VlcAction) action;
				
				if (a.getFile() != null && a.getFile().exists()) {
					if ((a.getFile().getAbsolutePath().endsWith("/" + originalPath) || a.getFile().getAbsolutePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("KEY_PATH", targetPath);
					}
				}
				
			} else if (action instanceof CopyImageToClipboardAction) {
				CopyImageToClipboardAction a = (CopyImageToClipboardAction) action;
				// String-based paths are checked for emptiness rather than existence, so these are
				// remapped even when the old file is missing.
				if (a.getFilePath() != null && !a.getFilePath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getFilePath().endsWith("/" + originalPath) || a.getFilePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("KEY_IP", targetPath);
					}
				} 
			} else if (action instanceof StartApplicationAction) {
				StartApplicationAction a = (StartApplicationAction) action;
				if (a.getPath() != null && new File(a.getPath()).exists()) {
					// If file has same endings, then set the new file path
					if ((new File(a.getPath()).getAbsolutePath().endsWith("/" + originalPath) || new File(a.getPath()).getAbsolutePath().endsWith("\\" + originalPath)) ) {
						a.setPath(targetPath);
					}
				}
			} else if (action instanceof RunScriptAction) {
				RunScriptAction a = (RunScriptAction) action;
				if (a.getFilePath() != null && !a.getFilePath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getFilePath().endsWith("/" + originalPath) || a.getFilePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("kF", targetPath);
					}
				}
			} else if (action instanceof SetSourceImageAction) {
				SetSourceImageAction a = (SetSourceImageAction) action;
				if (a.getImageFile() != null && a.getImageFile().exists()) {
					// If file has same endings, then set the new file path
					if ((a.getImageFile().getAbsolutePath().endsWith("/" + originalPath) || a.getImageFile().getAbsolutePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("kT", targetPath);
					}
				}
			} else if (action instanceof PlayAudioAction) {
				PlayAudioAction a = (PlayAudioAction) action;
				if (a.getAudioPath() != null && !a.getAudioPath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getAudioPath().endsWith("/" + originalPath) || a.getAudioPath().endsWith("\\" + originalPath)) ) {
						a.setProperty("KEY_PATH_AUDIO", targetPath);
					}
				} 
			} else if (action instanceof PlayAudioFileAction) {
				PlayAudioFileAction a = (PlayAudioFileAction) action;
				if (a.getAudioFile() != null && a.getAudioFile().exists()) {
					// If file has same endings, then set the new file path
					if ((a.getAudioFile().getAbsolutePath().endsWith("/" + originalPath) || a.getAudioFile().getAbsolutePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("kPA", targetPath);
					}
				}
			} else if (action instanceof WriteToFileAction) {
				WriteToFileAction a = (WriteToFileAction) action;
				// The path is read with a null StringStore, so the raw stored path is compared
				// rather than a resolved one.
				if (a.resolvePath((StringStore) null) != null && !a.resolvePath((StringStore) null).isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.resolvePath((StringStore) null).endsWith("/" + originalPath) || a.resolvePath((StringStore) null).endsWith("\\" + originalPath)) ) {
						a.setFilePath(targetPath);
					}
				} 
			} else if (action instanceof AppendToFileAction) {
				AppendToFileAction a = (AppendToFileAction) action;
				
				if (a.getResolvedFilePath() != null && !a.getResolvedFilePath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getResolvedFilePath().endsWith("/" + originalPath) || a.getResolvedFilePath().endsWith("\\" + originalPath)) ) {
						a.setFilePath(targetPath);
					}
				} 
			} else if (action instanceof CreateFileAction) {
				CreateFileAction a = (CreateFileAction) action;
				if (a.getFilePath() != null && !a.getFilePath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getFilePath().endsWith("/" + originalPath) || a.getFilePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("kF", targetPath);
					}
				} 
			} else if (action instanceof DeleteFileAction) {
				DeleteFileAction a = (DeleteFileAction) action;
				if (a.resolveFilePath((StringStore) null) != null && !a.resolveFilePath((StringStore) null).isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.resolveFilePath((StringStore) null).endsWith("/" + originalPath) || a.resolveFilePath((StringStore) null).endsWith("\\" + originalPath)) ) {
						a.setFilePath(targetPath);
					}
				} 
			} else if (action instanceof FileContentsToStateAction) {
				FileContentsToStateAction a = (FileContentsToStateAction) action;
				if (a.resolveFilePath((StringStore) null) != null && !a.resolveFilePath((StringStore) null).isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.resolveFilePath((StringStore) null).endsWith("/" + originalPath) || a.resolveFilePath((StringStore) null).endsWith("\\" + originalPath)) ) {
						a.setFilePath(targetPath);
					}
				} 
			}else if (action instanceof IfFileAction) {
				IfFileAction a = (IfFileAction) action;
				if (a.getPath() != null && !a.getPath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getPath().endsWith("/" + originalPath) || a.getPath().endsWith("\\" + originalPath)) ) {
						a.setPath(targetPath);
					}
				} 
			} else if (action instanceof UrlToFileAction) {
				UrlToFileAction a = (UrlToFileAction) action;
				if (a.getFilePath() != null && !a.getFilePath().isEmpty()) {
					// If file has same endings, then set the new file path
					if ((a.getFilePath().endsWith("/" + originalPath) || a.getFilePath().endsWith("\\" + originalPath)) ) {
						a.setProperty("kF", targetPath);
					}
				} 
			}
		}
	}


	/**
	 * Remaps template ids for template executing actions
	 * in given actionContext to target templates
	 * @param actionContext Holds pages and macros to remap references in
	 * @param macroIdList Template ids to remap (from, to)
	 */
	public static void remapStateIds(ActionContext actionContext, HashMap<Integer, Integer> macroIdList) {

		// Same page-by-button walk as for external paths; press and release lists are remapped
		// separately, and a mapped id is rewritten in both.
		for (int i = 0; i < actionContext.getPageCount(); i++) {
			for (int j = 0; j < actionContext.getButtonCount(); j++) {
				ButtonModel button = actionContext.getButton(i, j);
				// Remap press actions
				remapStateIdList(button.getActions(), macroIdList);
				// Remap release actions
				remapStateIdList(button.getEvents(), macroIdList);
			}
		}
	}
	
	/**
	 * Remap template ids for given action list. Updates template references
	 * to newly set/created references
	 * @param actions Actions to remap references in
	 * @param macroIdList Template ids to remap (from, to)
	 */
	public static void remapStateIdList(ArrayList<BaseAction> actions, HashMap<Integer, Integer> macroIdList) {
		for (BaseAction action : actions) {
			// Check if action is a template-executing action
			if (action instanceof ExecuteTemplateAction) {
				// Only the first matching entry is applied and the loop stops, so a mapped id is
				// not looked up again in the same pass. With {5→7, 7→9}, an id of 5 ends as 7, not
				// 9.
				ExecuteTemplateAction a = (ExecuteTemplateAction) action;
				// Check the id list and search for match
				for (Map.Entry<Integer, Integer> entry: macroIdList.entrySet() ) {
					// Comparing with == on a Map key unboxes the Integer when getTemplateId
					// returns a primitive int. If both sides were Integer objects, values above
					// the small cached range would no longer compare equal.
					if (a.getFlowId() == entry.getKey()) {
						// Found a match, set new id
						a.setFlowId(entry.getValue());
						// Break out
						break;
					}
				}
			}
		}
	}

	/**
	 * Remap page names in given action context / pages and all their containing actions
	 * @param actionContext Holding pages and their actions
	 * @param pageNameList All page names to remap (from, to)
	 */
	public static void remapPageNames(ActionContext actionContext, HashMap<String, String> pageNameList) {

		for (int i = 0; i < actionContext.getPageCount(); i++) {
			for (int j = 0; j < actionContext.getButtonCount(); j++) {
				ButtonModel button = actionContext.getButton(i, j);
				// Remap press actions
				remapPageNameList(button.getActions(), pageNameList);
				// Remap release actions
				remapPageNameList(button.getEvents(), pageNameList);

			}
		}
	}
	
	/**
	 * Remap page names for given action list in page(s)
	 * @param actions Actions to remap references in
	 * @param pageNameList All page names to remap (from, to)
	 */
	public static void remapPageNameList(ArrayList<BaseAction> actions, HashMap<String, String> pageNameList) {
		for (BaseAction action : actions) {

			// Check if it is a page switching action
			if (action instanceof GoToPageAction) {
				GoToPageAction a = (GoToPageAction) action;
				// Check the page name list and search for match
				for (Map.Entry<String, String> entry: pageNameList.entrySet() ) {
					// Page names match ignoring case, so "Main" and "main" are treated as the same
					// page. A null page name on the action would throw here.
					if (a.getPageName().equalsIgnoreCase(entry.getKey())) {
						// Found a match, set new name
						a.setProperty("KEY_PAGE_NAME", entry.getValue());
						// Break out
						break;
					}
				}

				// Check if it is a page switching action for a device
			} else if (action instanceof GoToPageOnDeviceAction) {
				// The device variant stores its page name under a different key than
				// GoToPageAction, so each branch sets its own.
				GoToPageOnDeviceAction a = (GoToPageOnDeviceAction) action;
				// Check the page name list and search for match
				for (Map.Entry<String, String> entry: pageNameList.entrySet() ) {
					if (a.getPageName().equalsIgnoreCase(entry.getKey()) ) {
						// Found a match, set new name
						a.setProperty("kPP", entry.getValue());
						// Break out
						break;
					}
				}
			}
		}
	}

	/**
	 * Creates an instance holding a label and a store.
	 * @param pagesOrMacros Label
	 * @param store Store to keep
	 */
	public ReferenceUpdater(String pagesOrMacros, StringStore store) {
		// The label and store are only kept and handed back through the getters; the static
		// remapping methods do not use them.
		this.label = pagesOrMacros;
		this.store = store;
	}

	/**
	 * Updates event actions to work with original state ids again, after they have been changed (during download/copy events to scenes)
	 * @param actionContext Pages and their actions with new state ids
	 * @param prevIDStateList All previous state ids (from source).
	 */
	public static void relinkStates(ActionContext actionContext, ArrayList<StateReference> prevIDStateList) {
		// Go through actions and look for actions referencing states
		for (int i = 0; i < actionContext.getPageCount(); i++) {

			// Relinking walks the same page and button grid as the other remap methods, covering
			// both press and release actions.
			for (int j = 0; j < actionContext.getButtonCount(); j++) {
				ButtonModel button = actionContext.getButton(i, j);
				// Remap press actions
				relinkStateList(button.getActions(), prevIDStateList);
				// Remap release actions
				relinkStateList(button.getEvents(), prevIDStateList);
			}
		}
	}
	
	/**
	 * Updates event actions to work with original state ids again, after they have been changed (when downloading or copy-pasting pages)
	 * @param actionList Actions to re-link with new states
	 * @param prevIDStateList All previous state ids (from source).
	 */
	public static void relinkStateList(ArrayList<BaseAction> actionList, ArrayList<StateReference> prevIDStateList) {
		for (BaseAction action : actionList) {

			// Go for all if actions
			if (action instanceof IfStateAction) {
				IfStateAction ifState = (IfStateAction) action;

				for(StateReference previousState : prevIDStateList) {
					// A state reference matches when its current id equals the action's id,
					// ignoring case. The action then takes the original id, which undoes the id
					// change made during copying.
					if(previousState.getCurrentId().equalsIgnoreCase(ifState.getStateName())) {
						ifState.setStateName(previousState.getOriginalId());
						break;
					}
				}
				// Go for all if sub actions, too
			} else if (action instanceof IfConditionsAction) {

				// Go through sub actions
				for (IfCondition ifAction : ((IfConditionsAction) action).getConditions()) {
					// Get linked states (on action + option)
					StateEntry linkedState = ifAction.getState();

					// Conditions without a linked state are skipped. The StateEntry is changed in
					// place, so the condition sees the original id without a setter call.
					if (linkedState != null) {
						for(StateReference previousState : prevIDStateList) {
							if(previousState.getCurrentId().equalsIgnoreCase(linkedState.getId())) {

								// Was found, update state id
								linkedState.setId(previousState.getOriginalId());

								break;
							}
						}
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof SetCustomStateAction) {
				SetCustomStateAction a = (SetCustomStateAction) action;
				// A state id missing from the registry (a native state) leaves the action unchanged.
				StateEntry stateEntry = StateRegistry.getInstance().findValue(a.getConnectorId());

				for(StateReference previousState : prevIDStateList) {
					if(stateEntry != null && previousState.getCurrentId().equalsIgnoreCase(stateEntry.getId())) {

						// Was found, update state id
						a.setConnectorId(previousState.getOriginalId());
						// The name is restored along with the id so the displayed state stays
						// consistent with the relinked one.
						a.setConnectorName(previousState.getOriginalName());
						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof IncrementCustomStateAction) {
				IncrementCustomStateAction a = (IncrementCustomStateAction) action;
				StateEntry stateEntry = StateRegistry.getInstance().findValue(a.getStateId());

				for(StateReference previousState : prevIDStateList) {
					if(stateEntry != null && previousState.getCurrentId().equalsIgnoreCase(stateEntry.getId())) {

						// Was found, update state id
						a.setStateId(previousState.getOriginalId());
						a.setStateDisplayName(previousState.getOriginalName());
						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof RandomizeCustomStateAction) {
				RandomizeCustomStateAction a = (RandomizeCustomStateAction) action;
				StateEntry stateEntry = StateRegistry.getInstance().findValue(a.getStateId());

				for(StateReference previousState : prevIDStateList) {
					if(stateEntry != null && previousState.getCurrentId().equalsIgnoreCase(stateEntry.getId())) {

						// Was found, update state id
						a.setStateId(previousState.getOriginalId());

						// Only the id is restored for this action type, not the name.
						break;
					}
				}
				
				// Check if it is an event action of sort
			} else if (action instanceof LogicEventStateAwareness) {
				// This check comes after the specific state actions, so any of them that also
				// implement LogicEventStateAwareness are handled by their own branch first.
				LogicEventStateAwareness a = (LogicEventStateAwareness) action;
				// ID linking fails if the given state id is not available
				StateEntry stateEntry = StateRegistry.getInstance().findValue(a.getStateId());
				// A missing registry entry is logged and the action is left unchanged instead of
				// failing the whole relink.
				if (stateEntry != null) {

					for(StateReference previousState : prevIDStateList) {
						if(previousState.getCurrentId().equalsIgnoreCase(stateEntry.getId())) {

							// Was found, update state id
							a.setStateId(previousState.getOriginalId());

							break;
						}
					}

				} else {
					Logger.getInstance().logWarning("Pages", "Importing Page has issues: Given state id is not available (ignore if native TP state): " + a.getStateId());
				}
				// Check if it is an event action of sort
			} else if (action instanceof FileContentsToStateAction) {
				// FileContentsToStateAction is caught here by its state id; its file path is
				// handled separately by replaceExternalFileRef.
				FileContentsToStateAction a = (FileContentsToStateAction) action;
				StateEntry stateEntry = StateRegistry.getInstance().findValue(a.getStateName());

				for(StateReference previousState : prevIDStateList) {
					if(stateEntry != null && previousState.getCurrentId().equalsIgnoreCase(stateEntry.getId())) {

						// Was found, update state id
						// Its stateName holds the state id, so only the id is written back.
						a.setStateName(previousState.getOriginalId());
						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof FileGetLineToValueAction) {
				FileGetLineToValueAction a = (FileGetLineToValueAction) action;
				// The target state entry is changed in place and then set back on the action. The
				// final set keeps the action consistent even if getTargetState returns a copy.
				StateEntry toSet = a.getValue();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValue(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof GetFileLineCountAction) {
				GetFileLineCountAction a = (GetFileLineCountAction) action;
				StateEntry toSet = a.getValue();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValue(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof ReplaceInStateAction) {
				ReplaceInStateAction a = (ReplaceInStateAction) action;
				StateEntry toSet = a.getState();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setState(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof UrlToStateAction) {
				UrlToStateAction a = (UrlToStateAction) action;
				StateEntry toSet = a.getState();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setState(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof RoundNumberAction) {
				RoundNumberAction a = (RoundNumberAction) action;
				StateEntry toSet = a.getState();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setState(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof SetValueCapitalizationAction) {
				SetValueCapitalizationAction a = (SetValueCapitalizationAction) action;
				StateEntry toSet = a.getState();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setState(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof GetIndexOfAction) {
				GetIndexOfAction a = (GetIndexOfAction) action;
				StateEntry toSet = a.getValueRef();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValueRef(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof GetLengthAction) {
				GetLengthAction a = (GetLengthAction) action;
				StateEntry toSet = a.getValueRef();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValueRef(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof GetOccurrencesAction) {
				GetOccurrencesAction a = (GetOccurrencesAction) action;
				StateEntry toSet = a.getValueRef();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValueRef(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof SplitAndGetAction) {
				SplitAndGetAction a = (SplitAndGetAction) action;
				StateEntry toSet = a.getValueRef();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValueRef(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof SubstringAction) {
				SubstringAction a = (SubstringAction) action;
				StateEntry toSet = a.getValueRef();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setValueRef(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof TrimValueAction) {
				TrimValueAction a = (TrimValueAction) action;
				StateEntry toSet = a.getTargetValue();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setTargetValue(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof ValueToStateAction) {
				ValueToStateAction a = (ValueToStateAction) action;
				StateEntry toSet = a.getTargetState();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setTargetState(toSet);

						break;
					}
				}

				// Check if it is an event action of sort
			} else if (action instanceof ClipboardToValueAction) {
				ClipboardToValueAction a = (ClipboardToValueAction) action;
				StateEntry toSet = a.getTargetValue();

				for(StateReference previousState : prevIDStateList) {
					if(previousState.getCurrentId().equalsIgnoreCase(toSet.getId())) {

						// Was found, update state id
						toSet.setId(previousState.getOriginalId());
						toSet.setPrettyName(previousState.getOriginalName());
						a.setTargetValue(toSet);

						break;
					}
				}

				// Check if you need to update the source state reference
			} else if (action instanceof TwitchSourceValueAction) {
				TwitchSourceValueAction a = (TwitchSourceValueAction) action;
				// The same in-place rewrite is used for the source entry referenced by this
				// action.
				StateEntry sourceEntry = a.getTargetState();
				for(StateReference previousState : prevIDStateList) {
					if (previousState.getCurrentId().equalsIgnoreCase(sourceEntry.getId())) {
						// Was found, update source entry reference
						sourceEntry.setId(previousState.getOriginalId());
						sourceEntry.setPrettyName(previousState.getOriginalName());
						a.setTargetState(sourceEntry);

						break;
					}
				}

				// Check if you need to update the source state reference
			} else if (action instanceof TwitchSourceStateAction) {
				TwitchSourceStateAction a = (TwitchSourceStateAction) action;
				StateEntry sourceEntry = a.getTargetState();
				for(StateReference previousState : prevIDStateList) {
					if (previousState.getCurrentId().equalsIgnoreCase(sourceEntry.getId())) {
						// Was found, update source entry reference
						sourceEntry.setId(previousState.getOriginalId());
						sourceEntry.setPrettyName(previousState.getOriginalName());
						a.setTargetState(sourceEntry);

						break;
					}
				}
			}
		}
	}

	/**
	 * @return The store given on creation
	 */
	public final StringStore getStore() {
		// Returns the store passed to the constructor.
		return store;
	}

	/**
	 * @return The label given on creation
	 */
	public final String getLabel() {
		// Returns the label passed to the constructor.
		return label;
	}
}
