/*
 * Keeps every flow in one tree of FlowNode folders under rootFolder, owned by a lazily created
 * singleton that loads the tree from disk when it is built. Data is stored as encoded JSON in
 * flows.dat; an older flat templates.dat array is read only when flows.dat is absent, and save
 * always writes flows.dat. Lookups by id or name walk the tree, and ActionVisitor uses them for
 * dependencies and uniqueness. Some mutators save at once, while addFlowToFolder, addUniqueFlow,
 * addFolder and removeFolder leave saving to the caller.
 */
package app.flows;

import app.core.text.AppPaths;
import app.core.log.Logger;
import app.core.model3.TriggerInfo;
import app.core.tree.FlowNode;
import app.events2.EventBus2;
import app.events2.StringCodec;
import app.state.model.StateEntry;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import javafx.scene.control.TreeItem;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlowManager 
{
	/**
	 * Both paths are fixed when the class loads, from the data path at that moment.
	 */
	private static Path templatesFile = Paths.get(AppPaths.getDataPath() + File.separator +"templates.dat");
	private static Path flowsFile = Paths.get(AppPaths.getDataPath() + File.separator +"flows.dat");
	
	private static FlowManager instance;
	
	private FlowNode rootFolder = new FlowNode();

	/**
	 * Registers with the event bus and loads before returning, so the tree is filled before
	 * getInstance hands out the new instance.
	 */
	private FlowManager() {
		EventBus2.getInstance().register(this);
		load();
	}

	public static FlowManager getInstance() 
	{
		// Checked again inside the lock so that two threads racing on first use build only one
		// manager.
		if (instance == null) 
		{
			synchronized (FlowManager.class) 
			{
				if (instance == null)
				{
					instance = new FlowManager();
				}
			}
		}
		return instance;
	}
	
	public final void addFlow(ActionVisitor flow, String currentFolder)
	{
		addFlowToFolder(flow, currentFolder);

		save();
	}
	
	/**
	 * An empty path means the root folder; a path that resolves to no folder logs an error and the
	 * flow is not added. The node takes the flow's current name.
	 */
	public final void addFlowToFolder(ActionVisitor flow, String currentFolderPath)
	{
		FlowNode currentFolder = currentFolderPath.isEmpty()?rootFolder:rootFolder.findFolder(currentFolderPath);
		
		FlowNode node = new FlowNode();
		node.setFlowObject(flow);
		node.setName(flow.getName());

		if(currentFolder != null)
		{
			currentFolder.addChild(node);
		}else {
			Logger.getInstance().logError("Flows", "Could not add flow. Current folder does not exists.");
		}
	}

	private void load()
	{
		try {
			if(flowsFile.toFile().exists()) // if 'flows.dat' exists, use this format
			{
				try {
					String content = FileUtils.readFileToString(flowsFile.toFile(), "UTF-8");
					// A decode or parse failure here is logged and the file is copied aside, without
					// falling back to templates.dat.
					content = StringCodec.decode(content);
					JSONObject jsonRoot = new JSONObject(content);
					rootFolder.loadFromJson(jsonRoot);
				}
				catch(Exception e) {
					// file corrupted
					Logger.getInstance().logError("Flows", "Flows Loading error: "+e.getMessage());
					// Keeps a .bak copy of the unreadable file before a later save writes over
					// flows.dat.
					FileUtils.copyFile(flowsFile.toFile(), new File(flowsFile.toString() + ".bak"));
				}
			}
			else if(templatesFile.toFile().exists()) // if 'templates.dat' exists, use an older format with no folders/tree structure
			{
				String content = FileUtils.readFileToString(templatesFile.toFile(), "UTF-8");
				content = StringCodec.decode(content);
				
				// Each array element becomes a flow placed directly under the root, since this
				// format has no folders.
				JSONArray data = new JSONArray(content);
				for(int i = 0; i < data.length(); i++)
				{
					ActionVisitor actionVisitor = ActionVisitor.fromJson(data.getJSONObject(i));
					FlowNode node = new FlowNode();
					node.setName(actionVisitor.getName());
					node.setFlowObject(actionVisitor);
					
					rootFolder.addChild(node);
				}
			}
		} 
		catch (Exception exc) 
		{
			Logger.getInstance().logError("Flows", "Flows Loading error: "+exc.getMessage());
		}
	}

	/**
	 * On failure the whole dump, encode and write is tried once more after 500 ms; a second
	 * failure is only printed, so callers are never told that saving failed.
	 */
	public final void save()
	{
		try {
			String root = rootFolder.dumpJson();
			String content = StringCodec.encode(root);
			FileUtils.writeStringToFile(flowsFile.toFile(), content, "UTF-8");
		} catch (Exception exc) {
			try {
				Thread.sleep(500);
				String root = rootFolder.dumpJson();
				String content = StringCodec.encode(root);
				FileUtils.writeStringToFile(flowsFile.toFile(), content, "UTF-8");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Folders are removed by name and flows by their flow id; the file is saved only when a node
	 * was actually removed.
	 */
	public final void removeNode(FlowNode node)
	{
		boolean done = false;
		if(node.isFolder())
		{
			done = rootFolder.removeByName(node.getName());
		}else {
			ActionVisitor actionVisitor = node.getFlowObject();
			done = rootFolder.removeByFlowId(actionVisitor.getId());
		}
		
		if(done)
		{
			save();
		}
	}

	public final ActionVisitor getFlowById(int flowId)
	{
		return rootFolder.findFlowObjectById(flowId);
	}

	/**
	 * Adds the flow to the root folder, renaming it if the name is taken.
	 * Returns 1 if the name was kept, 2 if it was changed.
	 */
	public final int addUniqueFlow(ActionVisitor flow)
	{
		String name = flow.getName();
		int result = 1;
		int count = 0;
		while(hasFlow(name))
		{
			name += count;
			count++;
			result = 2;
		}
		flow.setName(name);

		FlowNode node = new FlowNode();
		node.setName(name);
		node.setFlowObject(flow);
		rootFolder.addChild(node);
		
		return result;
	}

	public final ActionVisitor getFlowByName(String name)
	{
		return rootFolder.findFlowObjectByName(name);
	}

	public final boolean hasFlow(String name)
	{
		return getFlowByName(name) !=null;
	}
	
	public static ArrayList<TriggerInfo> listEntries(StateEntry parent)
	{
		ArrayList<TriggerInfo> objects = new ArrayList<>();
		objects.addAll(getInstance().rootFolder.collectObjects(parent));
		return objects;
	}
	
	public static ArrayList<TriggerInfo> listFlowEntries(ActionVisitor flow)
	{
		ArrayList<TriggerInfo> objects = new ArrayList<>();
		objects.addAll(getInstance().rootFolder.collectObjectsMatching(flow));
		return objects;
	}
	
	public final boolean folderExists(String name)
	{
		return rootFolder.containsFlowObjectNamed(name);
	}
	
	/**
	 * Searches the decoded flows.dat text for a substring; if reading or decoding throws, it
	 * returns true.
	 */
	public static boolean flowsFileContains(String contain)
	{
		try {
			String content = FileUtils.readFileToString(flowsFile.toFile(), "UTF-8");
			content = StringCodec.decode(content);
			if(content.contains(contain))
			{
				return true;
			}
			return false;
		}catch(Exception ex) {}
		
		return true;
	}

	/**
	 * A non-blank path puts a ".." folder entry first for going up. The folder's children are
	 * sorted in place, so the stored tree order changes too; a path that matches no folder yields
	 * only the ".." entry.
	 */
	public final ArrayList<FlowNode> listFolder(String name)
	{
		FlowNode focused = rootFolder;
		if(!name.isBlank()) {
			focused = rootFolder.findFolder(name);
		}
		
		ArrayList<FlowNode> list = new ArrayList<>();
		if(!name.isBlank()) {
			FlowNode back = new FlowNode();
			back.setName("..");
			back.setFolder();
			list.add(back);
		}
		
		if(focused != null && focused.getChildren()!= null)
		{
			Collections.sort(focused.getChildren());
			list.addAll(focused.getChildren());
		}
		return list;
	}

	public final void removeFolder(String folderName)
	{
		rootFolder.removeByPath(folderName);
	}

	public final void addFolder(String currentFolder, String folderName)
	{
		FlowNode focused = rootFolder;
		if(!currentFolder.isBlank()) {
			focused = rootFolder.findFolder(currentFolder);
		}
		
		if(focused!=null)
		{
			focused.addFolder(folderName);
		}else {
			Logger.getInstance().logError("Flows", "Could not add folder. Current folder does not exists. Fully restart Deck Studio and try again. If it persists, go to the Deck Studio discord and ask for assistance.");
		}
	}
	
	/**
	 * Only direct children that are folders count, matched by name without regard to case.
	 */
	public final boolean containsFolder(String currentFolder, String folderName)
	{
		FlowNode focused = rootFolder;
		if(!currentFolder.isBlank()) {
			focused = rootFolder.findFolder(currentFolder);
		}
		
		if(focused != null && focused.getChildren() != null)
		{
			for(FlowNode e : focused.getChildren())
			{
				if(e.isFolder() && e.getName().equalsIgnoreCase(folderName))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The node is added to the destination before it is removed from the source, and the tree is
	 * saved only when both paths resolve to folders.
	 */
	public final void moveFlow(FlowNode node, String fromPath, String toPath)
	{
		FlowNode to = rootFolder;
		if(!toPath.isBlank()) {
			to = rootFolder.findFolder(toPath);
		}
		
		FlowNode from = rootFolder;
		if(!fromPath.isBlank()) {
			from = rootFolder.findFolder(fromPath);
		}
		
		if(to!=null && from !=null)
		{
			if(to.isFolder() && from.isFolder()) 
			{
				to.addChild(node);
				
				from.removeMatching(node);
				
				save();
			}else {
				Logger.getInstance().logError("Values", "Could not move the Flow as it seems the origin or the destination is not a folder.");
			}
		}else {
			Logger.getInstance().logError("Values", "Could not move the Flow as it seems the origin or the destination folder is not existing.");
		}
	}
	
	public final FlowNode getRoot()
	{
		return rootFolder;
	}

	public final ArrayList<TreeItem<FlowNode>> listTreeItems(String filter)
	{
		ArrayList<TreeItem<FlowNode>> items = new ArrayList<>();
		items.addAll(rootFolder.filterTreeItems( filter, false)); 
		return items;
	}
	
	public final int countEntries()
	{
		return rootFolder.countLeaves();
	}
}
