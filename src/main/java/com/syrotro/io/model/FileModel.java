/*
 * Models one local or cloud file or folder as an entity that LitePal can persist and Java can
 * serialize, for list screens to read and change. Factory methods build instances from a
 * java.io.File or from a recycle-bin record. The show* methods combine the folder, cloud,
 * convertData and external-sdcard states into visibility flags for each action. Fields marked
 * @Column(ignore = true) get no table column. The nested CloudInfo holds sharing metadata and an
 * action bit mask. notifyOpenAction records a local open and broadcasts ACTION_OPEN.
 */
package com.syrotro.io.model;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.syrotro.architecture.AppConfig;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.FileUtils;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.IOModule;
import com.syrotro.io.file.BaseFileConfig;
import com.syrotro.io.file.FileFilterHelper;
import com.syrotro.io.repository.source.LocalDataSourceImpl;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * Description: 文件实体类
 */
public class FileModel extends LitePalSupport implements Serializable, Cloneable {

    /**
     * Intent action that notifyOpenAction broadcasts after a document opens.
     */
    public static final String ACTION_OPEN = "com.syrotro.file.open";
    public static final String ACTION_UPLOAD = "com.syrotro.file.upload";

    private String folderId;
    private int id;
    private String account;
    private String fileId;
    /**
     * Defaults to an empty string, so getName().contains and getSpannableName work on an instance
     * that has not been filled in.
     */
    private String name = "";//文件名称
    private int dataType;
    private String displayPath = "";//本地文件全路径
    private String cloudDisplayPath = "";//云端文件显示路径
    /**
     * Epoch milliseconds kept as text; from() and create() fill it, getTimeLong parses it, and
     * FileModelUtil sorts on it.
     */
    private String time;
    /**
     * Size in bytes kept as text; getSize fills it lazily for local items.
     */
    private String size;
    private boolean isstar;
    private boolean isCloud;
    private boolean isBack = false;//是否是"返回"的item
    @Column(ignore = true)
    private CloudInfo cloudInfo = new CloudInfo();
    private boolean folder;
    @Column(ignore = true)
    private int channelType = -1;

    private boolean refresh;

    private boolean selected;
    @Column(ignore = true)
    private transient SpannableString spannableName;

    private int currentVersion;

    private String fileFrom;

    @Column(ignore = true)
    private boolean convertData = false;

    private boolean isFromZip;
    private boolean isRoaming;
    private int roamingMark;
    private String appType;

    public FileModel() {
    }

    public FileModel(TP tp) {
        // Delegates to the four-argument constructor and always marks the result as local.
        this(tp.name, tp.localPath, tp.createTime, false);
    }

    public FileModel(String name, String displayPath, String time, boolean isCloud) {
        this.name = name;
        this.displayPath = displayPath;
        this.time = time;
        this.isCloud = isCloud;
    }

    /**
     * Builds a local entry from a File: size is file.length() as text, time is lastModified() in
     * milliseconds, and fileFrom is "local".
     */
    public static FileModel from(File file, boolean isFavorite) {
        FileModel fileModel = new FileModel();
        fileModel.setSize(file.length() + "");
        fileModel.setName(file.getName());
        fileModel.setDisplayPath(file.getPath());
        fileModel.setTime(file.lastModified() + "");
        fileModel.setIsstar(isFavorite);
        fileModel.setFolder(file.isDirectory());
        fileModel.setCloud(false);
        fileModel.setFileFrom("local");
        return fileModel;
    }

