/*
 * Shows an undecorated dialog that collects the settings of an HTTP PATCH request and turns them
 * into an HttpPatchAction for the window that opened it. The constructor lays out a column of
 * rows: a URL field, a data field, authorization and content-type fields, and three name/value
 * pairs of optional headers. Each "+" button fills its own row's field from a pick menu. Pressing
 * OK copies every field's text into a new action, hands it to the host stage according to the
 * host's type, and hides the dialog. Subclasses can swap the OK behaviour and the title through
 * okHandler and titleKey.
 */
package app.http.dialogs;

import app.core.menus.AudioSource;
import app.events2.Notification;
import app.frames.ActionFrameHost;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.http.actions.HttpPatchAction;

import java.awt.MouseInfo;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class AddHttpPatchActionStage extends Stage {

	/**
	 * Points at this same instance; the lambdas, handlers and helper calls reach the stage through
	 * it.
	 */
	AddHttpPatchActionStage self;
	TextField httpPatchField;

	TextField authorizationHeaderField;
	TextField contentTypeField;
	TextField dataField;
	TextField optionalHeaderValueField;
	/**
	 * Despite its name, this holds the value of the second optional header pair.
	 */
	TextField thirdOptionalHeaderValueField;
	/**
	 * Holds the value of the third optional header pair.
	 */
	TextField thirdOptionalHeaderValueFieldTwo;
	TextField optionalHeaderNameField;
	TextField secondOptionalHeaderNameField;

	TextField thirdOptionalHeaderNameField;
	/**
	 * Filled once in the static block with 0, 1, 4 and 5 and not changed afterwards.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN;
	/**
	 * Pointer position inside the scene at the moment the title bar was pressed, used while
	 * dragging.
	 */
	double dragOffsetX = 0;

	double dragOffsetY = 0;
	{
		// Instance initializers run before the constructor body, so self is already set when the
		// constructor passes it to the Notification helpers.
		this.self = this;
	}

	static {
		IS_ALLOWED_IN = new HashSet<Integer>();
		AddHttpPatchActionStage.IS_ALLOWED_IN.add(Integer.valueOf(0));
		AddHttpPatchActionStage.IS_ALLOWED_IN.add(Integer.valueOf(1));
		AddHttpPatchActionStage.IS_ALLOWED_IN.add(Integer.valueOf(5));
		AddHttpPatchActionStage.IS_ALLOWED_IN.add(Integer.valueOf(4));
	}
	/**
	 * Stays -1 unless the constructor arguments supply a position; AddHandler passes it on to a
	 * TouchObjectFrame host.
	 */
	int patchIndex = -1;

	/**
	 * Builds the whole scene up front; the field references are set here and later read by
	 * AddHandler, so the handler only works on a dialog whose constructor has finished.
	 */
	public AddHttpPatchActionStage(final Stage host, final Object[] args) {
		// With no window decorations, moving the window and closing it with Escape are provided by
		// the handlers added below.
		this.initStyle(StageStyle.UNDECORATED);
		final StackPane root = new StackPane();
		Notification.applyBaseStyles(root, self);
		root.getStylesheets().add("frames.css");
		root.getStyleClass().add("baseStage");
		// the last argument, if given, is the position handed on to the host frame
		if (args != null && args.length > 0) {
			// The cast unboxes the last element, so it must be an Integer; any other type throws a
			// ClassCastException and the dialog is never built. Earlier elements are not read.
			patchIndex = (int) args[args.length - 1];

		}
		final BorderPane layout = new BorderPane();
		// The OK handler comes from an overridable method, so a subclass can change what OK does
		// without rebuilding the layout.
		layout.setBottom(Notification.createAddCancelBar(self, okHandler(host)));
		final BorderPane titleBar = Notification
				.createTitleBar(self, Messages.getString(titleKey()));
		titleBar.setOnMousePressed(e -> {
			// Saving the scene-relative press point keeps the grabbed spot under the pointer
			// during the drag.
			this.dragOffsetX = e.getSceneX();
			this.dragOffsetY = e.getSceneY();
		});
		titleBar.setOnMouseDragged(e -> {
			// Window position is the pointer's screen position minus the saved offset; for
			// example, pressing at sceneX 40 and dragging to screenX 500 puts the window's left
			// edge at 460.
			this.setX(e.getScreenX() - this.dragOffsetX);
			this.setY(e.getScreenY() - this.dragOffsetY);
		});
		layout.setTop(titleBar);
		/**
		 * left last field column..
		 */
		final BorderPane lastFieldPane = new BorderPane();
		final VBox lastField = new VBox(10);

		final HBox httpPatchFieldPane = new HBox();

		final Label httpPatchFieldTitle = new Label(Messages.getString("HttpPatchAction.Label_http_patch"));
		httpPatchFieldTitle.getStyleClass().add("StandardLabel");
		Notification.setNodeWidth(httpPatchFieldTitle, 300);
		HBox.setMargin(httpPatchFieldTitle, new Insets(3, 0, 0, 0));
		httpPatchFieldPane.getChildren().add(httpPatchFieldTitle);
		httpPatchField = new TextField();
		httpPatchField.getStyleClass().add("StandardTextfield");
		httpPatchField.setPrefWidth(300);
		httpPatchField.setMaxWidth(300);

		httpPatchFieldPane.getChildren().add(httpPatchField);
		// The "+" button opens a menu at the pointer position. The handler fills the field of its
		// own row.
		final Button patchVariableDropdownButton = new Button("+");
		patchVariableDropdownButton.getStyleClass().add("StandardButtonDarker");
		// Each row has its own handler instance bound to its own button and field, so a pick only
		// ever changes that row.
		patchVariableDropdownButton
				.setOnAction(new InsertValueHandler(patchVariableDropdownButton, httpPatchField));
		httpPatchFieldPane.getChildren().add(patchVariableDropdownButton);

		final HBox dataFieldPane = new HBox();

		final Label dataFieldTitle = new Label(Messages.getString("HTTP.label_data"));
		dataFieldTitle.getStyleClass().add("StandardLabel");
		Notification.setNodeWidth(dataFieldTitle, 300);
		HBox.setMargin(dataFieldTitle, new Insets(3, 0, 0, 0));
		dataFieldPane.getChildren().add(dataFieldTitle);
		dataField = new TextField();
		dataField.getStyleClass().add("StandardTextfield");
		dataField.setPrefWidth(300);
		dataField.setMaxWidth(300);
		dataFieldPane.getChildren().add(dataField);
		final Button dataDropdownButton = new Button("+");
		dataDropdownButton.getStyleClass().add("StandardButtonDarker");
		dataDropdownButton.setOnAction(new InsertValueHandler(dataDropdownButton, dataField));
		dataFieldPane.getChildren().add(dataDropdownButton);

		final HBox authorizationHeaderHbox = new HBox();
		final Label authorizationHeaderFieldTitle = new Label(Messages.getString("HTTP.authorization_header"));
		authorizationHeaderFieldTitle.getStyleClass().add("StandardLabel");
		Notification.setNodeWidth(authorizationHeaderFieldTitle, 300);
		HBox.setMargin(authorizationHeaderFieldTitle, new Insets(3, 0, 0, 0));
		authorizationHeaderHbox.getChildren().add(authorizationHeaderFieldTitle);
		authorizationHeaderField = new TextField();
		authorizationHeaderField.getStyleClass().add("StandardTextfield");
		authorizationHeaderField.setPrefWidth(300);
		authorizationHeaderField.setMaxWidth(300);
		authorizationHeaderHbox.getChildren().add(authorizationHeaderField);
		final Button authorizationHeaderDropdownButton = new Button("+");
		authorizationHeaderDropdownButton.getStyleClass().add("StandardButtonDarker");
		authorizationHeaderDropdownButton
				.setOnAction(new InsertValueHandler(authorizationHeaderDropdownButton, authorizationHeaderField));

		authorizationHeaderHbox.getChildren().add(authorizationHeaderDropdownButton);

		final HBox contentTypeFieldPane = new HBox();
		final Label contentTypeFieldTitle = new Label(Messages.getString("HTTP.content_type_header"));
		contentTypeFieldTitle.getStyleClass().add("StandardLabel");
		Notification.setNodeWidth(contentTypeFieldTitle, 300);
		HBox.setMargin(contentTypeFieldTitle, new Insets(3, 0, 0, 0));
		contentTypeFieldPane.getChildren().add(contentTypeFieldTitle);
		contentTypeField = new TextField();
		contentTypeField.getStyleClass().add("StandardTextfield");
		contentTypeField.setPrefWidth(300);
		contentTypeField.setMaxWidth(300);
		contentTypeFieldPane.getChildren().add(contentTypeField);
		final Button contentTypeFieldDropdownButton = new Button("+");
		contentTypeFieldDropdownButton.getStyleClass().add("StandardButtonDarker");
		contentTypeFieldDropdownButton
				.setOnAction(new InsertValueHandler(contentTypeFieldDropdownButton, contentTypeField));

		contentTypeFieldPane.getChildren().add(contentTypeFieldDropdownButton);
		// A section title with a fixed 52-pixel height; because of the order in addAll below, it
		// sits above the authorization and content-type rows as well as the three header pairs.
		final Label optionalHeadersTitle = new Label(Messages.getString("HTTP.label_optional_headers"));
		optionalHeadersTitle.getStyleClass().add("StandardTitle");
		optionalHeadersTitle.setPrefHeight(52);
		optionalHeadersTitle.setMinHeight(52);
		optionalHeadersTitle.setMaxHeight(52);

		// Optional header rows have no label: the left field is the header name, narrowed to 280
		// pixels with a 20-pixel right margin so the row matches the 300-pixel labelled rows
		// above.
		final HBox optionalFieldPane = new HBox();
		optionalHeaderNameField = new TextField();
		optionalHeaderNameField.getStyleClass().add("StandardTextfield");
		optionalHeaderNameField.setPrefWidth(280);
		optionalHeaderNameField.setMaxWidth(280);
		HBox.setMargin(optionalHeaderNameField, new Insets(0, 20, 0, 0));
		optionalFieldPane.getChildren().add(optionalHeaderNameField);

		optionalHeaderValueField = new TextField();
		optionalHeaderValueField.getStyleClass().add("StandardTextfield");
		optionalHeaderValueField.setPrefWidth(300);
		optionalHeaderValueField.setMaxWidth(300);
		optionalFieldPane.getChildren().add(optionalHeaderValueField);

		final HBox optionalFieldPaneTwo = new HBox();
		secondOptionalHeaderNameField = new TextField();
		secondOptionalHeaderNameField.getStyleClass().add("StandardTextfield");
		secondOptionalHeaderNameField.setPrefWidth(280);
		secondOptionalHeaderNameField.setMaxWidth(280);
		HBox.setMargin(secondOptionalHeaderNameField, new Insets(0, 20, 0, 0));
		optionalFieldPaneTwo.getChildren().add(secondOptionalHeaderNameField);
		thirdOptionalHeaderValueField = new TextField();
		thirdOptionalHeaderValueField.getStyleClass().add("StandardTextfield");
		thirdOptionalHeaderValueField.setPrefWidth(300);
		thirdOptionalHeaderValueField.setMaxWidth(300);
		optionalFieldPaneTwo.getChildren().add(thirdOptionalHeaderValueField);

		final HBox optionalFieldPaneThree = new HBox();
		thirdOptionalHeaderNameField = new TextField();
		thirdOptionalHeaderNameField.getStyleClass().add("StandardTextfield");
		thirdOptionalHeaderNameField.setPrefWidth(280);
		thirdOptionalHeaderNameField.setMaxWidth(280);
		HBox.setMargin(thirdOptionalHeaderNameField, new Insets(0, 20, 0, 0));
		optionalFieldPaneThree.getChildren().add(thirdOptionalHeaderNameField);
		thirdOptionalHeaderValueFieldTwo = new TextField();
		thirdOptionalHeaderValueFieldTwo.getStyleClass().add("StandardTextfield");
		thirdOptionalHeaderValueFieldTwo.setPrefWidth(300);
		thirdOptionalHeaderValueFieldTwo.setMaxWidth(300);
		optionalFieldPaneThree.getChildren().add(thirdOptionalHeaderValueFieldTwo);

		// The order given here is the top-to-bottom order on screen.
		lastField.getChildren().addAll(httpPatchFieldPane, dataFieldPane, optionalHeadersTitle,
				authorizationHeaderHbox,
				contentTypeFieldPane, optionalFieldPane, optionalFieldPaneTwo, optionalFieldPaneThree);

		lastFieldPane.setLeft(lastField);
		BorderPane.setMargin(lastField, new Insets(24, 10, 10, 10));
		layout.setLeft(lastFieldPane);
		// The center and right columns are placed in the layout but left empty.
		final VBox center = new VBox(10);

		layout.setCenter(center);
		final VBox right = new VBox(10);

		layout.setRight(right);
		root.getChildren().add(layout);
		// Fixed 660 by 450 scene; the dark fill shows behind the styled root.
		final Scene scene = new Scene(root, 660, 450);
		scene.setFill(Color.valueOf("#1e1e1e"));
		self.setScene(scene);
		// Escape only hides the dialog; nothing is built or sent to the host.
		scene.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				self.hide();
			}
		});
	}

	/** The OK button's handler; the edit dialog gives its own. */
	EventHandler<ActionEvent> okHandler(Stage host) {
		return new AddHandler(this, host);
	}

	/** Message key of the title. */
	String titleKey() {
		return "AddHttpPatchActionStage.Title";
	}

	/**
	 * Reads the dialog's fields when OK is pressed, not when the handler is created, so the action
	 * gets whatever the user typed last.
	 */
	static final class AddHandler implements EventHandler<ActionEvent> {
		private final Stage stage;
		private AddHttpPatchActionStage outer;

		AddHandler(AddHttpPatchActionStage owner, Stage host) {
			outer = owner;
			stage = host;
		}

		@Override
		public final void handle(ActionEvent event) {
			AddHandler handler = this;
			// Each value is passed on exactly as typed, with no trimming or empty check, so a
			// blank field gives the action an empty value.
			String httpPatchUrl = outer.httpPatchField.getText();
			String authHeader = handler.outer.authorizationHeaderField.getText();
			String contentTypeHeader = handler.outer.contentTypeField.getText();
			String data = handler.outer.dataField.getText();

			String optionalHeaderOneName = handler.outer.optionalHeaderNameField.getText();
			String optionalHeaderTwoName = handler.outer.secondOptionalHeaderNameField.getText();
			String optionalHeaderThreeName = handler.outer.thirdOptionalHeaderNameField.getText();
			String optionalHeaderOneValue = handler.outer.optionalHeaderValueField.getText();
			String optionalHeaderTwoValue = handler.outer.thirdOptionalHeaderValueField.getText();
			// Pairs are matched by row: the second row's value comes from
			// thirdOptionalHeaderValueField and the third row's from
			// thirdOptionalHeaderValueFieldTwo.
			String optionalHeaderThreeValue = handler.outer.thirdOptionalHeaderValueFieldTwo.getText();
			HttpPatchAction patchAction = new HttpPatchAction();

			patchAction.setUrl(httpPatchUrl);
			patchAction.setData(data);
			patchAction.setContentType(contentTypeHeader);
			patchAction.setAuthorization(authHeader);
			patchAction.setOptionalHeaderName1(optionalHeaderOneName);
			patchAction.setOptionalHeaderName2(optionalHeaderTwoName);
			patchAction.setOptionalHeaderName3(optionalHeaderThreeName);
			patchAction.setOptionalHeaderValue1(optionalHeaderOneValue);
			patchAction.setOptionalHeaderValue2(optionalHeaderTwoValue);
			patchAction.setOptionalHeaderValue3(optionalHeaderThreeValue);

			// TouchObjectFrame is tested first, so a host that is both types gets dispatchAction
			// with the stored position rather than addAction. A host of neither type gets no
			// action, but the dialog still hides.
			if ((stage instanceof TouchObjectFrame)) {
				((TouchObjectFrame) stage).dispatchAction(patchAction, outer.patchIndex);
			} else if ((stage instanceof ActionFrameHost)) {
				((ActionFrameHost) stage).addAction(patchAction);
			}
			// Hides rather than closes, so the stage object and its fields stay as they were if it
			// is shown again.
			outer.self.hide();

		}
	}

	/**
	 * Handler of a row's "+" button: opens the insert-value menu at the pointer's screen position,
	 * owned by the button's window. The picked value replaces the row field's text.
	 */
	static final class InsertValueHandler implements EventHandler<ActionEvent> {
		/**
		 * Kept only to find the window that will own the menu when the button is pressed.
		 */
		private final Button button;
		private final TextField field;

		InsertValueHandler(Button button, TextField field) {
			this.button = button;
			this.field = field;
		}

		@Override
		public final void handle(ActionEvent event) {
			// The owner is looked up at click time from the button's scene, so the button must be
			// in a scene that is shown in a window.
			Window owner = this.button.getScene().getWindow();
			// The pointer position comes from AWT's MouseInfo in screen coordinates, which show
			// takes as the menu's screen anchor. The callback replaces the field's whole text with
			// the picked item's value instead of inserting at the caret.
			AudioSource.createMenu(item -> this.field.setText(item.getValue()), true).show(owner, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
		}
	}
}
