/*
 * Defines an event that fires when a device reports it has opened a chosen page, and an editor row
 * for choosing that page. The choice is stored as a path under kP through a page selector that
 * also offers wildcard entries. calculate compares a PageDataSetterAction's page path with kP and
 * returns 1 for a match and 2 otherwise. A "*" in kP is matched as "any text", and all comparisons
 * ignore case. execute is empty, because the event only tests incoming data.
 */
package app.actions.pages;

import app.actions.pages.setters.PageDataSetterAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.pages.PageListMode;
import app.core.pages.dialogs.PageSelectorDialog;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;

import java.io.File;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class OnPageChangedEvent extends BaseAction {
	/**
	 * this action is only allowed in a single deck type.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		// Deck type 3 is the only entry.
		IS_ALLOWED_IN.add(3);
	}
	private DropdownField pageEditor;

	public OnPageChangedEvent() {
		putAttribute("kActionType", "ON_PAGE_CHANGED_EVENT");
		putAttribute("kName", "When current Page is changed");
		putAttribute("kMN", Messages.getString("Action.utility_when_page_is_changed"));
		putAttribute("kCI", 2);
		putAttribute("kColorIndex", 0);
		putAttribute("kIsEvent", true);
		putAttribute("kIsEdit", false);
		putAttribute("kISC", false);
		putAttribute("link_ref", "when_page_changed");
		// Until a page is picked, kP holds the localized placeholder, which contains no "*" and so
		// is compared literally.
		putProperty("kP", Messages.getString("GoToPageAction.select_page_option"));
	}

	/**
	 * required to know when to execute
	 */
	@Override
	public final String getType() {
		// A fixed type string, independent of any property value.
		return "ON_PAGE_CHANGED_EVENT";
	}

	@Override
	public final String getNameOrEmpty() {
		return "When Page is changed";
	}

	/**
	 * there is nothing to be done with an event.
	 */
	@Override
	public final void execute(StringStore varSupport) {
	}

	@Override
	public final String getLabel() {
		String page = (String) getProperty("kP");
		return "When Page is changed to [ " + page + " ]";
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// No caching: each call builds a new row and reassigns pageEditor, so the dialog callbacks
		// update the most recently built field.
		String name = (String) getProperty("kP");
		int index = name.lastIndexOf(File.separator) + 1;
		name = name.substring(index).replace(".tml", "");
		final OnPageChangedEvent implementation = this;

		OptionRow pane = new OptionRow(this);
		pane.addLabelStyled(1, Messages.getString("OnPageChangedEvent.action_label_prefix"), true);
		DropdownClickListener listener = new DropdownClickListener() {
			@Override
			public void onClick(DropdownField field) {
				String c1 = ColorUtil.toHex(ColorScheme.ColorPalette.primary(((Integer) implementation.getAttribute("kColorIndex")).intValue()));
				String c2 = ColorUtil.toHex(ColorScheme.ColorPalette.secondary(((Integer) implementation.getAttribute("kColorIndex")).intValue()));
				// The wildcard list mode lets the user pick entries containing "*", which
				// calculate then treats as patterns.
				PageSelectorDialog editor = new PageSelectorDialog(400, 400, c1, c2, PageListMode.VIEW_FOR_PAGES_AND_WILDCARD, new ValueChangeListener<String>() {
					@Override
					public void onValueChanged(String value) {
						pageEditor.getTextField().setText(WindowUtil.toPageLabel(value));
						pageEditor.updateWidth();
						setProperty("kP", value);
					}
				});
				WindowUtil.positionNear(editor, pageEditor);
				// The owner is always the main stage, even when the row sits in another window.
				editor.initOwner(MainStage.instance);
				editor.show();
			}
		};
		this.pageEditor = pane.addActionButton(3, name, listener);
		return pane;
	}

	public final String getPageName() {
		return (String) this.getProperty("kP");
	}

	/**
	 * Fires (1) when a device opened the chosen page; a choice with "*" is a wildcard ("*" alone
	 * matches every page). Anything else is ignored (2).
	 */
	@Override
	public int calculate(Option option, ActionContext context, int x, int y, StringStore kv, DeviceConnection device) {
		// Any other option type is never a match.
		if (!(option instanceof PageDataSetterAction)) {
			return 2;
		}
		String opened = ((PageDataSetterAction) option).getPagePath();
		String wanted = getPageName();
		// A null on either side counts as no match instead of throwing.
		if (opened == null || wanted == null) {
			return 2;
		}
		if (wanted.contains("*")) {
			// Pattern.quote wraps the text in \Q...\E, and each "*" becomes \E.*\Q, which ends the
			// quoting, matches any text, and resumes quoting. For example, "/menu*.tml" matches
			// "/Menu2.tml" but not "/menu2.tmlx", because matches needs the whole string to fit.
			// "(?i)" makes the match case-insensitive.
			String regex = java.util.regex.Pattern.quote(wanted).replace("*", "\\E.*\\Q");
			return opened.matches("(?i)" + regex) ? 1 : 2;
		}
		// Without "*", only a case-insensitive exact match of the full paths fires the event.
		return opened.equalsIgnoreCase(wanted) ? 1 : 2;
	}
}
