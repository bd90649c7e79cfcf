/*
 * Holds an "if file" condition made of a path, a compare mode and a text to compare. The three
 * parts are kept in plain fields and are saved and restored through toJsonObject and fromJson.
 * matches evaluates the condition against a run's store, resolving variables in both the path and
 * the text. buildPane lays out one row: a prefix label, a path editor, a mode combo and a text
 * editor, and each editor writes straight back into the fields. The updating flag lets dispose
 * clear the combo without its handler changing the mode.
 */
package app.fileactions;

import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.FilePathField;
import app.core.tagedit.FilePathListener;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.PickerTextField;
import app.core.tagedit.TagEditor;
import app.core.tagedit.ValueChangeListener;
import app.core.theme.ColorScheme;
import app.core.utilities.Pref;
import app.events2.ColorUtil;
import app.events2.FileUtil;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.json.JSONObject;

public class IfFileAction extends BaseAction{
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	private String filePath = "";
	/**
	 * Mode codes: 1 compares whole contents ignoring case, 2 checks containment and 3 checks only
	 * existence. Any other number behaves like 1 in both labelFor and matches.
	 */
	private int    compareMode = 1;
	private String text = "";
	
	/**
	 * The labels are loaded once, when the class loads, and they also serve as the combo's items,
	 * so modeFromLabel can map a selection back to its code.
	 */
	private static final String labelContentsEqual = Messages.getString("IfFileAction.action_file_contents_equal");
	private static final String labelContains =  Messages.getString("IfFileAction.action_file_contains");
	static final String labelExists =  Messages.getString("IfFileAction.action_file_exists");

	public IfFileAction() {
		this.putAttribute("link_ref", "if_file");
	}		
			
	@Override public boolean isEdit() {return false;}
	@Override public void execute(StringStore store) {}
	
