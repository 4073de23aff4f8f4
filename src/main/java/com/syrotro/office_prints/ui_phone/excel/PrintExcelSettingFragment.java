/*
 * Lets the user set up printing of the active spreadsheet: paper size and direction, header and
 * footer, which sheets to print and which pages. The constructor takes a map of rendered pages
 * keyed 1..n, wraps each entry in an SSBitmapEntity and counts how many belong to the active
 * sheet. The layout calls the methods on the bound Click object. Preview filters the page list and
 * opens PrintSSPreviewFragment, first re-rendering in the background if the paper direction
 * changed. Print exports the active pane to printDemo.pdf when any setting changed since the last
 * export, then hands the file to PrintHelper. The flags isNeedReload and needRefresh carry those
 * pending changes between calls.
 */
package com.syrotro.office_prints.ui_phone.excel;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.ImmersionBar;
import android.os.AsyncTask;
import com.syrotro.PrintHelper;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityPrintExcelSettingBinding;
import com.syrotro.office_prints.dialog.PrintLoadingDialog;
import com.syrotro.office_prints.entity.PrintEntity;
import com.syrotro.office_prints.entity.SSBitmapEntity;
import com.syrotro.office_prints.ui_phone.PrintPageSettingFragment;
import com.syrotro.office_prints.ui_phone.PrintPreviewFragment;

