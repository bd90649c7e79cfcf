/*
 * Models a flow as an id, a name and an ordered list of parsed actions, and converts it to and
 * from JSON. Steps are built by ActionParser from the "flow" array and written back through each
 * action's toJsonObject. Several queries and rewrites hand the step list to WindowUtil. Dependency
 * gathering and id/name uniqueness look flows up through the FlowManager singleton, so calling
 * them creates and loads that manager if needed.
 */
package app.flows;

import app.touch.editor.ControlHandler;
import app.action.flow.ExecuteTemplateAction;
import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.model3.TriggerInfo;
import app.events2.WindowUtil;
import app.state.model.StateEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionVisitor
{
	/**
	 * Stays -1 when built without an id or when the JSON has no "id" key.
	 */
	private int id = -1;
	
	private String name;
	
	private ArrayList<BaseAction> steps = new ArrayList<>();
	
	public ActionVisitor() {}
	
	public ActionVisitor(int id, String name, ArrayList<BaseAction> steps)
	{
		this.id = id;
		this.name = name;
		this.steps = steps;
	}
	
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Missing keys leave the defaults in place, so an empty object gives id -1, a null name and no
	 * steps. Each array element is turned back into a string and parsed by ActionParser, and array
	 * order is kept.
	 */
	public static ActionVisitor fromJson(JSONObject json)
	{
		ActionVisitor flow = new ActionVisitor();
		if(json.has("id"))
		{
			flow.id = json.getInt("id");
		}

		if(json.has("name"))
		{
			flow.name = json.getString("name");
		}

		if(json.has("flow"))
		{
			JSONArray steps = json.getJSONArray("flow");
			if(steps != null)
			{
				for(int i = 0; i < steps.length(); i++)
				{
					BaseAction action = ActionParser.parse(steps.getJSONObject(i).toString());
					flow.steps.add(action);
				}
			}
		}
		return flow;
	}

	/**
	 * Writes the same "id", "name" and "flow" keys that fromJson reads, so the two methods
	 * round-trip.
	 */
	public final JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);

		JSONArray stepsArray = new JSONArray();
		for(BaseAction action : steps)
		{
			stepsArray.put(action.toJsonObject());
		}
		json.put("flow", stepsArray);

		return json;
	}

	public final int getId()
	{
		return id;
	}

	public final void setId(int id)
	{
		this.id = id;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Returns the live list, not a copy, so callers that change it change this flow.
	 */
	public final ArrayList<BaseAction> getSteps()
	{
		return steps;
	}

	public final void setSteps(ArrayList<BaseAction> steps)
	{
		this.steps = steps;
	}

	/**
	 * Adds to flows, transitively, every flow that an ExecuteTemplateAction step refers to and
	 * that is not already listed by id, looking it up in FlowManager. Each found flow is appended
	 * before recursing into it, so a flow that refers back to one already listed is skipped and
	 * cycles end. Ids with no stored flow are ignored.
	 */
	public final void addDependencies(ArrayList<ActionVisitor> flows)
	{
		for(BaseAction action : steps)
		{
			if(action instanceof ExecuteTemplateAction)
			{
				boolean missing = true;
				for(ActionVisitor f : flows)
				{
					if(((ExecuteTemplateAction)action).getFlowId() == f.id)
					{
						missing = false;
						break;
					}
				}
				
				if(missing)
				{
					ActionVisitor f = FlowManager.getInstance().getFlowById(((ExecuteTemplateAction)action).getFlowId());
					if(f != null)
					{
						flows.add(f);
						f.addDependencies(flows);
					}
				}
			}
		}
	}
	
	public final boolean hasStepMatching(String category, String name)
	{
		return WindowUtil.hasMatch(steps, category, name);
	}

	/**
	 * Compares, ignoring case, against the flow name of each ControlHandler step; other step types
	 * never match.
	 */
	public final boolean hasSubflowNamed(String flowName)
	{
		for (BaseAction action : steps)
		{
			if ((action instanceof ControlHandler) && ((ControlHandler)action).getFlowName().equalsIgnoreCase(flowName))
			{
				return true;
			}
		}
		return false;
	}
	
	public final boolean hasStepStartingWith(String category, String name)
	{
		return WindowUtil.hasPrefixMatch(steps, category, name);
	}
	
	public final boolean hasStepContaining(String category, String name)
	{
		return WindowUtil.hasSubstringMatch(steps, category, name);
	}

	public final boolean hasStepWithIds(Integer categoryId, Integer actionId)
	{
		return WindowUtil.hasIdMatch(steps, categoryId, actionId);
	}
	
	public final ArrayList<TriggerInfo> collectEntries(StateEntry parent)
	{
		ArrayList<TriggerInfo> objects = new ArrayList<>();
		objects.addAll(WindowUtil.collectEntries(parent, steps, 2, name, -1, -1));
		return objects;
	}
	
	public final ArrayList<TriggerInfo> collectFlowEntries(ActionVisitor flow)
	{
		ArrayList<TriggerInfo> objects = new ArrayList<>();
		objects.addAll(WindowUtil.collectFlowEntries(flow, steps, 2, name, -1, -1));
		return objects;
	}
	
	/**
	 * Raises the id in steps of 10 until no stored flow has it, e.g. 5 with 5 and 15 taken gives
	 * 25, then takes the first free name among name, "name copy 1", "name copy 2" and so on. Both
	 * are assigned together and the new id is returned; the flow is not registered here.
	 */
	public final int makeUnique()
	{
		int newId = id;
		while(FlowManager.getInstance().getFlowById(newId) != null)
		{
			newId += 10;
		}

		String newName = name;
		int count = 0;
		while(FlowManager.getInstance().hasFlow(newName))
		{
			count++;
			newName = name + " copy " +count;
		}
		
		id = newId;
		name = newName;
		
		return id;
	}

	/** Whether this flow has the name (ignoring case). */
	public final boolean matchesName(String other)
	{
		// False whenever either name is null.
		return name != null && other != null && name.equalsIgnoreCase(other);
	}

	/** Points every step's reference to the value id oldId at newId. */
	public final void replaceState(String oldId, String newId)
	{
		// replaceState, replaceFlow and replaceMedia all run the same replaceVariables pass over
		// the steps; only the meaning of the strings differs.
		WindowUtil.replaceVariables(steps, oldId, newId);
	}

	/** Points every step's reference to the flow name oldName at newName. */
	public final void replaceFlow(String oldName, String newName)
	{
		WindowUtil.replaceVariables(steps, oldName, newName);
	}

	/** Points every EXECUTE FLOW step with flow id oldId at newId. */
	public final void replaceFlowId(Integer oldId, Integer newId)
	{
		for (BaseAction action : steps)
		{
			if (action instanceof ExecuteTemplateAction && ((ExecuteTemplateAction) action).getFlowId() == oldId)
			{
				((ExecuteTemplateAction) action).setFlowId(newId);
			}
		}
	}

	/** Points every step's reference to the media file oldPath at newPath. */
	public final void replaceMedia(String oldPath, String newPath)
	{
		WindowUtil.replaceVariables(steps, oldPath, newPath);
	}
}
