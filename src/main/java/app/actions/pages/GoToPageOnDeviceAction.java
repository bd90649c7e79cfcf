/*
 * Holds a target page under kPP and a device id under kDI, shows both in one editable row, and
 * builds their label. The page is chosen through a page selector dialog and the device id is typed
 * into a text field; each edit is written straight into its property. buildNode offers a "Show in
 * Desktop" button that closes the enclosing frame and posts a Notice2 with the page path.
 * getDeviceLabel resolves variables in the device id against a supplied StringStore, while
 * getLabel shows it raw. execute is empty.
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
import app.events2.VariableResolver;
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

public class GoToPageOnDeviceAction extends BaseAction {
	/**
	 * Assigned in buildPane and used by the dialog callback to show the chosen page.
	 */
	private DropdownField pageEditor;
	// deck types this action may be placed in
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		// Membership is tested by integer deck type; 0, 1, 4 and 5 are accepted.
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public GoToPageOnDeviceAction() {
		putAttribute("kActionType", "GOTO_PAGE_ON_DEVICE_ACTION");
		putAttribute("kName", "Go To Page on Device");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_on_device_go_to_page"));
		putAttribute("kColorIndex", 3);
		putAttribute("kCI", 2);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "on_device_go_to_page");
		// kPP starts as the localized placeholder and kDI as an empty string, so a new action
		// labels itself with the placeholder and an empty device.
		putProperty("kPP", Messages.getString("GoToPageAction.select_page_option"));
		putProperty("kDI", "");
	}

	@Override
	public final String getLabel() {
		// Both values appear exactly as stored; any variables in kDI are not resolved here.
		String name = (String) getProperty("kPP");
		String deviceId = (String) getProperty("kDI");
		return "Go to page [ " + name + " ] on device [ " + deviceId + " ]";
	}

	/**
	 * Empty, so executing this action has no effect in this class.
	 */
	@Override
	public final void execute(StringStore variableResolver) {
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The cached row is returned, so the device text field and page button are built only once
		// per action.
		if (childPane != null) {
			return childPane;
		}
		String name = (String) getProperty("kPP");
		// Shows the text after the last separator, with every ".tml" removed; with no separator,
		// the index becomes 0 and the whole string stays.
		int index = name.lastIndexOf(File.separator) + 1;
		name = name.substring(index).replace(".tml", "");

		childPane = new OptionRow(this);
		childPane.addLabelWithRadius(1, Messages.getString("GoToPageAction.prefix"));
		DropdownClickListener listener = new DropdownClickListener() {

			@Override
			public void onClick(DropdownField field) {
				String c1 = ColorUtil.toHex(ColorScheme.ColorPalette.primary(((Integer) GoToPageOnDeviceAction.this.getAttribute("kColorIndex")).intValue()));
				String c2 = ColorUtil.toHex(ColorScheme.ColorPalette.secondary(((Integer) GoToPageOnDeviceAction.this.getAttribute("kColorIndex")).intValue()));
				// The dialog is owned by the field's window when it is a Stage, and by
				// MainStage.instance otherwise.
				Window parent = pageEditor.getScene().getWindow();
				Stage p = MainStage.instance;
				if (parent instanceof Stage) {
					p = (Stage) parent;
				}
				PageSelectorDialog editor = new PageSelectorDialog(400, 400, c1, c2, PageListMode.VIEW_FOR_PAGES_AND_SPECIALS,
						new ValueChangeListener<String>() {

							@Override
							public void onValueChanged(String value) {
								// The field shows the label form of the value, while kPP keeps the
								// raw dialog value.
								pageEditor.getTextField().setText(WindowUtil.toPageLabel(value));
								pageEditor.updateWidth();
								setProperty("kPP", value);
							}
						});
				WindowUtil.positionNear(editor, pageEditor);
				editor.initOwner(p);
				editor.show();
			}
		};
		// Unlike the single-page action, the page button sits in column 2, leaving column 3 for
		// the device id field.
		pageEditor = childPane.addActionButton(2, name, listener);

		childPane.addLabelWithRadius(2, Messages.getString("GoToPageOnDeviceAction.prefix_device_id"));
		// Every text change is written to kDI at once; no trimming or validation is applied.
		childPane.addTextField(3, (String) getProperty("kDI"), new ValueChangeListener<String>() {

			@Override
			public void onValueChanged(String value) {
				setProperty("kDI", value);
			}
		});

		return childPane;
	}

	public final String getPageName() {
		return (String) this.getProperty("kPP");
	}

	@Override
	public final Node buildNode() {
		// Closing and posting happen only inside a TouchObjectFrame. A dirty frame needs
		// confirmation, and a refusal closes nothing and posts nothing. Only the page path is
		// posted; the device id is not part of the notice.
		return new ActionNodeBuilder(this).withTitle().withDescription().withHelpLink()
				.addButton("Show in Desktop", "toolbox_icon_leave.png",
				(view, event) -> {
					Window window = view.getScene().getWindow();
					if (window instanceof TouchObjectFrame) {
						TouchObjectFrame frame = (TouchObjectFrame) window;
						if (frame.isDirty()) {
							boolean save = AlertDialogs.confirm(Messages.getString("Toolbox.message_you_have_not_saved_changes"));
							if (save) {
								frame.closeOnFxThread();
								EventBus2.getInstance().post(new Notice2(GoToPageOnDeviceAction.this.getPageName()));
							}
						} else {
							frame.closeOnFxThread();
							EventBus2.getInstance().post(new Notice2(GoToPageOnDeviceAction.this.getPageName()));
						}
					}
				}).build();
	}

	/**
	 * Resolves variable references in the raw kDI text against the given store, so the result may
	 * differ from the text getLabel shows.
	 */
	public final String getDeviceLabel(StringStore autoUi) {
		return VariableResolver.resolve((String) getProperty("kDI"), autoUi);
	}
}
