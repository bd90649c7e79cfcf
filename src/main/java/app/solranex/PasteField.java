/*
 * Text field whose paste first inserts clipboard text as usual, then, unless the owner's paste
 * guard is blocked, hands the owner's input text to its paste target, registers it and commits it.
 */
package app.solranex;

import app.core.pages.ClipboardManager;

import javafx.scene.control.TextField;

final class PasteField extends TextField {

	private         PasteHost                  owner;
	
	PasteField(final PasteHost o) { super(); owner = o; }
	
	
	@Override public final void paste() { super.paste();
                    if(owner.pasteGuard.isBlocked()) { return; }
                    { owner.pasteTarget.setPending(owner.input.getText()); ClipboardManager.getInstance().register(owner.pasteTarget); owner.pasteTarget.commit(); }
        }
	

}
