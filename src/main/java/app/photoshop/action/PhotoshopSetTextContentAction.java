/*
 * Replaces the contents of the active Photoshop text layer with user text stored in kTC, after
 * expanding variables against the supplied StringStore. toScriptStringContent escapes the text
 * before it is placed inside a double-quoted JavaScript string literal and sent under command id
 * 1003. buildPane edits kTC through a single text field.
 */
package app.photoshop.action;

import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class PhotoshopSetTextContentAction extends BaseAction
{
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public PhotoshopSetTextContentAction()
	{
		putAttribute("kActionType", "PS_SET_TEXT_LAYER_CONTENT");
		putAttribute("kName", "PhotoShop Set Text Content");
		putAttribute("kMN", Messages.getString("Action.photoshop_menuname_set_text"));
		putAttribute("kCI", Integer.valueOf(19));
		putAttribute("kColorIndex", Integer.valueOf(7));
		putAttribute("kIsEvent", Boolean.FALSE);
		putAttribute("kIsEdit", Boolean.FALSE);
		putAttribute("kISC", Boolean.FALSE);
		putAttribute("link_ref","photoshop-set-text-layer");
		putProperty("kTC", "");
	}
	
	@Override
	public final void execute(StringStore mVC)
	{
		String text = (String)getProperty("kTC");

		text = VariableResolver.resolve(text, mVC);
		
		// only touches the active layer when it is a text layer
		PhotoshopManager.getInstance().sendCommand(1003, "var docRef = app.activeDocument;if(docRef.activeLayer.kind == LayerKind.TEXT) {docRef.activeLayer.textItem.contents = \"" + toScriptStringContent(text) + "\";}docRef = null;");
	}

	private static String toScriptStringContent(String s)
	{
		if (s == null) return null;
		// The 16 extra characters leave room for a few escapes before the builder has to grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
				{
					sb.append(String.format("\\u%04x", (int) c));
				}
				else
				{
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
	{
		OptionRow mOO = new OptionRow(this);

		mOO.addLabelStyled(1, Messages.getString("PhotoShopSetTextLayerContentAction.prefix"), true);

		mOO.addTextField(3, (String)getProperty("kTC"), new ValueChangeListener()
	    {
		    @Override
			public void onValueChanged(Object value)
			{
		    	PhotoshopSetTextContentAction.this.setProperty("kTC", value);
			}
	    });

	    return mOO;
	}
}
