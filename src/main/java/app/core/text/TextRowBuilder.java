/*
 * Imports a zipped project archive into the app's data and pages folders, registers the built-in
 * date, time and system dynamic texts, and builds a styled horizontal row of text nodes. The
 * static import reads the zip in one pass: states.json and flows.json go to StateRegistry and
 * FlowManager, while page files, misc media and other files are written to disk, and each rename
 * it makes is recorded in a map. Once the stream ends it rewrites icon names in the page text,
 * loads the page through ClipboardManager, applies the state, flow and media maps to that page and
 * to every imported flow, and then saves both. Success or the kind of failure is reported through
 * the returned PageState's index. The dynamic-text registration builds ActionCategory trees whose
 * replacers swap a keyword in a string for a current value. The instance side is a separate fluent
 * builder whose add calls all append to one HBox, which getNode returns.
 */
package app.core.text;

import app.core.actions.ActionCategory;
import app.core.actions.ActionManager;
import app.core.actions.DynamicTextBuilder;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.PageState;
import app.core.pages.ClipboardManager;
import app.events2.FileUtil;
import app.events2.SystemUtils;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.flows.ActionVisitor;
import app.flows.FlowManager;
import app.values.ui.StateRegistry;
import app.state.model.StateEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TextRowBuilder
{

    /**
     * Shared container for every add call; the constructor gives it its top padding.
     */
    private HBox row = new HBox();

    /**
     * Applied by addText. The -fx-fill property is the one Text nodes use for their colour.
     */
    private String normalStyle = "-fx-pref-height: 36px;-fx-fill: #ffffff;-fx-font-size: 13px;";

    /**
     * Base style for addBoldText and addLabel, which each append one extra property. It carries
     * -fx-fill for Text and -fx-text-fill for Label, so the same string works for both node types.
     */
    private String boldStyle = "-fx-font-weight: bold;-fx-fill: #ffffff;-fx-text-fill:#ffffff;-fx-font-size: 13px;";

    /**
     * The three media flags only decide whether a misc file is passed to convertMedia and recorded
     * for path replacement; the copy loop writes the file either way. The states and flows flags
     * decide whether the JSON entry is read and registered at all. Result index: 2 on any
     * IOException during extraction, 1 when the page file cannot be read, written or loaded, 99
     * when a page file had to be renamed, and 0 otherwise.
     */
    public static PageState importArchive(File archive,
        boolean importStates,
        boolean importFlows,
        boolean importImages,
        boolean importAudio,
        boolean importText)
    {
        // Result carrier only. Over the run it collects the lock flag, the page name, three copied
        // ids and the tags, and finally the status index.
        final PageState page = new PageState();

        // Chunk size shared by all three copy loops below.
        final int BUFFER = 1024;
        // Suffix for renamed page files. It starts at 1 and only rises when a name collision is
        // resolved, so a value above 1 at the end means a rename happened and selects index 99.
        int numberOfTml = 1;

        // Absolute path of the page file. Each entry whose path contains ".tml" overwrites it, so
        // with several page entries the last one is the page that gets rewritten and loaded.
        String tmlFile = "";
        // Old icon file name to new one, both without the icons folder prefix. It is filled only
        // when an entry's target already existed.
        HashMap<String, String> iconReplacements = new HashMap<>();
        // Old state id to the id the registry assigned. Values are always the String from getId
        // and are cast back at use.
        HashMap<String, Object> stateReplacements = new HashMap<>();
        // Old flow name to the name FlowManager gave the flow when its original name clashed.
        HashMap<String, String> flowReplacements = new HashMap<>();
        // Bare media file name inside the archive, mapped to the absolute path it was extracted
        // to.
        HashMap<String, String> mediaFileReplacements = new HashMap<>();
        // Every flow read from flows.json is kept here. Replacements are applied only after the
        // whole archive is read, because the state, flow and media maps can gain entries from
        // entries that come after flows.json.
        ArrayList<ActionVisitor> flows = new ArrayList<>();

        // Old flow id to its new random id. Every imported flow gets an entry.
        HashMap<Integer, Integer> flowIdReplacements = new HashMap<>();

        // Icons (and misc files) land under the data folder, pages in its pages folder.
        File rootDir = new File(AppPaths.getDataDirectory());

        // One try covers the whole extraction. Any IOException, including a rejected entry path,
        // ends the import with index 2, and files already written stay on disk.
        try
        {
            FileInputStream fis = new FileInputStream(archive);
            ZipInputStream zis = new ZipInputStream(fis);
            // getNextEntry returns null when no entries remain, which ends the loop; an empty
            // archive skips it entirely.
            ZipEntry ze = zis.getNextEntry();

            while (ze != null)
            {
                // Raw name as stored in the archive, e.g. "icons/a.png".
                String entryPaths = ze.getName();

                // Entry names use "/", older ones may use backslashes. On Mac and Unix backslashes
                // are turned into the platform separator so that nested entries become real
                // subdirectories instead of file names that contain a backslash; elsewhere "/" is,
                // so that the "icons" prefix below is found.
                if (SystemUtils.isMac() || SystemUtils.isUnix())
                {
                    entryPaths = entryPaths.replace("\\", File.separator);
                }
                else
                {
                    // On Windows File.separator is a backslash, so "icons/a.png" becomes
                    // "icons\a.png".
                    entryPaths = entryPaths.replace("/", File.separator);
                }

                // Any name containing ".tml" is placed under the pages directory, and everything
                // else under rootDir. For example "page.tml" becomes <pages>/page.tml and
                // "icons/a.png" becomes <data>/icons/a.png.
                File outputFile = new File((entryPaths.contains(".tml") ? AppPaths.getPagesDirectory() : rootDir) + File.separator + entryPaths);

                // Canonical resolution catches names such as "../x.png" that would land outside
                // rootDir. Page entries are checked against rootDir too, not against the pages
                // directory.
                if (!isInsideDirectory(rootDir, outputFile))
                {
                    throw new IOException("Entry is outside of the target dir: " + ze.getName());
                }

                // Recorded before the rename loop; that loop updates it again if the name is
                // already taken.
                if (outputFile.getAbsolutePath().contains(".tml"))
                {
                    tmlFile = outputFile.getAbsolutePath();
                }

                // Parent folders are created for every entry, including the two JSON entries that
                // are never written to disk.
                outputFile.getParentFile().mkdirs();

                entryPaths.contains("misc\\");

                // Matched by substring, so any entry path containing "states.json" takes this
                // branch. Its bytes are consumed from the stream here and never written out, and
                // the same holds for flows.json.
                if (entryPaths.contains("states.json"))
                {
                    if (importStates)
                    {
                        // The whole entry is buffered in memory. read returns -1 at the end of the
                        // current entry, which stops the loop.
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        final byte[] buf = new byte[BUFFER];
                        int size;

                        while ((size = zis.read(buf, 0, buf.length)) > 0)
                        {
                            out.write(buf, 0, size);
                        }

                        String stateJson = out.toString("UTF-8");
                        System.out.println(stateJson);
                        if (stateJson != null)
                        {
                            JSONObject stateObj = new JSONObject(stateJson);
                            // Expects an object with a "states" array whose elements are JSON
                            // strings. org.json throws an unchecked JSONException when the key or
                            // element type is missing, and the IOException handler below does not
                            // catch it, so it leaves this method.
                            JSONArray statesArr = stateObj.getJSONArray("states");
                            for (int i = 0; i < statesArr.length(); i++)
                            {
                                String stateJ = statesArr.getString(i);
                                StateEntry stateE = StateEntry.fromJson(stateJ);
                                // Taken before insertion because stateE.getId() is read again
                                // afterwards as the id the registry settled on.
                                final String oldKey = stateE.getId();
                                int regResult = StateRegistry.getInstance().insertValue(stateE);
                                // Only result 2 records a mapping; any other result leaves
                                // references to this state untouched.
                                if (regResult == 2)
                                {
                                    stateReplacements.put(oldKey, stateE.getId());
                                }
                            }
                        }

                        // The result is locked whenever states are imported, even if the array was
                        // empty.
                        page.lock();
                    }
                } else if (entryPaths.contains("flows.json"))
                {
                    if (importFlows)
                    {
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        final byte[] buf = new byte[BUFFER];
                        int size;

                        while ((size = zis.read(buf, 0, buf.length)) > 0)
                        {
                            out.write(buf, 0, size);
                        }

                        String flJson = out.toString("UTF-8");

                        if (flJson != null)
                        {
                            JSONObject flowsObj = new JSONObject(flJson);
                            // Same layout as states.json: a "flows" array of JSON strings, each
                            // parsed into its own JSONObject.
                            JSONArray flowsArr = flowsObj.getJSONArray("flows");
                            for (int i = 0; i < flowsArr.length(); i++)
                            {
                                String fj = flowsArr.getString(i);
                                ActionVisitor visitor = ActionVisitor.fromJson(new
                                        JSONObject(fj));

                                // imported flows get a fresh random id
                                int oldId = visitor.getId();
                                Random rand = new Random();
                                // nextInt(99999) yields 0 through 99998.
                                int newId = rand.nextInt(99999);
                                visitor.setId(newId);
                                // Applied after the loop to the page and to every imported flow,
                                // so references between imported flows follow the new ids. If two
                                // flows share an old id, the later put wins and only its new id is
                                // mapped.
                                flowIdReplacements.put(oldId, newId);
                                System.out.println("Flow " + visitor.getName() + " from id " + oldId + " "
                                        + "to " + newId);

                                // Captured first because addUniqueFlow may rename the visitor;
                                // result 2 records old name to new name.
                                String oldName = visitor.getName();
                                int result = FlowManager.getInstance().addUniqueFlow(visitor);
                                if (result == 2)
                                {
                                    flowReplacements.put(oldName, visitor.getName());
                                }

                                flows.add(visitor);
                            }
                        }
                    }
                } else
                {
                    // This check is case-insensitive, unlike the checks at 106 and 113 and the
                    // rename loop.
                    if (outputFile.getAbsolutePath().toLowerCase().contains(".tml"))
                    {
                        // find a file name that is not taken yet
                        while (outputFile.getAbsolutePath().contains(".tml"))
                        {
                            if (!outputFile.exists())
                            {
                                break;
                            } else
                            {
                                // The candidate is always built from the original entry name, so
                                // suffixes do not stack. An existing "page.tml" is tried as
                                // "page1.tml", then "page2.tml", and so on. The counter carries
                                // over to later page entries.
                                String outputFileName = entryPaths.replace(".tml", numberOfTml + ".tml");
                                outputFile = new File(AppPaths.getPagesDirectory() + File.separator + outputFileName);
                                // The renamed path is checked again before it is used.
                                if (!isInsideDirectory(rootDir, outputFile))
                                {
                                    throw new IOException("Entry is outside of the target dir: " + ze.getName());
                                }
                                // Later steps read, rewrite and load the renamed file rather than
                                // the original one.
                                tmlFile = outputFile.getAbsolutePath();
                                numberOfTml++;
                            }
                        }

                        String pathName = outputFile.getAbsolutePath();

                        if (pathName.contains(".tml"))
                        {
                            pathName = outputFile.getName().replace(".tml", "");
                        }

                        // Root-relative name, derived the same way as the path passed to loadPage
                        // at 341.
                        page.setName(outputFile.getAbsolutePath().replace(AppPaths.getRootPath(), ""));

                    } else if (outputFile.getAbsolutePath().toLowerCase().contains("misc" + File.separator))
                    {
                        // Misc files are routed by extension substrings found in the lowercased
                        // absolute path.
                        if (outputFile.getAbsolutePath().toLowerCase().contains(".txt")
                                || outputFile.getAbsolutePath().toLowerCase().contains(".rtf"))
                        {
                            if (importText)
                            {
                                String fileName = outputFile.getName();
                                WindowUtil.convertMedia(outputFile, new String[]{".txt", ".rtf"});
                                // The key is the bare name as referenced in the page and flows,
                                // and the value is the extracted absolute path. Both are applied
                                // at 417.
                                mediaFileReplacements.put(fileName, outputFile.getAbsolutePath());
                            }
                        } else if (outputFile.getAbsolutePath().toLowerCase().contains(".mp3")
                                || outputFile.getAbsolutePath().toLowerCase().contains(".wav"))
                        {
                            if (importAudio)
                            {
                                String fileName = outputFile.getName();
                                WindowUtil.convertMedia(outputFile, new String[]{".mp3", ".wav"});
                                mediaFileReplacements.put(fileName, outputFile.getAbsolutePath());
                            }
                        } else if (outputFile.getAbsolutePath().toLowerCase().contains(".png")
                                || outputFile.getAbsolutePath().toLowerCase().contains(".jpg")
                                || outputFile.getAbsolutePath().toLowerCase().contains(".gif"))
                        {
                            if (importImages)
                            {
                                String fileName = outputFile.getName();
                                WindowUtil.convertMedia(outputFile, ".png", ".jpg", "gif");
                                mediaFileReplacements.put(fileName, outputFile.getAbsolutePath());
                            }
                        }
                    } else if (outputFile.exists())
                    {
                        // Any other entry whose target already exists is written under a fresh
                        // name instead of overwriting the file. The extension defaults to .png;
                        // because .gif is checked after .jpg, a name containing both ends up as
                        // .gif.
                        String ext = ".png";
                        if (entryPaths.contains(".jpg"))
                        {
                            ext = ".jpg";
                        }
                        if (entryPaths.contains(".gif"))
                        {
                            ext = ".gif";
                        }

                        String oldPath = entryPaths;
                        // Named after the current time in milliseconds, e.g. "icons/<millis>.png".
                        String newPath = "icons" + File.separator + new Date().getTime() + ext;

                        // Redirects the copy loop below to the new file.
                        outputFile = new File(rootDir + File.separator + newPath);

                        // The keys and values have the "icons" folder prefix stripped so they match
                        // the bare file names referenced inside the page file content.
                        iconReplacements.put(oldPath.replace("icons" + File.separator, ""), newPath.replace("icons" + File.separator, ""));
                    }
                    // Every non-JSON entry reaches this copy, including misc files whose import
                    // flag was off. A misc media file is handed to convertMedia before its bytes
                    // have been written here.
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    int len;
                    final byte[] buf = new byte[BUFFER];
                    // As at 130, -1 marks the end of the current entry, not the end of the
                    // archive.
                    while ((len = zis.read(buf)) > 0)
                    {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                }

                zis.closeEntry();
                // Moves to the next entry; null ends the loop.
                ze = zis.getNextEntry();

                // Pauses 10 ms per entry. An interrupt during the pause leaves the loop without
                // closing the streams and goes straight to the icon rewrite with whatever was read
                // so far.
                Thread.sleep(10);
            }
            zis.closeEntry();
            zis.close();
            fis.close();
        } catch (IOException ex)
        {
            // Index 2: extraction failed.
            page.setIndex(2);
            return page;
        } catch (InterruptedException e)
        {
        }

        try
        {
            // The page file is touched only when at least one icon was renamed.
            if (iconReplacements.size() > 0)
            {
                // Read with the platform default charset, which matches the getBytes() call used
                // to write it back at 327.
                String content = FileUtil.readFile(tmlFile, Charset.defaultCharset());
                Iterator<Map.Entry<String, String>> iterator = iconReplacements.entrySet().iterator();

                while (iterator.hasNext())
                {
                    Map.Entry<String, String> entry = iterator.next();
                    // Plain text replacement of every occurrence, e.g. each "a.png" in the page
                    // text becomes "<millis>.png".
                    content = content.replace(entry.getKey(), entry.getValue());
                    iterator.remove();
                }

                try
                {
                    // CREATE together with TRUNCATE_EXISTING replaces the old content completely
                    // instead of appending to it.
                    Files.write(Paths.get(tmlFile), content.getBytes(), StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                } catch (IOException e)
                {
                    // Index 1: the rewritten page could not be saved.
                    page.setIndex(1);
                    return page;
                }
            }
        } catch (IOException e)
        {
            // Index 1: the page file could not be read.
            page.setIndex(1);
            return page;
        }

        ClipboardManager.getInstance().refresh();
        // Uses the same root-relative form as the page name set at 231.
        ActionContext projectPage = ClipboardManager.getInstance().loadPage(new File(tmlFile).getAbsolutePath().replace(AppPaths.getRootPath(), ""));

        // Index 1: the extracted page could not be loaded.
        if (projectPage == null)
        {
            page.setIndex(1);
            return page;
        }

        if (projectPage.isTemporary())
        {
            page.lock();
        }

        // Only these three ids are copied from the loaded page to the result, each only if the
        // page has it.
        if (projectPage.hasId(201))
        {
            page.addId(201);
        }

        if (projectPage.hasId(101))
        {
            page.addId(101);
        }

        if (projectPage.hasId(501))
        {
            page.addId(501);
        }

        // The loaded page's tags travel to the result as well.
        page.addTags(projectPage.getTags());

        if (importStates)
        {
            if (stateReplacements.size() > 0)
            {
                Iterator<Map.Entry<String, Object>> iterator = stateReplacements.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, Object> entry = iterator.next();
                    // Both the page and each flow swap the old state id for the new one.
                    projectPage.setStateValue(entry.getKey(), (String) entry.getValue());
                    for (ActionVisitor visitor : flows)
                    {
                        visitor.replaceState(entry.getKey(), (String) entry.getValue());
                    }
                    iterator.remove();
                }
            }
        }

        if (importFlows)
        {
            if (flowReplacements.size() > 0)
            {
                Iterator<Map.Entry<String, String>> iterator = flowReplacements.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, String> entry = iterator.next();
                    // Renamed flows are updated by name first, then by id in the next loop.
                    projectPage.setFlowName(entry.getKey(), entry.getValue());
                    for (ActionVisitor visitor : flows)
                    {
                        visitor.replaceFlow(entry.getKey(), entry.getValue());
                    }
                    iterator.remove();
                }
            }

            for (Map.Entry<Integer, Integer> entry : flowIdReplacements.entrySet())
            {
                // Because every imported flow has an entry, this runs once per distinct old id
                // even when the flow kept its name.
                projectPage.replaceFlowId(entry.getKey(), entry.getValue());

                for (ActionVisitor visitor : flows)
                {
                    visitor.replaceFlowId(entry.getKey(), entry.getValue());
                }
            }
        }

        // Runs whatever the flags were; the map only holds entries for file kinds whose flag was
        // set.
        Iterator<Map.Entry<String, String>> iterator = mediaFileReplacements.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            projectPage.setMediaPath(key, value);
            for (ActionVisitor visitor : flows)
            {
                visitor.replaceMedia(key, value);
            }
            iterator.remove();
        }

        // The save comes after all replacements so that the page and the flows are stored with
        // their rewritten references (the refresh below reads the page file again).
        projectPage.save();
        // The flows are saved too, because their state, flow and media references were rewritten
        // above.
        FlowManager.getInstance().save();
        ClipboardManager.getInstance().refresh();

        // A value above 1 means at least one page file was renamed to avoid a collision.
        if (numberOfTml > 1)
        {
            return page.setIndex(99);
        } else
        {
            return page.setIndex(0);
        }

    }

    /**
     * True when file resolves to base or to somewhere beneath it. A canonical-path failure throws
     * IOException, which importArchive turns into index 2.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException
    {
        // Canonical paths resolve "..", "." and symbolic links, so "<data>/icons/../../x" is
        // compared by where it really points.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data2" from passing as inside "/data".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Builds three categories: a date-time category with date and time subcategories, and a system
     * category. Each entry pairs an id, a localized label and a keyword with a replacer that takes
     * the dynamic text and the input string and returns the string with the keyword replaced. Both
     * top-level categories are registered with ActionManager at 940 and 1048.
     */
    public static void registerDynamicTexts()
    {
        ActionCategory dateTimeDynamicTexts = new ActionCategory(Messages.get("DateTime.cat_main"));

        dateTimeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_custom")
                .setLabel(Messages.get("DynamicText.date_time_custom_date"))
                .setKeyword("$DateTimeCustom{")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // Example: "At $DateTimeCustom{HH:mm}!" gives the substring
                        // "$DateTimeCustom{HH:mm}!". start is the index after "{", the length runs
                        // to the first "}", and the format is "HH:mm". If the keyword or the "}"
                        // is missing, a negative index makes substring throw, and the catch below
                        // returns the text unchanged.
                        String substring = text.substring(text.indexOf("$DateTimeCustom{"));
                        int start  = substring.indexOf("{") + 1;
                        int length = substring.indexOf("}") - start;
                        String format = substring.substring(start, start+length);
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
                        // Only the first token's format is parsed, but replace swaps every
                        // identical token, e.g. each "$DateTimeCustom{HH:mm}" becomes "14:05".
                        return text.replace("$DateTimeCustom{"+format+"}", exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        // Invalid patterns also land here, because ofPattern throws
                        // IllegalArgumentException.
                        Logger.getInstance().logError("DynamicText","Could not parse custom date: "+e.getMessage());
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        ActionCategory dateDynamicTexts = new ActionCategory(Messages.get("Global.date"));

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_date_numbers")
                .setLabel(Messages.get("DynamicText.date_time_numbers"))
                .setKeyword("$date_numeric")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                        // Replaces every occurrence of the keyword with the four-digit year,
                        // two-digit month and two-digit day joined by dashes, in that order.
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_revdate_numbers")
                .setLabel(Messages.get("DynamicText.date_time_numbers_reversed"))
                .setKeyword("$date_reversed_numeric")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                        // Same fields as $date_numeric in reverse order: day first, then month,
                        // then year.
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_us_date_numbers")
                .setLabel(Messages.get("DynamicText.date_time_numbers_us"))
                .setKeyword("$date_us_numeric")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
                        // Month first with slashes, and both month and day zero-padded.
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_us_date_numbers2")
                .setLabel(Messages.get("DynamicText.date_time_numbers_us_reverse"))
                .setKeyword("$date_reverse_us_numeric")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                        // Day first with slashes.
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_date_short")
                .setLabel(Messages.get("DynamicText.date_time_short"))
                .setKeyword("$date_short")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("E dd MMM yyyy");
                        // E gives the short day name and MMM the short month name, both in the
                        // default locale.
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_date_long")
                .setLabel(Messages.get("DynamicText.date_time_long"))
                .setKeyword("$date_long")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EE dd MMMM yyyy");
                        // EE still gives the short day name, while MMMM gives the full month name.
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        // From here on the date-component entries are not marked hidden, unlike the full-date
        // formats above.
        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_day_of_week")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_day_of_week"))
                .setKeyword("$date_current_day_of_the_week")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("E");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_day_of_month")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_day_of_month"))
                .setKeyword("$date_current_day_of_the_month")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        // "d" does not pad, so the ninth of the month gives "9".
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_day_of_year")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_day_of_year"))
                .setKeyword("$date_current_day_of_the_year")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        // "D" is the day of the year, from 1 to 366, without padding.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("D");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_quarter_of_the_year")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_quarter_of_the_year"))
                .setKeyword("$date_current_quarter_of_the_year")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        // "Q" gives the quarter as a digit from 1 to 4.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("Q");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_week_of_the_year")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_week_of_year"))
                .setKeyword("$date_current_week_of_the_year")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        // "w" is the week of the week-based year, so its numbering follows the
                        // default locale's week rules.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("w");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_month")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_current_month"))
                .setKeyword("$date_current_month")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        // "M" gives the month number without padding, from 1 to 12.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("M");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_year")
                .setArgCount(1)
                .setLabel(Messages.get("DynamicText.date_time_current_year"))
                .setKeyword("$date_current_year")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        LocalDate exDate = LocalDate.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy");
                        return text.replace(vText.getKeyword(), exDate.format(formatter));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        dateTimeDynamicTexts.addSubCategory(dateDynamicTexts);

        ActionCategory timeDynamicTexts = new ActionCategory(Messages.get("Global.time"));

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_time24h")
                .setLabel(Messages.get("DynamicText.date_time_24h"))
                .setKeyword("$time_24h")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        // ZonedDateTime.now() uses the system default time zone; for example
                        // 14:05:09 is printed as "14:05:09".
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(3)
                .setCached()
                .build());


        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_time12h")
                .setLabel(Messages.get("DynamicText.date_time_12h"))
                .setKeyword("$time_12h")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        // Twelve-hour clock with the locale's AM/PM marker, so 14:05 becomes
                        // "02:05 PM" in English locales.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("hh:mm a");
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR (100): " + e);
                        return text;
                    }
                })
                .setCached()
                .setHidden()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_hour")
                .setLabel(Messages.get("Time.current_hour"))
                .setKeyword("$CurrentHourNormal")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        // "H" does not pad: 9 o'clock gives "9", while the next entry's "HH" gives
                        // "09".
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("H");
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_hour_2digits")
                .setLabel(Messages.get("Time.current_hour_2_digits"))
                .setKeyword("$CurrentHour2Digits")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH");
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_minute")
                .setLabel(Messages.get("Time.current_minute"))
                .setKeyword("$CurrentMinuteNormal")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("m");
                        // "m" does not pad: five past gives "5", while "mm" below gives "05".
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_minute_2digits")
                .setLabel(Messages.get("Time.current_minute_2_digits"))
                .setKeyword("$CurrentMinute2Digits")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("mm");
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_second")
                .setLabel(Messages.get("Time.current_second"))
                .setKeyword("$CurrentSecondNormal")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("s");
                        // "s" does not pad; "ss" below pads to two digits.
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("datetime_current_second_2digits")
                .setLabel(Messages.get("Time.current_second_2_digits"))
                .setKeyword("$CurrentSecond2Digits")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        ZonedDateTime exDateTime = ZonedDateTime.now();
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ss");
                        return text.replace(vText.getKeyword(), exDateTime.format(formatter));
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR Date24: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        timeDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("Time.current_ms_since_unix_epoch")
                .setLabel(Messages.get("Time.current_ms_since_unix_epoch"))
                .setKeyword("$MillisSinceEpoch")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // Inserts the milliseconds since the Unix epoch as a decimal string.
                        return text.replace(vText.getKeyword(), System.currentTimeMillis()+"");
                    } catch (Exception e)
                    {
                        System.out.println("STATE PARSING ERROR systems milliseconds: " + e);
                        return text;
                    }
                })
                .setArgCount(1)
                .setCached()
                .build());

        dateTimeDynamicTexts.addSubCategory(timeDynamicTexts);

        // The date and time subcategories are attached before the parent category is registered.
        ActionManager.getInstance().addCategory(dateTimeDynamicTexts);

        ActionCategory systemDynamicTexts = new ActionCategory(Messages.get("System.cat_main"));

        systemDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("isProcessActive")
                .setLabel(Messages.get("System.is_process_running"))
                .setKeyword("$isProcessActive")
                .setArgCount(6)
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        return text.replace(vText.getKeyword(), System.getProperty("os.name"));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setVisible()
                .setCached()
                .build());

        systemDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("systemName")
                .setLabel(Messages.get("System.Name"))
                .setKeyword("$SystemName")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // Inserts the standard os.name JVM property.
                        return text.replace(vText.getKeyword(), System.getProperty("os.name"));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        systemDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("systemVersion")
                .setLabel(Messages.get("System.Version"))
                .setKeyword("$SystemVersion")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // Inserts the os.version property.
                        return text.replace(vText.getKeyword(), System.getProperty("os.version"));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        systemDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("userDir")
                .setLabel(Messages.get("User.dir"))
                .setKeyword("$UserDir")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // user.dir is the JVM's working directory at startup.
                        return text.replace(vText.getKeyword(), System.getProperty("user.dir"));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        systemDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("userHome")
                .setLabel(Messages.get("User.home"))
                .setKeyword("$UserHome")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // Inserts the current user's home directory path.
                        return text.replace(vText.getKeyword(), System.getProperty("user.home"));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        systemDynamicTexts.addBuilder(new DynamicTextBuilder()
                .setId("userName")
                .setLabel(Messages.get("User.name"))
                .setKeyword("$UserName")
                .setReplacer((vText, text) ->
                {
                    try
                    {
                        // Inserts the account name the JVM runs under.
                        return text.replace(vText.getKeyword(), System.getProperty("user.name"));
                    } catch (Exception e)
                    {
                        return text;
                    }
                })
                .setCached()
                .build());

        ActionManager.getInstance().addCategory(systemDynamicTexts);
    }

    public TextRowBuilder()
    {
        // Only top padding of 8 px, which spaces stacked rows apart.
        row.setPadding(new Insets(8, 0, 0, 0));
    }

    public TextRowBuilder addText(String value)
    {
        // Trims the value and appends one space so consecutive nodes do not touch, e.g. "  Name "
        // becomes "Name ". A null value throws NullPointerException.
        Text text = new Text(value.trim() + " ");
        text.setStyle(normalStyle);
        row.getChildren().add(text);
        return this;
    }

    public TextRowBuilder addBoldText(String value)
    {
        Text text = new Text(value.trim() + " ");
        // The extra pref-height keeps bold text the same height as normalStyle text.
        text.setStyle(boldStyle + "-fx-pref-height: 36px;");
        row.getChildren().add(text);
        return this;
    }

    public Node getNode()
    {
        // Returns the live HBox, so nodes added after this call still show up in it.
        return row;
    }

    public TextRowBuilder addLabel(String value)
    {
        Label label = new Label(value.trim() + " ");
        // The 200 px minimum width means whatever is added after the label starts at least 200 px
        // from the row's left edge.
        label.setStyle(boldStyle + "-fx-min-width: 200px;");
        row.getChildren().add(label);
        return this;
    }
}