import emo.main.FileHelper;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintExcelSettingFragment extends BaseFullScreenDialog {
    ActivityPrintExcelSettingBinding binding;
    private List<SSBitmapEntity> list;
    private PrintEntity entity;
    private String password = "";
    /**
     * Pages whose sheet name matches the active sheet, counted in getBitmapList; used as the page
     * limit when printing the current table or a selected area.
     */
    private int currentPageNum = 0;
    /**
     * Total pages across all sheets, taken from the size of the constructor's map.
     */
    private int pageNum = 0;
    /**
     * Set by every settings dialog, so the next print() re-exports the PDF; cleared only after an
     * export succeeds.
     */
    private boolean isNeedReload = false;
    /**
     * Set only when the paper direction actually changes; makes preview() re-render the page
     * images before showing them.
     */
    private boolean needRefresh;
    private String currentSheetName;
    /**
     * 1 means all pages; 2 means pageRangeList holds the chosen page numbers as strings.
     */
    protected int pageRange = 1;
    protected List<String> pageRangeList = new ArrayList<>();
    /**
     * Created lazily by initLoadingDialog and shared by print() and createPDFFromExcel, which
     * dereferences it, so initLoadingDialog must run first.
     */
    PrintLoadingDialog dialog;
    private int size = 0;
    /**
     * Passed on as the boolean direction == 1 to both the page renderer and the PDF exporter; any
     * other value gives false.
     */
    private int direction = 1;
    private Click click = new Click();

    /**
     * Leaves list and entity null, and every button handler dereferences entity, so only the map
     * constructor yields a working dialog.
     */
    public PrintExcelSettingFragment() {
    }

    /**
     * Runs getBitmapList at construction, which needs an active SheetView pane and map keys
     * running from 1 to size.
     */
    public PrintExcelSettingFragment(HashMap<Integer, Object[]> sheetPages) {
        pageNum = sheetPages.size();
        getBitmapList(sheetPages);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_print_excel_setting, container, false);
        binding.setClick(click);
        return binding.getRoot();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).i0(binding.llMainTopTab).g0(true).L(true).D();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Bound to the layout through data binding; each public method handles one button.
     */
    public class Click {
        public void back() {
            dismiss();
        }

        /**
         * The picker reports each change as an id plus a type string naming which setting it
         * applies to.
         */
        public void pageSetting() {
            isNeedReload = true;
            new PrintPageSettingFragment(direction, size, new Callback() {
                @Override
                public void onCall(int id, String type) {
                    switch (type) {
                        case "paper size":
                            size = id;
                            break;
                        case "paper direction":
                            // Picking the orientation already in use does not force a re-render.
                            if (direction != id) {
                                needRefresh = true;
                                direction = id;
                            }

                            break;
                        case "paper header":
                            entity.setHeaderType(id);
                            break;
                        case "paper footer":
                            entity.setFooterType(id);
                            break;

                    }

                }
            }, true, entity.getHeaderType(), entity.getFooterType()).show(getActivity().getSupportFragmentManager(), "PrintPageSettingFragment");
        }

        public void preview() {
            // initSSToPDF rebuilds the list, clears needRefresh and calls preview() again, which
            // then takes the filtering path below.
            if (needRefresh) {
                initSSToPDF();
                return;
            }
            List<SSBitmapEntity> lists = new ArrayList<>();
            switch (entity.getType()) {
                // current table or selected area: only pages of the active sheet
                case 0:
                case 2:
                    // Counts only pages of the active sheet, because && skips the pre-increment
                    // when the name does not match. Range numbers are therefore relative to that
                    // sheet: if its pages are global pages 4, 5 and 6, the range "1-2" keeps
                    // global pages 4 and 5.
                    int sheetPage = 0;
                    for (SSBitmapEntity bitmapEntity : list) {
                        if (pageRange == 1) {
                            if (bitmapEntity.getContent()[0].toString().equals(currentSheetName))
                                lists.add(bitmapEntity);
                        } else {
                            if (bitmapEntity.getContent()[0].toString().equals(currentSheetName) && pageRangeList.contains(++sheetPage + ""))
                                lists.add(bitmapEntity);
                        }

                    }
                    break;
                // all sheets
                case 1:
                    // For all sheets, range numbers are compared with the global 1-based page
                    // index from getPage.
                    if (pageRange == 1) {
                        lists.addAll(list);
                    } else {
                        for (SSBitmapEntity bitmapEntity : list) {
                            if (pageRangeList.contains(bitmapEntity.getPage() + ""))
                                lists.add(bitmapEntity);
                        }
                    }
                    break;
            }

            new PrintSSPreviewFragment(lists, "", entity).show(getActivity().getSupportFragmentManager(), "PrintSSPreviewFragment");

        }

        public void print() {
            initLoadingDialog();
            // If no setting changed since the last export, the existing printDemo.pdf is printed
            // as is.
            if (isNeedReload) {
                createPDFFromExcel(true);
                return;
            }
            File file = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
            new PrintHelper(getContext()).print(file.getAbsolutePath(), dialog, file.getName());
        }

        public void setPageRange() {
            isNeedReload = true;
            int pageCount;
            // Type 1 (all sheets) limits the range picker to the total page count; the other types
            // limit it to the active sheet's pages.
            if (entity.getType() == 1) {
                pageCount = pageNum;
            } else {
                pageCount = currentPageNum;
            }
            new ExcelPaperRangeFragment(pageRange, binding.pageRange.getText().toString(), pageCount, new Callback() {
                @Override
                public void onCall(int id, String str) {
                    pageRange = id;
                    // Id 2 brings a "first-last" string, which is expanded into pageRangeList; id
                    // 1 resets to all pages.
                    if (id == 2) {
                        isStringIllegal(str);
                        binding.pageRange.setText(str);
                    } else if(id == 1) {
                        binding.pageRange.setText(getString(R.string.yozo_ui_all));
                        pageRangeList.clear();
                    }
                }
            }).show(getActivity().getSupportFragmentManager(), "ExcelPaperRangeFragment");
        }

        public void setPrintRange() {
            isNeedReload = true;
            new ExcelPrintRangeFragment(entity.getType(), new Callback() {
                @Override
                public void onCall(int id, String str) {
                    entity.setType(id);
                    // Types 0 and 2 re-check the page range against the active sheet's page count;
                    // type 1 returns before that check.
                    switch (id) {
                        case 2:
                            binding.printRange.setText(getString(R.string.yozo_ui_selected_area));
                            break;
                        case 0:
                            binding.printRange.setText(getString(R.string.yozo_ui_current_table));
                            break;
                        case 1:
                            binding.printRange.setText(getString(R.string.yozo_ui_print_all_sheet));
                            return;
                        default:
                            return;
                    }
                    setPageChosen();
                }
            }).show(getActivity().getSupportFragmentManager(), "ExcelPrintRangeFragment");

        }
    }

    /**
     * Keeps an explicit range within the active sheet's pages after a switch to the current table
     * or a selected area. For example, "3-8" on a five-page sheet becomes "1-5" with pages 1 to 5
     * listed. The text must be two integers joined by "-", or parseInt throws.
     */
    private void setPageChosen() {
        if (pageRange == 1) {
            return;
        }
        String[] split = binding.pageRange.getText().toString().split("-");
        int firstPageId = Integer.parseInt(split[0]);
        int lastPageId = Integer.parseInt(split[1]);
        if (firstPageId > currentPageNum || lastPageId > currentPageNum) {
            pageRange = 2;
            binding.pageRange.setText("1" + "-" + currentPageNum);
            isStringIllegal("1" + "-" + currentPageNum);
        }
    }

    /**
     * Rebuilds pageRangeList with every page between the two numbers inclusive, in either order.
     * For example, "5-3" gives 3, 4, 5 and "4-4" gives 4. It needs exactly two numeric parts.
     */
    private void isStringIllegal(String str) {
        pageRangeList.clear();
        String[] split = str.split("-");
        int first = Integer.parseInt(split[0]);
        int last = Integer.parseInt(split[1]);
        if (first < last) {
            for (int i = 0; i < last - first + 1; i++) {
                if (!pageRangeList.contains((first + i) + ""))
                    pageRangeList.add(first + i + "");
            }
        } else if (first > last) {
            for (int i = 0; i < first - last + 1; i++) {
                if (!pageRangeList.contains((last + i) + ""))
                    pageRangeList.add(last + i + "");
            }
        } else {
            if (!pageRangeList.contains(first + ""))
                pageRangeList.add(split[0]);
        }
    }

    /**
     * Element 0 of each page's content is read as its sheet name and compared with the active
     * sheet. A missing key between 1 and size gives null and throws.
     */
    private void getBitmapList(HashMap<Integer, Object[]> content) {
        list = new ArrayList<>();
        entity = new PrintEntity();
        entity.setTotlePage(content.size());
        currentSheetName = ((SheetView) MainApp.getInstance().getActivePane()).getActiveSheet().getName();
        for (int i = 1; i <= content.size(); i++) {
            if (content.get(i)[0].toString().equals(currentSheetName))
                currentPageNum++;
            list.add(new SSBitmapEntity(i, content.get(i)));
        }
        // Stored so the preview adapter can number pages of the current sheet.
        entity.setCurrentSheetNum(currentPageNum);
    }

    private void initLoadingDialog() {
        if (dialog == null)
            dialog = new PrintLoadingDialog(getContext());
    }

    /**
     * Re-renders the page images in the background with the current direction and A4 paper, then
     * replaces the contents of list in place and re-enters preview(). The cancel button cancels
     * the task; after a cancel, AsyncTask skips onPostExecute.
     */
    private void initSSToPDF() {
        PrintLoadingDialog loadingDialog = new PrintLoadingDialog(activity);
        AsyncTask<Object, Void, HashMap<Integer, Object[]>> task = new AsyncTask<Object, Void, HashMap<Integer, Object[]>>() {

            @Override
            protected HashMap<Integer, Object[]> doInBackground(Object... strings) {
                File tempFile = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
                if (isCancelled()) {
                    return null;
                }
                return FileHelper.getSSPages(MainApp.getInstance().getActivePane(), 0, direction == 1, "A4");

            }

            @Override
            protected void onPostExecute(HashMap<Integer, Object[]> sheetPages) {
                loadingDialog.dismiss();
                if (sheetPages != null) {
                    list.clear();
                    // Keys 1..size, matching the numbering used by getBitmapList.
                    for (int i = 1; i <= sheetPages.size(); i++) {
                        list.add(new SSBitmapEntity(i, sheetPages.get(i)));
                    }
                    needRefresh = false;
                    click.preview();
                } else {
                    ToastUtil.showShort("init failed");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }
        };
        task.execute();
        loadingDialog.setCancelClickedListener(new PrintLoadingDialog.onCancelClickedListener() {
            @Override
            public void onCancelClicked() {
                task.cancel(true);
            }
        });
    }

    /**
     * Exports the active pane to printDemo.pdf in the background. It maps the print type to the
     * exporter's code (0→1, 1→0, anything else→2) and treats any nonzero result as success. With
     * showDialog true the file goes to PrintHelper; otherwise a PrintPreviewFragment opens with
     * the page range list, or null for all sheets.
     */
    private void createPDFFromExcel(boolean showDialog) {
        AsyncTask<Object, Void, File> task = new AsyncTask<Object, Void, File>() {

            @Override
            protected File doInBackground(Object... strings) {
                File tempFile = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
                if (isCancelled()) {
                    return null;
                }
                int type;
                switch (entity.getType()) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 0;
                        break;
                    default:
                        type = 2;
                        break;
                }
                if (FileHelper.savessTopdfForPrint(MainApp.getInstance().getActivePane(), tempFile, null, direction == 1, "A4", type, entity.getHeaderType(), entity.getFooterType()) != 0) {
                    return tempFile;
                } else {
                    return null;
                }

            }

            @Override
            protected void onPostExecute(File file) {
                // Dismissed before printing, because the same dialog instance is passed to
                // PrintHelper.
                dialog.dismiss();
                if (file != null) {
                    isNeedReload = false;
                    if (showDialog) {
                        PrintHelper printHelper = new PrintHelper(getContext());
                        file = new File(file.getPath());
                        printHelper.print(file.getAbsolutePath(), dialog, file.getName());
                    } else {
                        new PrintPreviewFragment(file.getPath(), "", entity.getType() == 1 ? null : pageRangeList, pageNum).show(getActivity().getSupportFragmentManager(), "PrintPreviewFragment");
                    }

                } else {
                    ToastUtil.showShort("failed");
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }
        };
        task.execute();
        dialog.setCancelClickedListener(new PrintLoadingDialog.onCancelClickedListener() {
            @Override
            public void onCancelClicked() {
                task.cancel(true);
                // Cancelling removes any partly written output so that a later print() cannot pick
                // it up.
                File tempFile = new File(Environment.getExternalStorageDirectory(), "printDemo.pdf");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        });
    }

}
