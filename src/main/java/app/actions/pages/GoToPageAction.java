/*
 * Holds a page target as a path string under KEY_PAGE_NAME and lets the user choose it and jump to
 * it from the editor. onJsonLoaded turns a bare page name into a separator-prefixed ".tml" path.
 * buildPane shows that path back as a bare name and opens a page selector dialog whose choice
 * updates both the field and the property. buildNode adds a "Show in Desktop" button that closes
 * the enclosing frame and posts a Notice2 carrying the page path. execute is empty, so the class
 * itself does no work when the action runs.
 */
package app.actions.pages;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.model3.Notice2;
import app.core.model3.StringStore;
import app.core.pages.PageListMode;
import app.core.pages.dialogs.PageSelectorDialog;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.mainwindow.MainStage;

import java.io.File;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

public class GoToPageAction extends BaseAction {

	// deck types this action may be placed in
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		// Membership is tested by integer deck type; 0, 1, 4 and 5 are accepted, and insertion
		// order has no effect on a HashSet.
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * Assigned at the end of buildPane and read by the dialog callbacks, which can only fire after
	 * that assignment.
	 */
	private DropdownField pageEditor;

	public GoToPageAction() {
		putAttribute("kActionType", "GOTO_PAGE_ACTION");
		putAttribute("kName", "Go To page");
		putAttribute("kColorIndex", 3);
		putAttribute("kCI", 2);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "go_to_page");
		// The default is the localized placeholder text, which onJsonLoaded recognizes and leaves
		// unchanged.
		putProperty("KEY_PAGE_NAME", Messages.getString("GoToPageAction.select_page_option"));
	}

	@Override
	public final void onJsonLoaded() {
		String page_name = (String) getProperty("KEY_PAGE_NAME");
		// page names stored without the separator prefix and .tml suffix get both added
		if (!page_name.trim().endsWith(".tml")) {
			// Only values that don't already end in ".tml" after trimming are rewritten. For
			// example, "Intro" becomes File.separator + "Intro.tml". The placeholder and
			// "(Previous Page)" are compared case-insensitively and kept verbatim, so they stay
			// recognizable.
			if (!page_name.equalsIgnoreCase(Messages.getString("GoToPageAction.select_page_option"))
					&& !page_name.equalsIgnoreCase("(Previous Page)")) {
				setProperty("KEY_PAGE_NAME", File.separator + page_name + ".tml");
			}
		}
	}

	@Override
	public final String getLabel() {
		String name = (String) getProperty("KEY_PAGE_NAME");
		return "Go to page [ " + name + " ]";
	}

	/**
	 * Empty, so executing this action has no effect in this class.
	 */
	@Override
	public final void execute(StringStore variableResolver) {
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The row is cached, so later calls return the same pane and keep the same pageEditor. The
		// size and radius arguments are then ignored.
		if (childPane != null) {
			return childPane;
		}
		String name = (String) getProperty("KEY_PAGE_NAME");
		// lastIndexOf gives -1 when there is no separator, so the +1 yields 0 and the whole string
		// is kept. For example, "/Intro.tml" is shown as "Intro". replace removes every ".tml",
		// not just a trailing one.
		int index = name.lastIndexOf(File.separator) + 1;
		name = name.substring(index).replace(".tml", "");

		childPane = new OptionRow(this);
		childPane.addLabelWithRadius(1, Messages.getString("GoToPageAction.prefix"));
		DropdownClickListener listener = new DropdownClickListener() {

			@Override
			public void onClick(DropdownField field) {
				// Dialog colours come from kColorIndex, which is 3 here, and are looked up on each
				// click.
				String c1 = ColorUtil.toHex(ColorScheme.ColorPalette.primary(((Integer) GoToPageAction.this
						.getAttribute("kColorIndex")).intValue()));
				String c2 = ColorUtil.toHex(ColorScheme.ColorPalette.secondary(((Integer) GoToPageAction.this
						.getAttribute("kColorIndex")).intValue()));
				// The owner defaults to MainStage.instance and is replaced by the field's own
				// window when that window is a Stage.
				Window parent = pageEditor.getScene().getWindow();
				Stage p = MainStage.instance;
				if (parent instanceof Stage) {
					p = (Stage) parent;
				}
				PageSelectorDialog editor = new PageSelectorDialog(400, 400, c1, c2, PageListMode.VIEW_FOR_PAGES_AND_SPECIALS,
						new ValueChangeListener<String>() {

							@Override
							public void onValueChanged(String value) {
								// The visible text gets the label form of the value, while the
								// property stores the raw value returned by the dialog.
								pageEditor.getTextField().setText(WindowUtil.toPageLabel(value));
								pageEditor.updateWidth();
								setProperty("KEY_PAGE_NAME", value);
							}
						});
				WindowUtil.positionNear(editor, pageEditor);
				editor.initOwner(p);
				editor.show();
			}
		};
		pageEditor = childPane.addActionButton(3, name, listener);
		return childPane;
	}

	public final String getPageName() {
		return (String) this.getProperty("KEY_PAGE_NAME");
	}

	@Override
	public final Node buildNode() {
		// The button acts only when the node sits in a TouchObjectFrame. A dirty frame first asks
		// for confirmation; declining leaves the frame open and posts nothing. In both branches
		// the frame is closed before the notice is posted.
		return new ActionNodeBuilder(this).withTitle().withDescription().withHelpLink()
				.addButton("Show in Desktop", "toolbox_icon_leave.png",
						(view, event) -> {
							Window window = view.getScene().getWindow();
							if (window instanceof TouchObjectFrame) {
								TouchObjectFrame frame = (TouchObjectFrame) window;
								if (frame.isDirty()) {
									boolean save = AlertDialogs
											.confirm(Messages
													.getString("Toolbox.message_you_have_not_saved_changes"));
									if (save) {
										frame.closeOnFxThread();
										EventBus2
												.getInstance()
												.post(new Notice2(
														GoToPageAction.this.getPageName()));
									}
								} else {
									frame.closeOnFxThread();
									EventBus2.getInstance()
											.post(new Notice2(
													GoToPageAction.this.getPageName()));
								}
							}
						}).build();
	}
}
