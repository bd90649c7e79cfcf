package app.solranex;

import app.core.base.action.Callback;
import app.core.model3.ButtonConfig;
import app.core.model3.ButtonModel;

final class IconUpdateAction implements Callback {

	private SolraNexPanel owner;
	private final ButtonModel button;
	private final ButtonConfig data;


	IconUpdateAction(SolraNexPanel owner, ButtonModel button, ButtonConfig data) {
		this.owner = owner;
		this.button = button;
		this.data = data;
	}


	@Override
	public final void run() {
		//give information about grid and default image size
		this.button.uploadIaImage(this.data.getGridSize().column, this.data.getGridSize().row, owner.grid.getImageSize());
	}

}
