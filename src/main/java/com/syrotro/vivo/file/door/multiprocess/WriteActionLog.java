/*
 * Logs an event at error level, appending the parameter only when it is non-null and non-empty.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.util.Log;

public class WriteActionLog {
    public static void onEvent(String Event, String parm){
        if (parm == null){parm = "";}
        Log.e("YozoOpenFile", parm.length() == 0 ? Event+"\t" : Event+"\tparm ="+parm);
    }
}
