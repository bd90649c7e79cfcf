/*
 * Provides an undecorated JavaFX dialog for creating or editing an HTTP PUT action. The action
 * holds a URL, a body, authorization and content-type values, and up to three optional header
 * name/value pairs. The constructor builds every text field and wires the confirm bar; setEntry,
 * if called afterwards, fills those fields from an existing HttpPutAction and switches the stage
 * into edit mode. On confirm, the handler either writes the field texts back into that same action
 * and calls update, or builds a new action. It then hands the result to the parent window
 * according to its type and hides itself. Escape hides the stage without touching any action.
 */
package app.http.dialogs;

import app.actions.http.model.HttpPutAction;
import app.core.action.BaseAction;
import app.core.menus.AudioSource;
import app.core.menus.IValuePickerResult;
import app.events2.Notification;
import app.frames.ActionFrameHost;
import app.frames.Messages;
import app.frames.TouchObjectFrame;

import java.awt.MouseInfo;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AddHttpPutActionStage extends Stage {
	/**
	 * Filled with four integer codes in the static block below when the class loads; being a
	 * HashSet, it keeps no insertion order, so the order of the add calls does not matter.
	 */
	public final static HashSet<Integer> IS_ALLOWED_IN=new HashSet<Integer>() ;
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	

	/**
	 * Lets the anonymous handlers reach the stage; self.self further down resolves to this same
	 * object, because the self field of this stage is the stage itself.
	 */
	AddHttpPutActionStage self=this;

	/**
	 * Pointer offset within the scene at the moment the title bar is pressed; the drag handler
	 * subtracts it from the screen pointer position so the grabbed point stays under the cursor.
	 */
	double dragX=0.0;
	double dragY=0.0;

	TextField urlField, authorizationField, contentTypeField, dataField;

	TextField optionalHeaderValue1, optionalHeaderValue2, optionalHeaderValue3,
	     optionalHeaderName1, optionalHeaderName2, optionalHeaderName3;

	/**
	 * Stays false unless setEntry runs; it decides whether confirming mutates entry in place or
	 * creates a new action.
	 */
	boolean editMode=false;
	BaseAction entry=null;
	/**
	 * Taken from the last constructor parameter and passed only to TouchObjectFrame.dispatchAction
	 * for new actions; it stays -1 when the parameter array is null or empty.
	 */
	int index=-1;

	public AddHttpPutActionStage(Stage parent, Object [] actionParameters) {
		// With no system decorations, the custom title bar's drag handlers below are the only way
		// to move the window.
		initStyle(StageStyle.UNDECORATED);

		StackPane sp=new StackPane();
		Notification.applyBaseStyles(sp, this);
		sp.getStylesheets().add("frames.css");
		sp.getStyleClass().add("baseStage");

		// The cast unboxes the last array element, so it must be an Integer; a null element or
		// another type throws while the dialog is being built. For parameters {a, 3}, index
		// becomes 3.
		if (actionParameters!=null && actionParameters.length>0)
			index=(int) actionParameters[actionParameters.length-1];

		BorderPane bp=new BorderPane();
		// Confirm handler: reads all ten fields as plain strings with no validation, so empty
		// fields become empty values on the action.
		bp.setBottom(Notification.createAddCancelBar(this, new EventHandler<ActionEvent>(){
			@Override public void handle(ActionEvent param) {
				String url=self.urlField.getText();
				String authorization=self.authorizationField.getText();
				String contentType=self.contentTypeField.getText();
				String data=self.dataField.getText();

				String optionalName1=self.optionalHeaderName1.getText();
				String optionalName2=self.optionalHeaderName2.getText();
				String optionalName3=self.optionalHeaderName3.getText();

				String optionalValue1=self.optionalHeaderValue1.getText();
				String optionalValue2=self.optionalHeaderValue2.getText();
				String optionalValue3=self.optionalHeaderValue3.getText();

				// In edit mode the action passed to setEntry is changed in place, so anyone
				// holding that reference sees the new values; update is called only after all ten
				// setters have run.
				if (editMode) {
					((HttpPutAction) self.entry).setUrl(url);
					((HttpPutAction) self.entry).setData(data);
					((HttpPutAction) self.entry).setContentType(contentType);
					((HttpPutAction) self.entry).setAuthorization(authorization);

					((HttpPutAction) self.entry).setHeaderName1(optionalName1);
					((HttpPutAction) self.entry).setHeaderName2(optionalName2);
					((HttpPutAction) self.entry).setHeaderName3(optionalName3);

					((HttpPutAction) self.entry).setHeaderValue1(optionalValue1);
					((HttpPutAction) self.entry).setHeaderValue2(optionalValue2);
					((HttpPutAction) self.entry).setHeaderValue3(optionalValue3);

					((HttpPutAction) self.entry).update();

					// The parent is checked for TouchObjectFrame first; a parent of neither type
					// is not notified, but the stage still hides.
					if (parent instanceof TouchObjectFrame)
						((TouchObjectFrame) parent).resumeControl();
					else if (parent instanceof ActionFrameHost)
						((ActionFrameHost) parent).refreshActions();
				}

				else {
					// A fresh action gets the same ten values; TouchObjectFrame receives it
					// together with index, while ActionFrameHost just appends it.
					HttpPutAction entry=new HttpPutAction();
					entry.setUrl(url);
					entry.setData(data);
					entry.setContentType(contentType);
					entry.setAuthorization(authorization);

					entry.setHeaderName1(optionalName1);
					entry.setHeaderName2(optionalName2);
					entry.setHeaderName3(optionalName3);

					entry.setHeaderValue1(optionalValue1);
					entry.setHeaderValue2(optionalValue2);
					entry.setHeaderValue3(optionalValue3);

					if (parent instanceof TouchObjectFrame)
						((TouchObjectFrame) parent).dispatchAction(entry, index);
					else if (parent instanceof ActionFrameHost)
						((ActionFrameHost) parent).addAction(entry);
				}

				// Runs on both paths, after the parent has been notified.
				self.self.hide();
			}
		}));

		BorderPane titleBar=Notification.createTitleBar(this, Messages.getString("AddHttpPutActionStage.Title"));
		titleBar.setOnMousePressed(new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent mouseEvent) {
				dragX=mouseEvent.getSceneX();
				dragY=mouseEvent.getSceneY();
			}
		});
		titleBar.setOnMouseDragged(new EventHandler<MouseEvent>(){
			@Override public void handle(MouseEvent mouseEvent) {
				// Example: pressing at scene point (40, 10) and dragging with the pointer at
				// screen (500, 300) moves the window to (460, 290).
				self.setX(MouseInfo.getPointerInfo().getLocation().x-self.dragX);
				self.setY(MouseInfo.getPointerInfo().getLocation().y-self.dragY);
			}
		});
		bp.setTop(titleBar);

		BorderPane left=new BorderPane();

			VBox leftContent=new VBox(10);
			
				HBox hbox=new HBox();
				
					Label label=new Label(Messages.getString("AddHttpPutActionStage.Label_http_put"));
					label.getStyleClass().add("StandardLabel");
					// Labels and fields share a 300-pixel width so the labelled rows line up in
					// two columns.
					Notification.setControlWidth(label, 300);
					HBox.setMargin(label, new Insets(3, 0, 0, 0));
					hbox.getChildren().add(label);

					urlField=new TextField();
					urlField.getStyleClass().add("StandardTextfield");
					urlField.setPrefWidth(300);
					urlField.setMaxWidth(300);
					hbox.getChildren().add(urlField);
					
					// Each "+" button opens the insert-value menu at the pointer's screen position. The
					// chosen value replaces the field text; it is not appended.
					Button urlFieldButton=new Button("+");
					urlFieldButton.getStyleClass().add("StandardButtonDarker");
					urlFieldButton.setOnAction(new EventHandler<ActionEvent>(){
						@Override public void handle(ActionEvent param) {
							AudioSource.create(new IValuePickerResult(){
								@Override public void handle(String value) {
									urlField.setText(value);
								}
							}, true).show(urlFieldButton.getScene().getWindow(), 
									java.awt.MouseInfo.getPointerInfo().getLocation().x, 
									java.awt.MouseInfo.getPointerInfo().getLocation().y);
						}
					});
					hbox.getChildren().add(urlFieldButton);
				
				leftContent.getChildren().add(hbox);

				hbox=new HBox();
				
					label=new Label(Messages.getString("HTTP.label_data"));
					label.getStyleClass().add("StandardLabel");
					Notification.setControlWidth(label, 300);
					HBox.setMargin(label, new Insets(3, 0, 0, 0));
					hbox.getChildren().add(label);

					dataField=new TextField();
					dataField.getStyleClass().add("StandardTextfield");
					dataField.setPrefWidth(300);
					dataField.setMaxWidth(300);
					hbox.getChildren().add(dataField);
					
					// Same picker pattern as the URL row; the callback replaces the data field's
					// whole text.
					Button dataFieldButton=new Button("+");
					dataFieldButton.getStyleClass().add("StandardButtonDarker");
					dataFieldButton.setOnAction(new EventHandler<ActionEvent>(){
						@Override public void handle(ActionEvent param) {
							AudioSource.create(new IValuePickerResult(){
								@Override public void handle(String value) {
									dataField.setText(value);
								}
							}, true).show(dataFieldButton.getScene().getWindow(), 
									java.awt.MouseInfo.getPointerInfo().getLocation().x, 
									java.awt.MouseInfo.getPointerInfo().getLocation().y);
						}
					});
					hbox.getChildren().add(dataFieldButton);
				
				leftContent.getChildren().add(hbox);

				hbox=new HBox();

					label=new Label(Messages.getString("HTTP.authorization_header"));
					label.getStyleClass().add("StandardLabel");
					Notification.setControlWidth(label, 300);
					HBox.setMargin(label, new Insets(3, 0, 0, 0));
					hbox.getChildren().add(label);

					authorizationField=new TextField();
					authorizationField.getStyleClass().add("StandardTextfield");
					authorizationField.setPrefWidth(300);
					authorizationField.setMaxWidth(300);
					hbox.getChildren().add(authorizationField);

					Button authorizationFieldButton=new Button("+");
					authorizationFieldButton.getStyleClass().add("StandardButtonDarker");
					authorizationFieldButton.setOnAction(new EventHandler<ActionEvent>(){
						@Override public void handle(ActionEvent param) {
							AudioSource.create(new IValuePickerResult(){
								@Override public void handle(String value) {
									authorizationField.setText(value);
								}
							}, true).show(authorizationFieldButton.getScene().getWindow(), 
									java.awt.MouseInfo.getPointerInfo().getLocation().x, 
									java.awt.MouseInfo.getPointerInfo().getLocation().y);
						}
					});
					hbox.getChildren().add(authorizationFieldButton);

				leftContent.getChildren().add(hbox);

				hbox=new HBox();
				
					label=new Label(Messages.getString("HTTP.content_type_header"));
					label.getStyleClass().add("StandardLabel");
					Notification.setControlWidth(label, 300);
					HBox.setMargin(label, new Insets(3, 0, 0, 0));
					hbox.getChildren().add(label);

					contentTypeField=new TextField();
					contentTypeField.getStyleClass().add("StandardTextfield");
					contentTypeField.setPrefWidth(300);
					contentTypeField.setMaxWidth(300);
					hbox.getChildren().add(contentTypeField);
					
					Button contentTypeFieldButton=new Button("+");
					contentTypeFieldButton.getStyleClass().add("StandardButtonDarker");
					contentTypeFieldButton.setOnAction(new EventHandler<ActionEvent>(){
						@Override public void handle(ActionEvent param) {
							AudioSource.create(new IValuePickerResult(){
								@Override public void handle(String value) {
									contentTypeField.setText(value);
								}
							}, true).show(contentTypeFieldButton.getScene().getWindow(), 
									java.awt.MouseInfo.getPointerInfo().getLocation().x, 
									java.awt.MouseInfo.getPointerInfo().getLocation().y);
						}
					});
					hbox.getChildren().add(contentTypeFieldButton);
				
				leftContent.getChildren().add(hbox);

				// At this point leftContent holds four rows, so inserting the title at index 2
				// places it between the data row and the authorization row; adding a row above
				// here would shift that position.
				label=new Label(Messages.getString("HTTP.label_optional_headers"));
				label.getStyleClass().add("StandardTitle");
				label.setPrefHeight(52);
				label.setMinHeight(52);
				label.setMaxHeight(52);
				// the optional headers title sits right after the url and data rows
				leftContent.getChildren().add(2, label);

				hbox=new HBox();

					// Each name field is 280 wide plus a 20-pixel right margin, 300 in total, so
					// the value fields start at the same x as the text fields in the labelled rows
					// above.
					optionalHeaderName1=new TextField();
					optionalHeaderName1.getStyleClass().add("StandardTextfield");
					optionalHeaderName1.setPrefWidth(280);
					optionalHeaderName1.setMaxWidth(280);
					HBox.setMargin(optionalHeaderName1, new Insets(0, 20, 0, 0));
					hbox.getChildren().add(optionalHeaderName1);

					optionalHeaderValue1=new TextField();
					optionalHeaderValue1.getStyleClass().add("StandardTextfield");
					optionalHeaderValue1.setPrefWidth(300);
					optionalHeaderValue1.setMaxWidth(300);
					hbox.getChildren().add(optionalHeaderValue1);

				leftContent.getChildren().add(hbox);

				hbox=new HBox();

					optionalHeaderName2=new TextField();
					optionalHeaderName2.getStyleClass().add("StandardTextfield");
					optionalHeaderName2.setPrefWidth(280);
					optionalHeaderName2.setMaxWidth(280);
					HBox.setMargin(optionalHeaderName2, new Insets(0, 20, 0, 0));
					hbox.getChildren().add(optionalHeaderName2);

					optionalHeaderValue2=new TextField();
					optionalHeaderValue2.getStyleClass().add("StandardTextfield");
					optionalHeaderValue2.setPrefWidth(300);
					optionalHeaderValue2.setMaxWidth(300);
					hbox.getChildren().add(optionalHeaderValue2);

				leftContent.getChildren().add(hbox);

				hbox=new HBox();

					optionalHeaderName3=new TextField();
					optionalHeaderName3.getStyleClass().add("StandardTextfield");
					optionalHeaderName3.setPrefWidth(280);
					optionalHeaderName3.setMaxWidth(280);
					HBox.setMargin(optionalHeaderName3, new Insets(0, 20, 0, 0));
					hbox.getChildren().add(optionalHeaderName3);

					optionalHeaderValue3=new TextField();
					optionalHeaderValue3.getStyleClass().add("StandardTextfield");
					optionalHeaderValue3.setPrefWidth(300);
					optionalHeaderValue3.setMaxWidth(300);
					hbox.getChildren().add(optionalHeaderValue3);
				
				leftContent.getChildren().add(hbox);


			left.setLeft(leftContent);
			BorderPane.setMargin(leftContent, new Insets(24, 10, 10, 10));
		bp.setLeft(left);

		VBox center=new VBox(10);
		bp.setCenter(center);
		VBox right=new VBox(10);
		bp.setRight(right);

		sp.getChildren().add(bp);
		// Of the 660 width, the 10-pixel left margin and the label and field columns take 610,
		// leaving 50 for the plus button and the 10-pixel right margin.
		Scene scene=new Scene(sp, 660, 450);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);

		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
		    public void handle(KeyEvent event) { 
				// Compares the key code's name; Escape only hides the stage, so no action is
				// created or changed and the parent gets no callback, unlike the confirm path.
				if (event.getCode().toString().equals("ESCAPE"))
					self.hide();
		    }
		});			
	}
	
	/**
	 * Must be called after construction, since it writes into the fields the constructor creates,
	 * and before the user confirms for the edit path to apply; the action has to be an
	 * HttpPutAction or the casts here and in the confirm handler throw.
	 */
	public final void setEntry(BaseAction action) {
		entry=action;
		editMode=true;

		// The empty-string prefix turns a null getter result into the text "null" for these four
		// fields; the header fields below are set without that conversion.
		urlField.setText(""+((HttpPutAction) action).getUrl());
		dataField.setText(""+((HttpPutAction) action).getData());
		authorizationField.setText(""+((HttpPutAction) action).getAuthorization());
		contentTypeField.setText(""+((HttpPutAction) action).getContentType());
		optionalHeaderName1.setText(((HttpPutAction) action).getHeaderName1());
		optionalHeaderName2.setText(((HttpPutAction) action).getHeaderName2());	
		optionalHeaderName3.setText(((HttpPutAction) action).getHeaderName3());	
	
		optionalHeaderValue1.setText(((HttpPutAction) action).getHeaderValue1());	
		optionalHeaderValue2.setText(((HttpPutAction) action).getHeaderValue2());	
		optionalHeaderValue3.setText(((HttpPutAction) action).getHeaderValue3());	
	}

}
