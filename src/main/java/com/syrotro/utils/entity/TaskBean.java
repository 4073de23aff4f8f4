/*
 * Holds one task list entry in serializable form: a home task id and its list of open documents.
 * The count getters and getResultWithoutCurrent all read the same result list and treat a null
 * list as empty. Each ResultBean describes one document by its path, ids and flags.
 */
package com.syrotro.utils.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskBean implements Serializable {

    private int homeTaskId;
    private List<ResultBean> result;

    public int getHomeTaskId() {
        return homeTaskId;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * The count as text for display, or "0" when the list was never set.
     */
    public String getTaskCount() {
        if (result !=null) {
            return String.valueOf(result.size());
        }

        return "0";
    }

    public int getTaskCountInt() {
        return result != null ? result.size() : 0;
    }

    /**
     * The results after the first: the first is the current document (the task list puts it
     * there), the others are the documents to switch to.
     */
    public List<ResultBean> getResultWithoutCurrent() {
        // Null and empty lists both yield a new empty list, and a single result also yields an
        // empty list through subList(1, 1).
        if (result == null || result.isEmpty()) {
            return new ArrayList<>();
        }
        // The results are copied into a new list, so changes to the returned list do not reach
        // result; for example, three results give the last two.
        return new ArrayList<>(result.subList(1, result.size()));
    }

    public void setHomeTaskId(int homeTaskId) {
        this.homeTaskId = homeTaskId;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean implements Serializable {

        private int code;
        private int taskId;
        private String path;
        private long time;
        private String tag;

        private boolean edit;

        public boolean isEdit() {
            return edit;
        }

        public void setEdit(boolean edit) {
            this.edit = edit;
        }

        /**
         * 是否强制关闭
         */
        private boolean forceClose;

        public boolean isForceClose() {
            return forceClose;
        }

        public void setForceClose(boolean forceClose) {
            this.forceClose = forceClose;
        }

        public int getCode() {
            return code;
        }

        public String getFileName() {
            if (path ==null || path.length() ==0) {
                return "";
            }
            // Example: "/docs/a.pdf" gives index 5, then the substring "/a.pdf", then "a.pdf"; a
            // path with no slash gives -1, which is clamped to 0 so the whole path is kept.
            int i = path.lastIndexOf("/");

            return path.substring(Math.max(i, 0),path.length()).replace("/","");
        }

        public String getPath() {
            return path;
        }

        public int getTaskId() {
            return taskId;
        }

        /**
         * When the document was opened, in milliseconds.
         */
        public long getTime() {
            return time;
        }

        /**
         * The tag of the uri the document came from, or "".
         */
        public String getTag() {
            return tag;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }
    }
}
