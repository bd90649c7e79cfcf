package app.core.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.actions.pages.GoToPageAction;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.text.AppPaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pages through the page registry, in the steps the Pages screen takes (NewPageCallback,
 * EventParamKeys.renamePage, MovePageCallback, EventParamKeys.removePage): create, rename, move
 * into a folder, delete; the default page "(main)" refuses rename and move.
 */
class PageRegistryTest {

    private static final String SEP = File.separator;

    @BeforeAll
    static void dataFolder() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r4-pages").toString());
        ClipboardManager.getInstance().refresh();
    }

    @Test
    void createRenameMoveDelete() {
        ClipboardManager pages = ClipboardManager.getInstance();
        int before = pages.getPageCount();

        // new page
        ActionContext page = pages.createPage("Stream", new File(AppPaths.getPagesDirectory() + SEP + "Stream.tml"));
        pages.registerPage(page.getPath());
        assertEquals(before + 1, pages.getPageCount());
        ButtonModel b = new ButtonModel();
        b.setTitle("Go live");
        page.setButton(0, 0, b);
        page.save();

        // rename
        assertTrue(page.rename("Live"));
        page.save();
        pages.registerPage(page.getPath());
        pages.refresh();
        assertEquals(SEP + "Live.tml", page.getPath());
        assertNull(pages.getPage(SEP + "Stream.tml"));
        assertEquals("Go live", pages.getPage(SEP + "Live.tml").getButton(0, 0).getTitle());
        assertFalse(pages.createPage("Other", new File(AppPaths.getPagesDirectory() + SEP + "Other.tml")).rename("Live"),
                "a name in use is refused");

        // move into a folder
        String old = page.getPath();
        assertTrue(page.moveTo(SEP + "obs"));
        pages.movePage(old, page.getPath());
        pages.refresh();
        String moved = SEP + "obs" + SEP + "Live.tml";
        assertEquals(moved, page.getPath());
        assertTrue(new File(AppPaths.getPagesDirectory() + moved).isFile());
        assertNull(pages.getPage(old));
        assertNotNull(pages.getPage(moved));
        assertFalse(pages.removeFolder(SEP + "obs"), "a folder with a page stays");

        // delete
        assertTrue(new File(AppPaths.getPagesDirectory() + moved).delete());
        pages.refresh();
        assertNull(pages.getPage(moved));
        assertTrue(pages.removeFolder(SEP + "obs"), "the empty folder goes");
        assertFalse(new File(AppPaths.getPagesDirectory() + SEP + "obs").exists());
    }

    @Test
    void renamingAPageLeavesLinksToASameNamedPageInAFolder() {
        ClipboardManager pages = ClipboardManager.getInstance();
        ActionContext links = pages.createPage("Links", new File(AppPaths.getPagesDirectory() + SEP + "Links.tml"));
        ButtonModel b = new ButtonModel();
        GoToPageAction top = new GoToPageAction();
        top.setProperty("KEY_PAGE_NAME", SEP + "Scenes.tml");
        GoToPageAction inFolder = new GoToPageAction();
        inFolder.setProperty("KEY_PAGE_NAME", SEP + "obs" + SEP + "Scenes.tml");
        b.addAction(top);
        b.addAction(inFolder);
        links.setButton(0, 0, b);
        links.save();
        pages.registerPage(links.getPath());

        pages.movePage(SEP + "Scenes.tml", SEP + "Shots.tml");

        ButtonModel after = pages.getPage(SEP + "Links.tml").getButton(0, 0);
        assertEquals(SEP + "Shots.tml", ((GoToPageAction) after.getActions().get(0)).getPageName());
        assertEquals(SEP + "obs" + SEP + "Scenes.tml", ((GoToPageAction) after.getActions().get(1)).getPageName());
    }

    @Test
    void defaultPageRefusesRenameAndMoveAndComesBack() {
        ClipboardManager pages = ClipboardManager.getInstance();
        ActionContext main = pages.getPage(AppPaths.defaultPage);
        assertNotNull(main);
        assertFalse(main.rename("Home"));
        assertFalse(main.moveTo(SEP + "folder"));
        assertEquals(AppPaths.defaultPage, main.getPath());

        new File(AppPaths.getPagesDirectory() + AppPaths.defaultPage).delete();
        pages.refresh();
        assertTrue(new File(AppPaths.getPagesDirectory() + AppPaths.defaultPage).isFile());
    }
}
