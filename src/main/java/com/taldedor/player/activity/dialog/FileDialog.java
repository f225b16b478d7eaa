/*
 * Shows a folder browser that starts at external storage and lets the user tick media files, then
 * passes the ticked paths to a LocalImportTask. onCreate seeds filePaths with the storage path and
 * calls onItemClick for row 0. As a result, every listing, the first one included, is built by the
 * folder branch of onItemClick, which rebuilds filePaths and entries together. Tapping a file row
 * instead toggles its path in the static selectedFiles list. Each new listing replaces that list,
 * so ticks never carry across folders. The select button hands selectedFiles and the static
 * hostActivity to the import task and closes the dialog.
 */
package com.taldedor.player.activity.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.RowArrayAdapter;
import androidx.coordinatorlayout.widget.FileComparator;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.widget.ColorButtonLayout;
import com.taldedor.player.widget.LocalImportTask;

import app.dialog.ContentFileFilter;
import app.dialog.DismissListener2;
import app.dialog.MessageDialog;
import app.dialog.SelectClickListener;

import app.library.ui.ProductFormatInfo;
import app.library.ui.SelectableRowViewHolder;

import app.reader.TaldeDorFile;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FileDialog extends AvaaActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ImageView menuButton;
    public TextView pathText;
    public TextView selectedCountText;
    public ListView fileList;

    public ColorButtonLayout selectButton;
    public ColorButtonLayout cancelButton;

    /**
     * Filled at each listing as "(%s / N)", where N is the number of files in the folder. With 7
     * files and 3 ticked, String.format gives "(3 / 7)". It stays empty until the first listing.
     */
    public String countFormat = "";
    /**
     * Kept parallel to entries: index i here is the path for row i. onItemClick looks rows up by
     * position, so both lists must be filled in the same order. onCreate lists the storage folder
     * first.
     */
    public ArrayList filePaths = null;
    /**
     * Path of the folder being shown. onItemClick compares its length with the tapped path to tell
     * going up from going down.
     */
    public String currentPath = "/";
    public ArrayList entries;
    public RowArrayAdapter adapter;

    /**
     * Full paths (entry.code) of the ticked files in the current folder. It is static and is
     * replaced by an empty list at every listing.
     */
    public static ArrayList selectedFiles;
    /**
     * Static. Whatever it holds when the select button is pressed becomes the import task's
     * activity.
     */
    public static AvaaActivity hostActivity;
    /**
     * Parent of the folder listed last, set only for non-root folders. Its saved scroll position
     * is read on the next folder change.
     */
    public String parentPath;
    /**
     * Maps a folder path to the row index last tapped in that folder, so the list can scroll back
     * to that row when the user returns.
     */
    public final HashMap scrollPositions = new HashMap();

    public FileDialog() {
    }

    @Override
    public void onClick(View v) {
        if (v == selectButton) {
            // The import starts only when at least one file is ticked. Otherwise a long toast asks
            // the user to select files.
            if (selectedFiles != null && selectedFiles.size() > 0) {
                LocalImportTask importTask = new LocalImportTask();
                importTask.products = new ArrayList<>();
                importTask.processedCount = 0;
                importTask.activity = hostActivity;
                importTask.progressFragment = new RequestHandler(importTask, 9);
                importTask.execute(new ArrayList[]{selectedFiles});
                // The dialog closes right after the task starts. The task holds hostActivity, not
                // this dialog.
                finish();
            } else {
                PlayerApp.showToast(Toast.LENGTH_LONG,
                        PersianUtils.getShapedResourceText(R.string.player_lbl_select_files));
            }
        } else if (v == menuButton) {
            // Popup with the two options of qa_select_all, each wired to a SelectClickListener
            // with this dialog, the menu and mode 0 or 1.
            final ActionMenu menu = new ActionMenu(v);

            View view = menu.inflateLayout(R.layout.qa_select_all);
            LinearLayout anchorBut = view.findViewById(R.id.lytSelectAll);
            LinearLayout anchorCan = view.findViewById(R.id.txtDiSelectAll);
            anchorCan.setOnClickListener(new SelectClickListener(this, menu, 0));
            anchorBut.setOnClickListener(new SelectClickListener(this, menu, 1));
            // The horizontal offset depends on the language setting: -120dp when the custom
            // language group is on, 122dp otherwise. The vertical offset is 5dp in both cases.
            if (AppSettings.getInstance().isCustomLanguageGroup()) {
                menu.show(AppUtils.dpToPxDefault(-120), AppUtils.dpToPxDefault(5));
            } else {
                menu.show(AppUtils.dpToPxDefault(122), AppUtils.dpToPxDefault(5));
            }
        } else if (v == cancelButton) {
            finish();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The result is set to cancelled up front, and nothing in this class sets another result.
        this.setResult(Activity.RESULT_CANCELED, this.getIntent());
        this.setContentView(R.layout.dlg_file_explorer);

        pathText = (TextView) findViewById(R.id.txtPath);
        selectedCountText = (TextView) findViewById(R.id.txtSelect);
        fileList = (ListView) findViewById(R.id.lstFiles);
        selectButton = (ColorButtonLayout) findViewById(R.id.btnSelectProducts);
        cancelButton = (ColorButtonLayout) findViewById(R.id.btnCancel);
        menuButton = (ImageView) findViewById(R.id.btnMenu);

        selectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        fileList.setOnItemClickListener(this);
        fileList.setCacheColorHint(Color.TRANSPARENT);

        PersianUtils.applyFontToActivity(FileDialog.this, "IRANSansMobile.ttf");

        // The storage folder is listed first, as if it had been tapped.
        filePaths = new ArrayList();
        filePaths.add(Environment.getExternalStorageDirectory().getPath());
        // Position 0 is the storage path just added. The folder branch never reads the row view,
        // so null is accepted there.
        onItemClick(fileList, null, 0, 0L);
    }

    @Override
    public final void onItemClick(AdapterView arg0, View row, int which, long arg3) {
        // Rows are resolved by their position in filePaths, so this depends on filePaths matching
        // the adapter's row order.
        File file = new File((String) filePaths.get(which));
        if (file.isDirectory()) {
            if (file.canRead()) {
                //saving and restoring last view
                scrollPositions.put(currentPath, which);
                String selectedFileString = (String) filePaths.get(which);
                // Going back is detected by length alone. For example, moving from
                // "/storage/emulated/0/Music" to "/storage/emulated/0" gives true.
                boolean backNavigation = selectedFileString.length() < currentPath.length();
                // Read before parentPath is updated below. Example: in P the user taps row 4 to
                // open P/A, which stores P->4. Inside P/A, parentPath is P, so tapping "../"
                // fetches 4 and scrolls P back to row 4.
                Integer scrollPosition = (Integer) scrollPositions.get(parentPath);

                currentPath = selectedFileString;

                ArrayList tempArray = new ArrayList();
                filePaths = new ArrayList();
                entries = new ArrayList();

                File directory = new File(currentPath);

                // listFiles returns null when the path cannot be listed, for example on an I/O
                // error or when the path is not a folder.
                File[] contents = directory.listFiles(new ContentFileFilter(0));

                Comparator<File> c = new FileComparator(2);

                // fall back to the root when the folder cannot be listed
                if (contents == null) {
                    // In that case the root is listed without the ContentFileFilter.
                    currentPath = "/";
                    directory = new File(currentPath);
                    contents = directory.listFiles();
                }
                String displayPath = currentPath;
                // Only the displayed path is trimmed: "/mnt/sdcard" shows as "/sdcard", while
                // currentPath keeps the prefix.
                if (displayPath.startsWith("/mnt")) {
                    displayPath = displayPath.substring(4);
                }
                pathText.setText(displayPath);

                // Non-root folders get a "../" row first. It is paired at the same index with the
                // parent path, so tapping it goes up one level.
                if (!currentPath.equals("/")) {
                    tempArray.add("../");
                    directory.getParent();

                    addEntry(null, "../");
                    filePaths.add(directory.getParent());
                    parentPath = directory.getParent();

                }

                // TreeMaps keyed by name put folders and files in String order, which is
                // case-sensitive. The final order is therefore by name, whatever the
                // FileComparator sort above produced. Names are unique within a folder, so no
                // entry is overwritten.
                TreeMap dirs = new TreeMap();
                TreeMap dirList = new TreeMap();
                TreeMap fileNames = new TreeMap();
                TreeMap fileList2 = new TreeMap();

                Arrays.sort(contents, c);
                for (File child : contents) {
                    if (child.isDirectory()) {
                        dirs.put(child.getName(), child.getName());
                        dirList.put(child.getName(), child.getPath());
                    } else {
                        fileNames.put(child.getName(), child.getName());
                        fileList2.put(child.getName(), child.getPath());
                    }
                }
                // tailMap("") covers every key, because every string sorts at or after the empty
                // string.
                tempArray.addAll(dirs.tailMap("").values());
                tempArray.addAll(fileNames.tailMap("").values());

                // filePaths ends up as "../" (if present), then folders, then files. This is the
                // same order in which the addEntry calls below fill entries.
                filePaths.addAll(dirList.tailMap("").values());
                filePaths.addAll(fileList2.tailMap("").values());

                // The adapter is built around entries before the rows are added. The
                // notifyDataSetChanged call below makes them show.
                adapter = new RowArrayAdapter(this, R.layout.row_file_explorer_dialog, entries, 2);
                adapter.c = this;
                adapter.b = entries;

                Iterator it = dirList.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    String key2 = pairs.getKey().toString();
                    String path = pairs.getValue().toString();
                    // Folder rows get a null type, so they can never be ticked and addEntry names
                    // them through TaldeDorFile.readTitle.
                    addEntry(null, key2);
                }

                Iterator it2 = fileList2.entrySet().iterator();
                while (it2.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it2.next();
                    // File rows store the full path as their code. That path is what goes into
                    // selectedFiles when the row is ticked.
                    String filePath = currentPath + "/" + pairs.getKey().toString();

                    addEntry(ProductFormatType.get(pairs.getValue().toString()), filePath);
                }

                countFormat = "(%s / " + fileList2.size() + ")";
                selectedFiles = new ArrayList();
                adapter.notifyDataSetChanged();
                fileList.setAdapter(adapter);
                selectedCountText.setText(
                        getString(R.string.public_lbl_add_product) + String.format(countFormat, 0));
                // The saved row is restored only when going back. Entering a folder starts at the
                // top.
                if (scrollPosition != null && backNavigation) {
                    fileList.setSelection(scrollPosition);
                }

            } else {
                // An unreadable folder leaves the current listing and both lists unchanged and
                // only shows an error dialog naming the folder.
                MessageDialog messageDialog = new MessageDialog(this, getString(R.string.public_lbl_error), "[" + file.getName() + "] " + getText(R.string.player_err_can_not_read_folder));
                messageDialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_confirm, new DismissListener2(messageDialog));
                messageDialog.showRegular();
            }
        } else { //is a file
            // A file row's entry sits at the same position in the adapter. Rows whose format is
            // null ignore taps, and available serves as the ticked flag.
            ProductFormatInfo curFileName = (ProductFormatInfo) adapter.getItem(which);
            if (curFileName.format != null) {
                curFileName.available = !curFileName.available;
                ((SelectableRowViewHolder) row.getTag()).checkBox.setChecked(curFileName.available);
                if (curFileName.available) {
                    selectedFiles.add(curFileName.code);
                } else {
                    selectedFiles.remove(curFileName.code);
                }
                // Refreshes the counter with the new number of ticked files.
                selectedCountText.setText(
                        getString(R.string.public_lbl_add_product) + String.format(countFormat, selectedFiles.size()));
            }
        }
    }

    /**
     * Builds one row. For the five listed media types the name is the file name with those
     * extensions removed wherever they occur, e.g. "Song.mp3" gives "Song". Other types, including
     * folder and "../" rows with a null type, take their name from TaldeDorFile.readTitle.
     */
    public final void addEntry(ProductFormatType type, String fileName) {
        ProductFormatInfo entry = new ProductFormatInfo();
        entry.format = type;
        entry.code = fileName;
        // If building the name throws OutOfMemoryError, the entry is simply not added.
        try {
            if (type == ProductFormatType.TEXT_PDF || type == ProductFormatType.TEXT_EPUB
                    || type == ProductFormatType.AUDIO_MP3 || type == ProductFormatType.VIDEO_MP4
                    || type == ProductFormatType.VIDEO_MKV) {
                entry.name = new File(fileName).getName().replace(".pdf", "")
                        .replace(".epub", "").replace(".mp3", "")
                        .replace(".mp4", "").replace(".mkv", "");
            } else {
                entry.name = TaldeDorFile.readTitle(fileName);
            }
            entries.add(entry);
        } catch (OutOfMemoryError e) {
            e.getMessage();
        }
    }
}
