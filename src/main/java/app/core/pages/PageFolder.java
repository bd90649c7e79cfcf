package app.core.pages;

import app.core.log.Logger;
import app.core.model3.ButtonModel;
import app.core.model3.TriggerInfo;
import app.core.text.AppPaths;
import app.flows.ActionVisitor;
import app.state.model.StateEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.control.TreeItem;

/**
 * Represents a folder in the page manager. Can contain subfolders or pages.
 */
public final class PageFolder {

	private String name = "";
	private ArrayList<PageFolder> subfolders = new ArrayList<>();
	private ArrayList<Page> pages = new ArrayList<>();
	private String path = "";
	
	/**
	 * The returned list is the live list, so callers that add or remove pages change this folder
	 * directly.
	 */
	public final ArrayList<Page> getPages() {
		return pages;
	}
	
	public final void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * Empties the whole subtree depth-first, so no folder below this one keeps its children.
	 */
	public final void clearAll() {
		for (PageFolder p : subfolders) {
			p.clearAll();
		}
		for (Page p : pages) {
		}
		subfolders.clear();
		pages.clear();
	}

	/**
	 * Each subfolder is added to the tree before it is loaded, and gets the same relative path
	 * that is passed down, so a child's path is always its parent's path plus a separator and its
	 * name.
	 */
	public final void loadFolder(final File folder, final String path) {
		File[] files = folder.listFiles();
		
		// listFiles returns null when the folder does not exist or cannot be read; creating it and
		// listing again lets a missing base folder load as empty.
		if (files == null) {
			folder.mkdirs();
			files = folder.listFiles();
		}

		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Folder
					PageFolder pf = new PageFolder();
					pf.name = file.getName();
					pf.path = path + File.separator + file.getName();
					subfolders.add(pf);
					pf.loadFolder(file, path + File.separator + file.getName());
				} else {
					// Any file whose absolute path contains either marker is skipped, wherever the
					// text appears in the path.
					if (file.getAbsolutePath().contains("null.tml")) {
						continue;
					}
					if (file.getAbsolutePath().contains("DS_Store")) {
						continue;
					}
					// PAGE					
					Page p = new Page();
					p.setName(file.getName());
					p.setPath(path + File.separator + file.getName());
					p.load();
					p.getModel().setPath(p.getPath());
					pages.add(p);
				}
			}
		} else {
			Logger.getInstance().logError("Pages", "Could not load the page manager. Base folder is not accessible.");
		}
	}
	
	/**
	 * With a non-empty filter, a folder with no matching page anywhere below it gives null and is
	 * left out of the tree; with an empty filter every folder is kept.
	 */
	private TreeItem<PageNode> buildFilteredTree(final String filter) {
		PageNode node = new PageNode();
		node.setName(name);
		node.setPath(path);
		node.markAsFolder();
		
		TreeItem<PageNode> ti = new TreeItem<>(node);
		
		for (PageFolder pfolder : subfolders) {
			TreeItem<PageNode> sub = pfolder.buildFilteredTree(filter);
			if (sub != null) {
				// Folders are expanded only while filtering, so matches are visible without
				// clicking.
				sub.setExpanded(!filter.isEmpty());
				ti.getChildren().add(sub);
			}
		}
				
		ti.getChildren().addAll(listMatchingPages(filter));
		
		if (ti.getChildren().size() > 0 || filter.isEmpty()) {
			// contains pages
			return ti;
		} else {
			// return empty, only used to contain other elements
			return null;
		}
	}

	/**
	 * Holds folders only, never pages, and every level is expanded.
	 */
	private TreeItem<PageNode> buildTree() {
		PageNode node = new PageNode();
		node.setName(name);
		node.setPath(path);
		node.markAsFolder();
		
		TreeItem<PageNode> ti = new TreeItem<>(node);
		
		for (PageFolder pfolder : subfolders) {
			ti.getChildren().add(pfolder.buildTree());
		}
		
		ti.setExpanded(true);
		return ti;
	}
	
	/**
	 * Only the path is lowercased, so the filter has to be lowercase already to match; an empty
	 * filter matches every page.
	 */
	private ArrayList<TreeItem<PageNode>> listMatchingPages(final String filter) {
		ArrayList<TreeItem<PageNode>> children = new ArrayList<TreeItem<PageNode>>();

		for (Page page : pages) {
			PageNode node = new PageNode();
			node.setName(page.getName());
			node.setPath(page.getPath());
			if (page.getPath().toLowerCase().contains(filter) || filter.isEmpty()) {
				children.add(new TreeItem<PageNode>(node));				
			}
		}
		return children;
	}
	
	public final int countPages() {
		int p = 0;
		for (PageFolder f : subfolders) {
			p += f.countPages();
		}
		return p + pages.size();
	}
	
	/**
	 * Walks the tree one path segment per loop pass, matching folder names without regard to case.
	 * With "/" as separator, "/docs/home.tml" gives index 4, folder "docs", then the rest
	 * "/home.tml", which is matched against the page paths of that folder. Skipping the first
	 * character lets the leading separator be ignored. A blank name gives null before any
	 * substring call.
	 */
	public final Page findPage(String name) {
		PageFolder currentFolder = this;

		while (true) {
			if (name == null || name.isBlank()) {
				return null;
			}
			int index = name.substring(1).indexOf(File.separator);
			if (index >= 0) {
				String folderToFind = name.substring(0, index+1).replace(File.separator, "");
				boolean found = false;
				for (PageFolder pfolder : currentFolder.subfolders) {
					if (pfolder.name.equalsIgnoreCase(folderToFind)) {
						found = true;
						// Next step
						name = name.substring(index+1);
						// Use this folder as current.
						currentFolder = pfolder;
						break;
					}
				}
				if (!found) {
					return null;
				}
			} else {
				for (Page p : currentFolder.pages) {
					// The first page whose path contains the rest, ignoring case, wins, so a short
					// rest can match a longer page name.
					if (p.getPath().toLowerCase().contains(name.toLowerCase())) {
						return p;
					}
				}
				return null;
			}
		}
	}
	
	/**
	 * Counts matches of buttons that contain a certain string.
	 * 
	 * @param needle String the string to search, ignore case.
	 * @param currentPage String if the page has this path value, ignore it because the
	 * 			current page should not count as a match.
	 * @return int the amount of matches
	 */
	public final int countMatches(final String needle, final String currentPage) {
		int count = 0;

		for (PageFolder pf : subfolders) {
			count += pf.countMatches(needle, currentPage);
		}
		for (Page p : pages) {
			if (p.getPath().equalsIgnoreCase(currentPage)) {
				continue;
			}
			if (p.getModel().getReference().equalsIgnoreCase(needle)) {
				count++;
			}
			// Buttons are looked up on a fixed 15 by 15 grid, and empty cells give null.
			for (int r = 0; r < 15; r++) {
				for (int c = 0; c < 15; c++) {
					ButtonModel bc = p.getModel().getButton(r, c);
					if (bc != null) {
						if (bc.references(needle)) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}
	
	public final boolean hasMatching(StateEntry entry) {
		for (PageFolder pf : subfolders) {
			if (pf.hasMatching(entry)) {
				return true;
			}
		}
		for (Page p : pages) {
			if (p.getModel().hasMatching(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the root folder, whose path is empty, gives items; any other folder returns an empty
	 * list.
	 */
	public final ArrayList<TreeItem<PageNode>> buildItems(final String filter) {
		ArrayList<TreeItem<PageNode>> items = new ArrayList<>();
		
		if (path.isEmpty()) {
			// root node
			// Show my folders
			for (PageFolder pfolder : subfolders) {
				TreeItem<PageNode> sub = pfolder.buildFilteredTree(filter);
				if (sub != null) {
					sub.setExpanded(!filter.isEmpty());
					items.add(sub);
				}
			}
			// Show my pages
			items.addAll(listMatchingPages(filter));
		}
		return items;
	}
	
	public final ArrayList<TreeItem<PageNode>> buildRootItems() {
		ArrayList<TreeItem<PageNode>> items = new ArrayList<>();
		// Show my root folders as trees
		for (PageFolder pfolder : subfolders) {
			items.add(pfolder.buildTree());
		}
		return items;
	}
	
	/**
	 * Part file path is the direct full path to a page of which a part is to be reloaded.
	 * @param partFilePath String the full path of a page to reload
	 * @param relPath String the path relative to the pad folder
	 */
	public final void reloadPage(final String partFilePath, final String relPath) {
		PageFolder currentFolder = this;
		int index = 0;
		String path = relPath;
		while ((index = path.substring(1).indexOf(File.separator)) >= 0) {
			String folderToFind = path.substring(0, index+1).replace(File.separator, "");
			System.err.println("reload part path: " + folderToFind);
			boolean found = false;
			for (PageFolder pfolder : currentFolder.subfolders) {
				if (pfolder.name.equalsIgnoreCase(folderToFind)) {
					found = true;
					System.err.println("found pad to load: " + path.substring(index+1));
					// Next step
					path = path.substring(index+1);
					// Use this folder as current.
					currentFolder = pfolder;
					break;
				}
			}
			if (!found) {
				// This part of the path (partial or entire) may belong to a new folder.
				// So we load the part starting at the start index.
				String clearFilePath = partFilePath.replace(path, ""); // remove the rel path
				File f = new File(AppPaths.getBasePath() + clearFilePath);
				PageFolder pf = new PageFolder();
				pf.name = folderToFind;
				pf.path = currentFolder.path + File.separator + folderToFind;
				currentFolder.subfolders.add(pf);
				pf.loadFolder(new File(f, folderToFind), pf.path);
				return;
			}
		}
		
		boolean found = false;
		for (Page p: currentFolder.pages) {
			String pagePath = p.getPath();
			if (pagePath.contains(partFilePath)) {
				p.reload();
				found = true;
				break;
			}
		}
		if (!found) {
			Page newPage = new Page();
			// A new page is named from the last segment, so "/home.tml" becomes "home".
			newPage.setName(path.replace(File.separator, "").replace(".tml", ""));
			newPage.setPath(partFilePath);
			newPage.load();
			newPage.getModel().setPath(newPage.getPath());
			currentFolder.pages.add(newPage);
		}
	}

	/**
	 * Returns true if the word is found inside the pages in this
	 * folder or one of its children.
	 * 
	 * @param word String the value to find.
	 * 
	 * @return boolean 
	 */
	public final boolean containsWord(final String word) {
		// There is no early exit, so every subfolder and page is visited even after a match.
		boolean contains = false;

		for (PageFolder pf : subfolders) {
			if (pf.containsWord(word)) {
				contains = true;
			}
		}
		for (Page p : pages) {
			if (p.getModel().containsWord(word)) {
				contains = true;
			}
		}

		return contains;
	}

	
	/**
	 * Replaces the elements content with search and replace.
	 * 
	 * @param search String
	 * @param replace String
	 */
	public final boolean replaceText(final String search, final String replace) {
		// Every page is visited so the text is replaced everywhere, not only in the first page
		// that changes.
		boolean changed = false;

		for (PageFolder pf : subfolders) {
			if (pf.replaceText(search, replace)) {
				changed = true;
			}
		}
		for (Page p : pages) {
			if (p.getModel().replaceText(search, replace)) {
				changed = true;
			}
		}

		return changed;
	}
	
	/**
	 * Only a folder with no pages in its whole subtree is removed. Empty subfolders do not count
	 * as pages. The folder is taken out of the tree before File.delete is called, and true is
	 * returned whatever the delete reports.
	 */
	public final boolean removeFolder(final String path) {
		PageFolder currentFolder = this;
		int index = 0;
		String pa = path;
		while (true) {
			System.err.println(pa);
			if (pa == null) {
				return false;
			}
			if ((index = pa.substring(1).indexOf(File.separator)) >= 0) {
				String folderToFind = pa.substring(0, index+1).replace(File.separator, "");
				boolean found = false;
				for (PageFolder pfolder : currentFolder.subfolders) {
					if (pfolder.name.equalsIgnoreCase(folderToFind)) {
						found = true;
						// Next step
						pa = pa.substring(index+1);
						// Use this folder as current.
						currentFolder = pfolder;
						break;
					}
				}				
				if (!found) {
					return false;
				}
			} else {
				Iterator<PageFolder> iter = currentFolder.subfolders.iterator();
				while (iter.hasNext()) {
					PageFolder pfolder = iter.next();
					if (pfolder.name.equalsIgnoreCase(pa.substring(1))) {
						if (pfolder.countPages() > 0) {
							return false;
						}
						// Found what we are looking for
						System.err.println("Removing " + pfolder.path);
						iter.remove();
						File f = new File(AppPaths.getBasePath() + pfolder.path);
						f.delete();
						return true;
					}
				}
				return false;
			}
		}
	}
	
	/**
	 * Collects all pages with the given name.
	 * 
	 * Possible results:
	 * 
	 * 0. search item is a folder 
	 * 1. one page 
	 * 2. multiple pages if name is not unique
	 * 
	 * @param name String the name of the page, ignore case
	 * @param results ArrayList contains the search results
	 */
	public final void collectByName(final String name, final ArrayList<Page> results) {
		// Subfolders are searched before this folder's own pages, so deeper matches come first in
		// results.
		if (name == null || name.isBlank()) {
			return;
		}
		for (PageFolder pf : subfolders) {
			pf.collectByName(name, results);
		}
		for (Page page : pages) {
			if (page.getName().equalsIgnoreCase(name)) {
				results.add(page);
			}
		}
	}
	
	/**
	 * Collects all pages of this folder and its subfolders.
	 * 
	 * @param results ArrayList contains the collected pages
	 */
	public final void collectAll(final ArrayList<Page> results) {
		// Depth-first, with subfolder pages added before this folder's own pages.
		for (PageFolder pf : subfolders) {
			pf.collectAll(results);
		}
		for (Page page : pages) {
			results.add(page);
		}
	}

	public final ArrayList<TriggerInfo> findMatches(final StateEntry entry) {
		ArrayList<TriggerInfo> matches = new ArrayList<TriggerInfo>();
		for (PageFolder pfolder : subfolders) {
			matches.addAll(pfolder.findMatches(entry));
		}
		for (Page page : pages) {
			matches.addAll(page.getModel().findMatches(entry));
		}
		return matches;
	}

	public final ArrayList<TriggerInfo> findMatchesByQuery(final ActionVisitor query) {
		ArrayList<TriggerInfo> matches = new ArrayList<TriggerInfo>();
		for (PageFolder pfolder : subfolders) {
			matches.addAll(pfolder.findMatchesByQuery(query));
		}
		for (Page page : pages) {
			matches.addAll(page.getModel().findMatchesByQuery(query));
		}
		return matches;
	}

	public final boolean containsPath(final String path) {
		for (PageFolder pf : subfolders) {
			if (pf.containsPath(path)) {
				return true;
			}
		}
		for (Page p : pages) {
			if (p.getModel().containsPath(path)) {
				return true;
			}
		}
		return false;
	}

	public final void renameInElements(final String oldFullPath, final String newFullPath) {
		for (PageFolder pf : subfolders) {
			pf.renameInElements(oldFullPath, newFullPath);
		}
		for (Page p : pages) {
			if (p.getModel().containsPath(oldFullPath)) {
				p.getModel().renamePath(oldFullPath, newFullPath);
			}
		}
	}

}