	@Override public String toJsonString() {return toJsonObject().toString();}
	@Override
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		obj.put("KEY_TYPE", "IF_FILE_ACTION");
		obj.put("kIEn", this.isEnabled());
		obj.put("KEY_FP", filePath);
		obj.put("KEY_FA", compareMode);
		obj.put("KEY_TV", text);
		return obj;
	}
	
	@Override
	public void fromJson(String json) {
		JSONObject obj = new JSONObject(json);
		// Each key is optional, and a missing key leaves that field's current value, so an empty
		// object "{}" changes nothing.
		if(obj.has("KEY_FP")) filePath = obj.getString("KEY_FP");
		if(obj.has("KEY_FA")) compareMode = obj.getInt("KEY_FA");
		if(obj.has("KEY_TV"))  text = obj.getString("KEY_TV");
		// optBoolean falls back to true when kIEn is present but cannot be read as a boolean.
		if(obj.has("kIEn"))  this.setEnabled(obj.optBoolean("kIEn", true));
	}
	
	@Override
	public String getLegacyName() {
		// For example, with path "/tmp/a.txt", mode 2 and text "ok", the result is "[If file
		// statement] /tmp/a.txt ", then the contains label, then " ok". The path shown is the
		// resolved one from getPath.
		return "["+this.getDisplayName()+"]"+" "+this.getPath()+" "+labelFor(compareMode)+" "+text;
	}
	
	@Override
	public String getDisplayName() {
		return "If file statement";
	}
	
	@Override
	public String getRawName() {
		return this.getPath();
	}

	public String getPath() {
		// The path is resolved without a run store here, whereas matches passes the run's store.
		String cleanPath = VariableResolver.resolve(filePath, null);
		return cleanPath;
	}
	
	public void setPath(String path) {
		this.filePath = path;
	}
	
	public void setCompareMode(int val) {
		this.compareMode = val;
	}
	private String resolveText(StringStore store) { return VariableResolver.resolve(text, store); }
	public void setText(String t) { this.text = t; }
	
	@Override public java.awt.Color getThemeColor()  { return ColorScheme.ColorPalette.getPrimary(6); }
	@Override public java.awt.Color getAccentColor() { return ColorScheme.ColorPalette.getSecondary(6); } 
	
	private static String labelFor(int cm) {
		// For example, 2 gives the contains label and 3 the exists label, while 1, 0 or 7 all give
		// the contents-equal label.
		return switch(cm) {
			case 2 -> labelContains;
			case 3 -> labelExists;
			default -> labelContentsEqual;
		};
	}
	
	private static int modeFromLabel(String s) {
		// The comparison ignores case, and any unrecognised label, like the contents-equal label
		// itself, maps to 1.
		if(s.equalsIgnoreCase(labelContains)) return 2;
		if(s.equalsIgnoreCase(labelExists)) return 3;
		return 1;
	}
	
	/**
	 * The path and the compared text are both resolved with the run's store.
	 */
	public boolean matches(StringStore store) {
		String path = VariableResolver.resolve(filePath, store);
		File file = new File(path);
		boolean valid = switch(compareMode) {
			case 2 -> {
				String fileText = "";
            	// A read failure is swallowed and leaves fileText empty, so the check then runs
            	// against "" and is true only if the resolved text is also empty.
            	try { fileText = FileUtil.readText(path, Charset.forName("UTF-8")); } catch(IOException e) { }
            	yield fileText.contains(resolveText(store));
			}
			// Existence alone decides mode 3, and the text is never resolved.
			case 3 -> file.exists();
			default -> {
				String fileText = "";
            	try { fileText = FileUtil.readText(path, Charset.forName("UTF-8")); } catch(IOException e) { }
            	// The whole file is compared ignoring case, so a file holding "Hello" matches the
            	// text "hello". An unreadable file matches only an empty text.
            	yield fileText.equalsIgnoreCase(resolveText(store));
			}
		};
		return valid;
	}
	
	FilePathField browseField;
	private PickerTextField pathField;
	ComboBox<String> actionCombo;
	TagEditor textValueField;
	private InsertTextField plainTextField;
	AtomicBoolean updating = new AtomicBoolean(false);
	
	@Override
	public void dispose() {
		// Clearing the items can change the combo's selection and fire its action handler. With
		// updating set, that handler returns before it touches compareMode, and the flag is
		// cleared again once teardown ends.
		this.updating.set(true);
		if(actionCombo != null) {
			actionCombo.getItems().clear();
			actionCombo.setCellFactory(null);
			actionCombo = null;
		}
		super.dispose();
		this.updating.set(false);
	}
	
	@Override
	public Node buildNode() {
		return new ActionNodeBuilder(this)
			.withTitle()
			.withBody()
			.build();
	}
	
	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {	
		IfFileAction self = this;
		String themeStr  = ColorUtil.toHex(getThemeColor());
		String accentStr = ColorUtil.toHex(getAccentColor());
		// The colours are computed before the cache check, but once the row is built the same
		// container is returned on every call.
		if (container != null) return container;

		container = new HBox(0);

		Label prefix = new Label(Messages.getString("IfFileAction.prefix_if_file"));
		prefix.setStyle(
			"-fx-background-color: "+themeStr+";"+
			"-fx-background-radius: 10 0 0 0;"+
			"-fx-pref-height: 36px;-fx-padding: 0 10 0 20;"+
			"-fx-text-fill: #ffffff;"
		);
		container.getChildren().add(prefix);

		StackPane filePane = new StackPane();
		
		filePane.setStyle(
			"-fx-background-color: "+themeStr+";"+
			"\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;"+
			"-fx-background-radius: 0 0 0 0;"+
			"-fx-text-fill: #ffffff;"
		);
		
		// The preference picks the path editor. A FilePathField's listener calls setPath, while a
		// plain PickerTextField's text listener writes filePath directly.
		if(Pref.getInstance().isTagEditorEnabled()) {
			browseField = new FilePathField(new FilePathListener() {
				
				@Override
				public void onPathChanged(String path) {
					self.setPath(path);
				}
		
				@Override
				public void onBrowse(FilePathField field) {
					// The chooser opens in the last used directory if it still exists, and a
					// chosen file's parent becomes the new last directory.
					String last = Pref.getInstance().getLastDirectory();
			    	FileChooser fc = new FileChooser();
			    	fc.setTitle(Messages.getString("IfFileAction.open_file"));
					fc.getExtensionFilters().addAll(
							new ExtensionFilter("All files", "*.*")
							);
					File lastAudioDir = new File(last);
					if (lastAudioDir.exists()) {
						fc.setInitialDirectory(lastAudioDir);
					}
					File file = fc.showOpenDialog(null);
					if (file != null) {
						browseField.setText(file.getAbsolutePath());
						self.setPath(file.getAbsolutePath());
						Pref.getInstance().setLastDirectory(file.getParent());
					}
					// updateLink runs even when the dialog is cancelled and no file was chosen.
					self.updateLink(link);
				}
			}, "...");
			browseField.setColors(accentStr, themeStr);
			browseField.setText(filePath);
			filePane.getChildren().add(browseField);
		}else {
			pathField = new PickerTextField(ev -> {
				String last = Pref.getInstance().getLastDirectory();
		    	FileChooser fc = new FileChooser();
		    	fc.setTitle(Messages.getString("IfFileAction.open_file"));
				fc.getExtensionFilters().addAll(
						new ExtensionFilter("All files", "*.*")
						);
				File lastAudioDir = new File(last);
				if (lastAudioDir.exists()) {
					fc.setInitialDirectory(lastAudioDir);
				}
				File file = fc.showOpenDialog(null);
				if (file != null) {
					pathField.setText(file.getAbsolutePath());
					self.filePath = file.getAbsolutePath();
					Pref.getInstance().setLastDirectory(file.getParent());
				}
				self.updateLink(link);
			}, "...");

			pathField.setColors(accentStr, themeStr);
			pathField.setText(filePath);
			// The listener is attached after the initial setText, so filling in the saved path
			// does not itself call updateLink.
			pathField.getTextField().textProperty().addListener((obs, oldText, newText) -> {
				// Any change to the text, including letter case, updates the path.
				if(!(oldText.equals(newText))) {
					self.filePath = newText;
				    pathField.resizeField();
				    self.updateLink(link);
				}
	        });
			// The resize is posted to run later on the FX application thread, after this method
			// has returned and the field has been added to the pane.
			Platform.runLater(() -> { pathField.resizeField(); });
			filePane.getChildren().add(pathField);
		}
		
		
        container.getChildren().add(filePane);
        
		// ── Label: "is equal to" (combo) ──
        StackPane actionPane = new StackPane();
        
        actionPane.setStyle(
                "-fx-background-color: "+themeStr+";"+
                "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;"+
                "-fx-text-fill: #ffffff;"
	    );

        actionCombo = new ComboBox<>();
        // The handler maps the selected label back to a mode code and refreshes the link, unless a
        // dispose is in progress.
        actionCombo.setOnAction(new EventHandler<ActionEvent>() { @Override public void handle(ActionEvent ev) {
            
            if (updating.get()){ 
            	return; 
            }
            
            String value = actionCombo.getSelectionModel().getSelectedItem();
            
            compareMode = modeFromLabel(value);
            
            self.updateLink(self.link);
        }});
        
        actionCombo.getItems().add(labelContentsEqual);
        actionCombo.getItems().add(labelContains);
        actionCombo.getItems().add(labelExists);
        
        actionCombo.setStyle(
                          "-fx-background-color: "+accentStr+";"+
                          "-fx-background-radius: 10 10 10 10;"+
                          "-fx-border-width: 0px;"+
                          "-fx-text-fill: #ffffff;"+
				  "-fx-font-size: 13px;"
        );
        
        actionCombo.setCellFactory(lv -> new ListCell<String>() {
            @Override protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so an empty or null cell must have its text and style cleared,
                // or it would keep showing an earlier item.
                if (empty || item == null) { setText(null); setStyle(null); }
                else { setText(item);
                    setStyle("-fx-background-color: "+accentStr+";"); 
                }
            }
        });
        
        // Setting the value fires the combo's action event, so the handler runs once here and
        // passes the mode through its label. A stored mode such as 5 therefore becomes 1.
        actionCombo.setValue(labelFor(compareMode));
        
        actionPane.getChildren().add(actionCombo);
        container.getChildren().add(actionPane);
        
        StackPane textPane = new StackPane();
        
        textPane.setStyle(
                            "-fx-background-color: "+themeStr+";"+
                            		"\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;"+
                            		"-fx-background-radius: 0 10 10 0;"+
                            		"-fx-text-fill: #ffffff;"
                  );
        
        // ── Text value field (TagEditor) ──
        if(Pref.getInstance().isTagEditorEnabled()) {
        	textValueField = new TagEditor(new ValueChangeListener() { @Override public void onValueChanged(String v) {
            	self.setText(textValueField.getText());
            }});
        	textValueField.applyColors(accentStr, themeStr);
        	textValueField.setText(text);
        	// The text editor is hidden in exists mode, where matches ignores the text; this is
        	// decided only when the pane is built.
        	textValueField.setVisible(compareMode != 3);
        	textPane.getChildren().add(textValueField);
        }else {
        	
        	plainTextField = new InsertTextField();
        	plainTextField.setColors(accentStr, themeStr);       	
            plainTextField.setText(text);

            // Changes in the plain field are stored in text, and unlike the path listener this one
            // does not call updateLink.
            plainTextField.getTextField().textProperty().addListener((obs, oldText, newText) -> {
				// As with the path, any change, including letter case, is stored.
				if(!(oldText.equals(newText))) {
					text = newText;
					plainTextField.resizeField();
				}
            });
            Platform.runLater(() -> { plainTextField.resizeField(); });
            textPane.getChildren().add(plainTextField);
        }
        
        container.getChildren().add(textPane);
        
        // All four segments get the same top and bottom margins, with left and right left at 0, so
        // they sit side by side as one strip.
        HBox.setMargin(prefix, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(actionPane, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(filePane, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(textPane, new Insets(marginTop, 0, marginBottom, 0));
		
		return container;
	}
}
