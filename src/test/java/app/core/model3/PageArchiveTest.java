package app.core.model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.audio.model.PlayAudioAction;
import app.core.action.ActionParser;
import app.core.pages.ClipboardManager;
import app.core.text.AppPaths;
import app.core.text.TextRowBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Page archive round trip: a page with a titled button and an icon is exported the way
 * the page menu's export does it (page file at the root, the buttons' icons under "icons") and
 * imported into a fresh data folder through TextRowBuilder.importArchive, the import that
 * FileImportWindow and a .tpz given at start run.
 */
class PageArchiveTest {

    @Test
    void exportThenImportIntoFreshDataFolder() throws Exception {
        Path tmp = Files.createTempDirectory("r4-archive");
        System.setProperty("app.data.dir", tmp.resolve("one").toString());
        ClipboardManager.getInstance().refresh();
        File icons = new File(AppPaths.getIconsDirectory());
        icons.mkdirs();
        byte[] iconBytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(new File(icons, "star.png").toPath(), iconBytes);

        ActionContext page = ClipboardManager.getInstance().createPage("Export",
                new File(AppPaths.getPagesDirectory(), "Export.tml"));
        ButtonModel button = new ButtonModel();
        button.setTitle("Hello");
        button.setImageName("star.png");
        page.setButton(1, 0, button);
        assertTrue(page.save());

        // as EventParamKeys.performPageAction builds the archive
        File tpz = tmp.resolve("Export.tpz").toFile();
        ArrayList<File> pageFiles = new ArrayList<>();
        pageFiles.add(new File(AppPaths.getPagesDirectory() + page.getPath()));
        ArrayList<File> iconFiles = new ArrayList<>(page.getButton(1, 0).getImageFiles());
        assertEquals(1, iconFiles.size());
        // a file that cannot be created is reported, so the export can say so
        assertFalse(new PageArchive(tmp.resolve("missing/Export.tpz").toFile()).open());
        PageArchive archive = new PageArchive(tpz);
        assertTrue(archive.open());
        archive.addFiles(pageFiles, "");
        archive.addFiles(iconFiles, "icons");
        archive.close();
        assertTrue(tpz.length() > 0);

        System.setProperty("app.data.dir", tmp.resolve("two").toString());
        ClipboardManager.getInstance().refresh();
        assertEquals(null, ClipboardManager.getInstance().getPage("/Export.tml"));

        PageState result = TextRowBuilder.importArchive(tpz, true, true, true, true, true);

        assertEquals(0, result.getIndex());
        ActionContext imported = ClipboardManager.getInstance().getPage(File.separator + "Export.tml");
        assertNotNull(imported, "the page is in the new data folder's page list");
        ButtonModel read = imported.getButton(1, 0);
        assertNotNull(read);
        assertEquals("Hello", read.getTitle());
        ArrayList<File> readIcons = read.getImageFiles();
        assertEquals(1, readIcons.size(), "icon in the new icons folder");
        assertTrue(readIcons.get(0).getPath().startsWith(AppPaths.getIconsDirectory()));
        assertTrue(java.util.Arrays.equals(iconBytes, Files.readAllBytes(readIcons.get(0).toPath())));
    }

    /**
     * A sound that travels in the archive's misc folder lands in the new data folder's misc
     * folder; the imported page's action plays that copy (ReferenceUpdater.remapExternalPaths),
     * also after the page list is read again from disk.
     */
    @Test
    void importedActionPlaysTheImportedSound() throws Exception {
        Path tmp = Files.createTempDirectory("r4-archive-media");
        System.setProperty("app.data.dir", tmp.resolve("one").toString());
        ClipboardManager.getInstance().refresh();
        File sound = tmp.resolve("sounds/ding.mp3").toFile();
        sound.getParentFile().mkdirs();
        Files.write(sound.toPath(), new byte[] {'I', 'D', '3'});
        ActionContext page = ClipboardManager.getInstance().createPage("Media",
                new File(AppPaths.getPagesDirectory(), "Media.tml"));
        page.getButton(0, 0).addAction(ActionParser.parse(new JSONObject().put("KEY_TYPE", "PLAY_AUDIO_ACTION")
                .put("KEY_PATH_AUDIO", sound.getAbsolutePath()).toString()));
        assertTrue(page.save());
        File tpz = tmp.resolve("Media.tpz").toFile();
        PageArchive archive = new PageArchive(tpz);
        archive.open();
        archive.addFiles(new ArrayList<>(java.util.List.of(new File(AppPaths.getPagesDirectory() + page.getPath()))), "");
        archive.addFiles(new ArrayList<>(java.util.List.of(sound)), "misc");
        archive.close();

        System.setProperty("app.data.dir", tmp.resolve("two").toString());
        ClipboardManager.getInstance().refresh();
        assertEquals(0, TextRowBuilder.importArchive(tpz, true, true, true, true, true).getIndex());

        File copy = new File(AppPaths.getDataDirectory(), "misc" + File.separator + "ding.mp3");
        assertTrue(copy.isFile());
        PlayAudioAction play = (PlayAudioAction) ClipboardManager.getInstance().getPage(File.separator + "Media.tml")
                .getButton(0, 0).getActions().get(0);
        assertEquals(copy.getAbsolutePath(), play.getAudioPath());
    }
}
