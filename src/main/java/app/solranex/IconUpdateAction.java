package app.solranex;

import app.core.base.action.Callback;
import app.core.model3.ButtonConfig;
import app.core.model3.ButtonModel;
import app.gui.solranex.SolraNexScreen;

final class IconUpdateAction implements Callback {

	private SolraNexScreen owner;
	private final ButtonModel button;
	private final ButtonConfig data;


	IconUpdateAction(SolraNexScreen owner, ButtonModel button, ButtonConfig data) {
		this.owner = owner;
		this.button = button;
		this.data = data;
	}


	@Override
	public final void run() {
		//give the button's cell and the title of the page it is on
		this.button.uploadIaImage(this.data.getGridSize().column, this.data.getGridSize().row, owner.grid.getPageTitle());
	}

}
