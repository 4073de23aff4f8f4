/*
 * Singleton data access for OfficeFile rows stored through LitePal. Queries filter on the fileType
 * column, where type 4 means every row. Each operation swallows exceptions, so callers get an
 * empty list or no effect.
 */
package com.syrotro.io.file;

import com.syrotro.io.callback.IFileDao;
import com.syrotro.io.model.OfficeFile;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class FileDao implements IFileDao {
    /**
     * Holder idiom: class initialization creates the single instance lazily, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final FileDao INSTANCE = new FileDao();
    }

    public static FileDao getInstance() {
        return InstanceHolder.INSTANCE;
    }


    @Override
    public List<OfficeFile> getFiles(int type) {

        try {

            List<OfficeFile> files = null;
            // A type of 4 skips the filter; any other value is compared as text against fileType.
            if (type == 4) {
                files = LitePal.findAll(OfficeFile.class);
            } else {
                files = LitePal.where("fileType=?", String.valueOf(type)).find(OfficeFile.class);
            }
            return files;
        } catch (Exception e) {
            return new ArrayList<OfficeFile>();
        }

    }

    @Override
    public void insertAll(List<OfficeFile> list) {
        try {
            LitePal.saveAll(list);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void deleteAll() {
        try {
            LitePal.deleteAll(OfficeFile.class);
        } catch (Exception e) {
            // ignored
        }
    }
}
