/*
 * Opens the pack's link in the system browser through AWT's Desktop when the hyperlink fires. A
 * link that can't be parsed as a URI, or a browser failure, is caught and ignored.
 */
package app.frames;

import app.core.model3.PageInfo;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class OpenLinkHandler implements EventHandler<ActionEvent> {
    private final PageInfo info;

    OpenLinkHandler(PageInfo info) {
        this.info = info;
    }

    @Override
    public final void handle(final ActionEvent event) {
        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(new URI(info.link));
        } catch (IOException e) {
        } catch (URISyntaxException e) {
        }
    }
}
