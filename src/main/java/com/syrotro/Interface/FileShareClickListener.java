/*
 * Callback with one method per share channel, each given the FileModel to share.
 */
package com.syrotro.Interface;

import com.syrotro.android.file.object.vo.FileModel;

public interface FileShareClickListener {

    void onWechatShare(FileModel model);

    void onQQShare(FileModel model);

    void onDingShare(FileModel model);

    void onEmailShare(FileModel model);
}
