/*
 * Adds to the build hooks a binder accessor, prepare and finish steps around building, building
 * one part by index with a part count, and disposal.
 */
package app.convert;

import emo.doors.DoorsWorkbook;

public interface DocBuilder extends BuildPolicy {
    DoorsWorkbook getBinder();

    void prepareBuild();;

    void finishBuild();

    void buildPart(int index) throws Exception;

    int getPartCount();

    void dispose();
}
