/*
 * List helpers for FileModel entries that match by displayPath and sort by numeric time. The two
 * replace methods swap the first entry whose path matches for a fresh FileModel at the same index.
 * That new model copies only a few fields, so fileId, cloudInfo and the other fields go back to
 * their defaults. fixFileModelList rebuilds a target list from two sources and sorts it newest
 * first.
 */
package com.syrotro.io.model;

import java.util.Collections;
import java.util.List;

public class FileModelUtil {

    public  static void replaceFileModel(FileModel fileModel, List<FileModel> fileModels, boolean isFavorite){
       for (int i = 0; i <fileModels.size() ; i++) {
           // Only the first match is replaced, and the loop breaks right after; nothing changes
           // when no path matches.
           if(fileModels.get(i).getDisplayPath().equals(fileModel.getDisplayPath())){
               fileModels.remove(i);
               FileModel newFileModel = new FileModel();
               newFileModel.setName(fileModel.getName());
               newFileModel.setTime(fileModel.getTime());
               newFileModel.setAppType(fileModel.getAppType());
               newFileModel.setIsstar(isFavorite);
               newFileModel.setFolder(fileModel.isFolder());
               if(fileModel.isCloud()){
                   newFileModel.setCloud(true);
               }else {
                   newFileModel.setCloud(false);
               }
               // getSize on a local source may read the file length to fill the copy.
               newFileModel.setSize(fileModel.getSize());
               newFileModel.setDisplayPath(fileModel.getDisplayPath());
               fileModels.add(i,newFileModel);
               break;
           }
       }
    }

    public static void fixFileModelList(List<FileModel> shareList, List<FileModel> syncList, List<FileModel> fileList) {
        // fileList is cleared first, so it must not be the same list as shareList or syncList.
        fileList.clear();
        fileList.addAll(shareList);
        fileList.addAll(syncList);
        // Sorts descending by time parsed as a long; for example times 100, 300 and 200 become
        // 300, 200, 100. A time that is not numeric throws NumberFormatException.
        Collections.sort(fileList, (o1, o2) -> Long.valueOf(o2.getTime())
                .compareTo(Long.valueOf(o1.getTime())));
    }

    public  static void replaceFileModelName(FileModel fileModel, List<FileModel> fileModels, String newName){

        for (int i = 0; i <fileModels.size() ; i++) {
            // The folder flag is not among the fields copied to the new entry.
            if(fileModels.get(i).getDisplayPath().equals(fileModel.getDisplayPath())){
                fileModels.remove(i);
                FileModel newFileModel = new FileModel();
                newFileModel.setName(newName);
                newFileModel.setTime(fileModel.getTime());
                newFileModel.setAppType(fileModel.getAppType());
                newFileModel.setIsstar(fileModel.isIsstar());
                newFileModel.setCloud(fileModel.isCloud());
                newFileModel.setSize(fileModel.getSize());
                String displayPath = fileModel.getDisplayPath();
                // Uses the last occurrence of the old name, so "/a/doc/doc" renamed from "doc" to
                // "x" gives "/a/doc/x".
                int nameIndex = displayPath.lastIndexOf(fileModel.getName());
                // If the old name is not found in the path, the path is kept unchanged and only
                // the name changes.
                newFileModel.setDisplayPath(nameIndex < 0 ? displayPath
                        : displayPath.substring(0, nameIndex) + newName
                        + displayPath.substring(nameIndex + fileModel.getName().length()));
                fileModels.add(i,newFileModel);
                break;
            }
        }
    }


}