    /**
     * Builds a cloud entry from a recycle-bin record. The deletion time is parsed with the pattern
     * below in the default time zone and stored as milliseconds.
     */
    public static FileModel create(RecycleFileModel recycleFileModel) {
        FileModel fileModel = new FileModel();
        fileModel.setFolder(recycleFileModel.isFolder());
        fileModel.setSize(String.valueOf(recycleFileModel.getSize()));
        fileModel.setName(recycleFileModel.getName());
        fileModel.setFileId(recycleFileModel.getFileId());
        try {
            fileModel.setTime(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(recycleFileModel.getDelTime()).getTime()));
        } catch (ParseException e) {
            // If parsing fails, time stays null; getTimeLong and sorting on time would then fail
            // for this entry.
            e.printStackTrace();
        }
        fileModel.setCloud(true);
        return fileModel;
    }

    /**
     * The star shows only for local, non-folder items that are not converted data, and never when
     * the device type is 3.
     */
    public boolean showStar() {
        if (convertData) {
            return false;
        } else {
            return !folder && !isCloud && DeviceInfo.getCurrentDeviceType() != 3;
        }
    }

    public boolean showInfo() {
        // Hidden only for local folders; cloud folders and all files show info.
        return !(folder && !isCloud);
    }

    public boolean showInfoBtn() {
        return !folder;
    }

    public boolean showShare() {
        return showSingleShare();
    }

    public boolean showSingleShare() {
        // The global share switch comes first, then items from zip archives are excluded, and
        // folders never share.
        if (!AppConfig.ShareEnable) {
            return false;
        }
        if(isFromZip()) {
            return false;
        }
        return !folder;
    }

    /**
     * Folders can move only in the cloud; files can move unless their path lies on the external
     * sdcard.
     */
    public boolean showMoreMove() {
        if (convertData) {
            return false;
        } else if (folder) {
            return isCloud();
        } else {
            final boolean extSdcard = FileUtils.isExtSdcardPath(IOModule.getContext(), getDisplayPath());
            return !extSdcard;
        }
    }

    public boolean showMoreCopy() {
        if (convertData) {
            return false;
        } else {
            // Files can always be copied; folders only when they are cloud items.
            return folder ? isCloud() : true;
        }
    }

    public boolean showDelete() {
        // The sdcard check runs before convertData, so a converted item on the sdcard also hides
        // delete.
        final boolean extSdcard = FileUtils.isExtSdcardPath(IOModule.getContext(), getDisplayPath());
        if (extSdcard) {
            return false;
        }
        return !convertData;
    }

    public boolean showRename() {
        if (convertData) {
            return false;
        } else {
            return !FileUtils.isExtSdcardPath(IOModule.getContext(), getDisplayPath());
        }
    }

    public boolean showUpload() {
        if (convertData) {
            return false;
        } else {
            // Names that pass file-type filter 36 never offer upload, whatever their location.
            if (FileFilterHelper.enableFileType(36, name)){
                return false;
            } else {
                return !folder && !isCloud;
            }
        }
    }

    public boolean showDownLoad() {
        // Only non-folder cloud items offer download.
        return (convertData) ? false : !folder && isCloud;
    }

    public boolean showOpts() {
        return (folder || convertData) ? false : true;
    }

    public boolean showMultiSelect() {
        // Device type 3 never allows multi-select, before any other check.
        if (DeviceInfo.getCurrentDeviceType() == 3) {
            return false;
        }
        if (convertData) {
            return false;
        } else {
            final boolean extSdcard = FileUtils.isExtSdcardPath(IOModule.getContext(), getDisplayPath());
            return !extSdcard && !folder;
        }
    }

    public boolean isAlwaysTop() {
        return false;
    }

    @Nullable
    public SpannableString getSpannableName() {
        // Uses the stored span only when it is non-empty; otherwise each call returns a new plain
        // span built from name.
        if (TextUtils.isEmpty(spannableName)) {
            return new SpannableString(name);
        } else {
            return spannableName;
        }
    }

    public String getAccount() {
        return account;
    }

    public String getAppType() {
        return appType;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getCloudDisplayPath() {
        return cloudDisplayPath;
    }

    public CloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public String getFileFrom() {
        return fileFrom;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same time field as getTime.
     */
    public String getRecentTime() {
        return time;
    }

    public int getRoamingMark() {
        return roamingMark;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getSize() {
        // For a local item with no size, reads the file length once and caches it; a missing file
        // gives "0". Cloud items are never measured, and a null size comes back as "0" without
        // being cached.
        if (TextUtils.isEmpty(size) && !isCloud) {
            size = new File(getDisplayPath()).length() + "";
        }
        return size == null ? "0" : size;
    }

    public String getTime() {
        return time;
    }

    public long getTimeLong() {
        // Throws NumberFormatException when time is null or not a plain integer, for example after
        // a failed parse in create().
        return Long.parseLong(time);
    }

    public boolean isBack() {
        return isBack;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public boolean isDraftFile() {
        return false;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isFromZip() {
        return isFromZip;
    }

    public boolean isIsstar() {
        return isstar;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isRoaming() {
        return isRoaming;
    }

    public void setAccount(String username) {
        account = username;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public void setCloudDisplayPath(String cloudDisplayPath) {
        this.cloudDisplayPath = cloudDisplayPath;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }


    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    public void setFileFrom(String fileFrom) {
        this.fileFrom = fileFrom;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFromZip(boolean fromZip) {
        isFromZip = fromZip;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsstar(boolean isStar) {
        this.isstar = isStar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecentTime(String recentTime) {
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setRoaming(boolean roaming) {
        isRoaming = roaming;
    }

    public void setRoamingMark(int roamingMark) {
        this.roamingMark = roamingMark;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSpannableName(SpannableString spannableName) {
        this.spannableName = spannableName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 选择类型过滤
     */
    public boolean support(int supportType) {
        // Accepts every type, so the type filter lets all items through.
        return true;
    }

    public boolean exists() {
        // An empty or null path counts as missing without touching the file system.
        if (TextUtils.isEmpty(displayPath)) {
            return false;
        } else {
            return new File(displayPath).exists();
        }
    }

    public void topSelf() {
    }

    public void cancelTopSelf() {
    }

    /**
     * Lock state for a cloud file; the no-argument constructor gives unlocked with an empty user
     * name.
     */
    public static class LockedInfo implements Serializable {
        private boolean isLocked = false;
        private String lockedByUserName = "";

        public LockedInfo() {
        }

        public LockedInfo(boolean isLocked, String lockedByUserName) {
            this.isLocked = isLocked;
            this.lockedByUserName = lockedByUserName;
        }

        public boolean isLocked() {
            return isLocked;
        }

    }

    /**
     * Cloud-side metadata: creator, owner, lock and read state, pinning fields, and an action bit
     * mask that cutSupport and support read.
     */
    public static class CloudInfo implements Serializable {


        /**
         * Bit mask of allowed actions; each bit is tested with support and cleared with
         * cutSupport.
         */
        private int actions;

        /**
         * 文件的创建者Id
         */
        private String creatorId;
        private String creatorName;
        private String creatorAvatar;
        private String creatorPhone;

        /**
         * 文件的拥有者Id
         */
        private String ownerId;
        private String ownerName;
        private String ownerAvatar;
        private String ownerPhone;

        private boolean isNew = false;

        public LockedInfo lockedInfo = new LockedInfo();
        //是否我最后编辑
        private boolean lastModifyBySelf;
        // 未读变动数
        private int unreadFileCount;

        private String lastModifyUserId;

        private int deleteVersion;
        private int deleteVersionId;

        private String sharerName;

        /**
         * 文件的最后编辑者
         */
        public String lastModifyUserName;

        public long stickTime;
        public int stickOnTop;

        /**
         * 协作文件被修改的时间
         */
        public long lastModifyTime;
        private boolean isOwnBySelf = false;
        private boolean isCreateBySelf = false;

        /**
         * Clears bits 512, 64 and 8. For example, actions 585 (512+64+8+1) becomes 1.
         */
        private void cutFolderSupport() {
            cutSupport(512);
            cutSupport(64);
            cutSupport(8);
        }

        public void printSupports(String msg) {
            Loger.d(msg + " " + actions + " support " + ActionFlagNames.flagNames(actions));
        }

        private void cutSupport(int actions) {
            // ANDs with the complement, so only the given bits are cleared; for example 10 with 8
            // cut gives 2.
            this.actions &= ~actions;
        }

        private boolean support(int supportType) {
            boolean support = false;
            // True when any bit of supportType is set in actions; for example 72 & 64 = 64 gives
            // true. Each check is logged.
            if ((actions & supportType) > 0) {
                support = true;
            }
            Loger.d(actions + " support " + ActionFlagNames.flagName(supportType) + ":" + support);
            return support;
        }

        public void createBySelf() {
            isCreateBySelf = true;
        }

        public void createByOther() {
            isCreateBySelf = false;
        }

        public boolean isCreateBySelf() {
            return isCreateBySelf;
        }

        public int getActions() {
            return actions;
        }

        public void setActions(int actions, String creatorId) {
            // Replaces the whole mask, which drops any bits cleared earlier by cutSupport.
            this.actions = actions;
        }

        public String getCreatorAvatar() {
            return creatorAvatar;
        }

        public void setCreatorAvatar(String creatorAvatar) {
            this.creatorAvatar = creatorAvatar;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public void setCreatorName(String creatorName) {
            this.creatorName = creatorName;
        }

        public String getCreatorPhone() {
            return creatorPhone;
        }

        public void setCreatorPhone(String creatorPhone) {
            this.creatorPhone = creatorPhone;
        }

        public int getDeleteVersion() {
            return deleteVersion;
        }

        public void setDeleteVersion(int deleteVersion) {
            this.deleteVersion = deleteVersion;
        }

        public int getDeleteVersionId() {
            return deleteVersionId;
        }

        public void setDeleteVersionId(int deleteVersionId) {
            this.deleteVersionId = deleteVersionId;
        }

        public boolean isLocked() {
            // Delegates to lockedInfo, which starts out unlocked.
            return lockedInfo.isLocked();
        }

        public boolean isNew() {
            return this.isNew;
        }

        public void setNew() {
            isNew = true;
        }

        public boolean isLastModifyBySelf() {
            return lastModifyBySelf;
        }

        public void lastModifyBySelf() {
            lastModifyBySelf = true;
        }

        public void lastModifyByOther() {
            lastModifyBySelf = false;
        }

        public String getLastModifyUserId() {
            return lastModifyUserId;
        }

        public void setLastModifyUserId(String lastModifyUserId) {
            this.lastModifyUserId = lastModifyUserId;
        }

        public boolean isOwnBySelf() {
            return isOwnBySelf;
        }

        public void ownBySelf() {
            isOwnBySelf = true;
        }

        public void ownByOther() {
            isOwnBySelf = false;
        }

        public String getOwnerAvatar() {
            return ownerAvatar;
        }

        public void setOwnerAvatar(String ownerAvatar) {
            this.ownerAvatar = ownerAvatar;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public String getOwnerPhone() {
            return ownerPhone;
        }

        public void setOwnerPhone(String ownerPhone) {
            this.ownerPhone = ownerPhone;
        }

        public boolean isTopFlag() {
            // Any nonzero stickOnTop counts as pinned.
            return stickOnTop != 0;
        }

        public boolean isUnread() {
            // Any nonzero count counts as unread; read() sets the count back to zero.
            return getUnreadFileCount() != 0;
        }

        public void read() {
            setUnreadFileCount(0);
        }

        public int getUnreadFileCount() {
            return unreadFileCount;
        }

        public void setUnreadFileCount(int unreadFileCount) {
            this.unreadFileCount = unreadFileCount;
        }

        public String getShareNameWithFrom() {
            // Puts a fixed label in front of sharerName; if the name was never set, the text ends
            // in "null".
            return "共享自 " + sharerName;
        }

        public void setSharerName(String sharerName) {
            this.sharerName = sharerName;
        }
    }

    @Override
    public boolean save() {
        // Delegates to LitePal's save.
        return super.save();
    }

    public boolean equalsAlpha(FileModel fileModel) {
        return equals(fileModel);
    }

    public FileModel convertData() {
        // One-way switch that returns this for chaining; the flag is ignored by LitePal columns,
        // so it lasts only as long as this object.
        convertData = true;
        return this;
    }

    public void notifyOpenAction() {
        Loger.i("通知 office app 文档打开成功 file_open @" + getDisplayPath());
        // Paths inside the module cache stop the method early, before both the record and the
        // broadcast.
        if (getDisplayPath().contains(BaseFileConfig.getModuleCachePath())) {
            Loger.w("模板文件,取消通知");
            return;
        }
        // Only local items whose name contains a dot get an open record, keyed with this item and
        // its fileId.
        if (!isCloud() && getName().contains(".")) {
            Loger.i("file_open" + getName());
            LocalDataSourceImpl.getInstance().saveOpenData(this, getFileId());
        }
        // Sent for every item that is not in the module cache, cloud or local.
        IOModule.getContext().sendBroadcast(new Intent(ACTION_OPEN));
    }
}
