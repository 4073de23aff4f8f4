/*
 * Shows coded error, warning and question dialogs. A lowercase code such as "w20007" is looked up
 * in a static table of string resource ids, the text is optionally formatted with up to two
 * arguments, and the code's second character picks the button labels. The static entry points
 * check the disabled, formulaCheck and showing flags, build a new AwManager whose constructor
 * fills a staging layout, and then call show. show never calls super.show; instead prepareDialog
 * copies the staged labels into either a VDialogBuilder dialog or a separate fallback AlertDialog,
 * and their buttons clear showing and report -1, -2 or -3 to the OnChooseListener. Static fields
 * (title, message, errorCode, failed, showing, instance, result) carry state between these steps,
 * so one dialog must be fully built and shown before the next is requested.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.strings.CommonButtonStrings;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.commonkit.Units;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;

import java.util.Hashtable;
import java.util.IllegalFormatException;

import com.syrotro.ui.device.TouchFeedback;

public class AwManager extends AlertDialog
        implements DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Value returned by the static show methods. Each attempt to show resets it to 2, and nothing
     * in this class assigns any other value. Callers therefore get 2 after an attempt and 0 from
     * the early exits.
     */
    public static int result = 2;

    /**
     * Maps a lowercase, trimmed code to a string resource id. setupButtons picks the buttons from
     * the code's second character, so an alias key such as "we0064" gets the 'e' buttons even
     * though it shares its text with another entry.
     */
    private static Hashtable<String, Integer> codeToStringId;

    static {
        // Runs once when the class loads. If a put throws, the exception is only printed and the
        // table keeps the entries added so far. Codes after that point then throw in lookupString,
        // which sets lookupFailed.
        try {
            codeToStringId = new Hashtable<>();

            codeToStringId.put("w10003", R.string.a0000_w10003);
            codeToStringId.put("w10004", R.string.a0000_w10004);
            codeToStringId.put("w10005", R.string.a0000_w10005);
            codeToStringId.put("w10006", R.string.a0000_w10006);
            codeToStringId.put("w20007", R.string.a0000_w20007);
            codeToStringId.put("w10008", R.string.a0000_w10008);
            codeToStringId.put("w20009", R.string.a0000_w20009);
            codeToStringId.put("w10011", R.string.a0000_w10011);
            codeToStringId.put("w10013", R.string.a0000_w10013);
            codeToStringId.put("w10017", R.string.a0000_w10017);
            codeToStringId.put("w20020", R.string.a0000_w20020);
            codeToStringId.put("w20493", R.string.a0000_w20493);
            codeToStringId.put("c60021", R.string.a0000_c60021);
            codeToStringId.put("w20045", R.string.a0000_w20045);
            codeToStringId.put("w10049", R.string.a0000_w10049);
            codeToStringId.put("e10053", R.string.a0000_e10053);
            codeToStringId.put("w10055", R.string.a0000_w10055);
            codeToStringId.put("w10058", R.string.a0000_w10058);
            codeToStringId.put("w20059", R.string.a0000_w20059);
            codeToStringId.put("w20060", R.string.a0000_w20060);
            // Two codes share one text here: "we0064" and "we0065" both show a0000_w10064, and
            // their 'e' gives them the single centre button.
            codeToStringId.put("we0064", R.string.a0000_w10064);
            codeToStringId.put("we0065", R.string.a0000_w10064);
            codeToStringId.put("we0066", R.string.a0000_w10066);
            codeToStringId.put("w10069", R.string.a0000_w10069);
            codeToStringId.put("w10073", R.string.a0000_w10073);
            codeToStringId.put("w20074", R.string.a0000_w20074);
            codeToStringId.put("w10078", R.string.a0000_w10078);
            codeToStringId.put("w10082", R.string.a0000_w10082);
            codeToStringId.put("w10087", R.string.a0000_w10087);
            codeToStringId.put("w10112", R.string.a0000_w10112);
            codeToStringId.put("w10118", R.string.a0000_w10118);
            codeToStringId.put("w20121", R.string.a0000_w20121);
            codeToStringId.put("w10135", R.string.a0000_w10135);
            codeToStringId.put("w10139", R.string.a0000_w10139);
            codeToStringId.put("w10141", R.string.a0000_w10141);
            codeToStringId.put("w10143", R.string.a0000_w10143);
            codeToStringId.put("w10146", R.string.a0000_w10146);
            codeToStringId.put("w10149", R.string.a0000_w10149);
            codeToStringId.put("w20150", R.string.a0000_w20150);
            codeToStringId.put("w10151", R.string.a0000_w10151);
            codeToStringId.put("w10161", R.string.a0000_w10161);
            codeToStringId.put("w10165", R.string.a0000_w10165);
            codeToStringId.put("w10167", R.string.a0000_w10167);
            codeToStringId.put("w10168", R.string.a0000_w10168);
            codeToStringId.put("q50190", R.string.a0000_q50190);
            codeToStringId.put("q50193", R.string.a0000_q50193);
            codeToStringId.put("w10203", R.string.a0000_w10203);
            codeToStringId.put("w20228", R.string.a0000_w20228);
            codeToStringId.put("c10232", R.string.a0000_c10232);
            codeToStringId.put("c10233", R.string.a0000_c10233);
            codeToStringId.put("w10255", R.string.a0000_w10255);
            codeToStringId.put("c10270", R.string.a0000_c10270);
            codeToStringId.put("w10272", R.string.a0000_w10272);
            codeToStringId.put("w10280", R.string.a0000_w10280);
            codeToStringId.put("w10283", R.string.a0000_w10283);
            codeToStringId.put("w10284", R.string.a0000_w10284);
            codeToStringId.put("w10285", R.string.a0000_w10285);
            codeToStringId.put("w10289", R.string.a0000_w10289);
            codeToStringId.put("w10292", R.string.a0000_w10292);
            codeToStringId.put("w10293", R.string.a0000_w10293);
            codeToStringId.put("w10297", R.string.a0000_w10297);
            codeToStringId.put("w10306", R.string.a0000_w10306);
            codeToStringId.put("w10307", R.string.a0000_w10307);
            codeToStringId.put("w20311", R.string.a0000_w20311);
            codeToStringId.put("w10314", R.string.a0000_w10314);
            codeToStringId.put("w10324", R.string.a0000_w10324);
            codeToStringId.put("w10329", R.string.a0000_w10329);
            codeToStringId.put("w20336", R.string.a0000_w20336);
            codeToStringId.put("q50367", R.string.a0000_q50367);
            codeToStringId.put("q20373", R.string.a0000_q20373);
            codeToStringId.put("w10375", R.string.a0000_w10375);
            codeToStringId.put("w10377", R.string.a0000_w10377);
            codeToStringId.put("w11887", R.string.a0000_w11887);
            codeToStringId.put("w10381", R.string.a0000_w10381);
            codeToStringId.put("c10387", R.string.a0000_c10387);
            codeToStringId.put("w10390", R.string.a0000_w10390);
            codeToStringId.put("w10391", R.string.a0000_w10391);
            codeToStringId.put("w10392", R.string.a0000_w10392);
            codeToStringId.put("w10412", R.string.a0000_w10412);
            codeToStringId.put("w10418", R.string.a0000_w10418);
            codeToStringId.put("w10419", R.string.a0000_w10419);
            codeToStringId.put("w10431", R.string.a0000_w10431);
            codeToStringId.put("w10441", R.string.a0000_w10441);
            codeToStringId.put("w10454", R.string.a0000_w10454);
            codeToStringId.put("w10472", R.string.a0000_w10472);
            codeToStringId.put("w10473", R.string.a0000_w10473);
            codeToStringId.put("w10484", R.string.a0000_w10484);
            codeToStringId.put("w10504", R.string.a0000_w10504);
            codeToStringId.put("w10505", R.string.a0000_w10505);
            codeToStringId.put("w10554", R.string.a0000_w10554);
            codeToStringId.put("w10562", R.string.a0000_w10562);
            codeToStringId.put("w10597", R.string.a0000_w10597);
            codeToStringId.put("w10615", R.string.a0000_w10615);
            codeToStringId.put("w10617", R.string.a0000_w10617);
            codeToStringId.put("c10623", R.string.a0000_c10623);
            codeToStringId.put("w10629", R.string.a0000_w10629);
            codeToStringId.put("w10630", R.string.a0000_w10630);
            codeToStringId.put("w10640", R.string.a0000_w10640);
            codeToStringId.put("w10696", R.string.a0000_w10696);
            codeToStringId.put("c10663", R.string.a0000_c10663);
            codeToStringId.put("c10664", R.string.a0000_c10664);
            codeToStringId.put("c10691", R.string.a0000_c10691);
            codeToStringId.put("w10700", R.string.a0000_w10700);
            codeToStringId.put("w10705", R.string.a0000_w10705);
            codeToStringId.put("w10711", R.string.a0000_w10711);
            codeToStringId.put("w10714", R.string.a0000_w10714);
            codeToStringId.put("w10725", R.string.a0000_w10725);
            codeToStringId.put("w10842", R.string.a0000_w10842);
            codeToStringId.put("c10854", R.string.a0000_c10854);
            codeToStringId.put("e10863", R.string.a0000_e10863);
            codeToStringId.put("w10866", R.string.a0000_w10866);
            codeToStringId.put("w10867", R.string.a0000_w10867);
            codeToStringId.put("w10869", R.string.a0000_w10869);
            codeToStringId.put("q60897", R.string.a0000_q60897);
            codeToStringId.put("q60898", R.string.a0000_q60898);
            codeToStringId.put("c10900", R.string.a0000_c10900);
            codeToStringId.put("c10901", R.string.a0000_c10901);
            codeToStringId.put("w10909", R.string.a0000_w10909);
            codeToStringId.put("w10939", R.string.a0000_w10939);
            codeToStringId.put("w10941", R.string.a0000_w10941);
            codeToStringId.put("w10942", R.string.a0000_w10942);
            codeToStringId.put("w50944", R.string.a0000_w50944);
            codeToStringId.put("w50949", R.string.a0000_w50949);
            codeToStringId.put("q50959", R.string.a0000_q50959);
            codeToStringId.put("w10963", R.string.a0000_w10963);
            codeToStringId.put("w10965", R.string.a0000_w10965);
            codeToStringId.put("w10980", R.string.a0000_w10980);
            codeToStringId.put("w10999", R.string.a0000_w10999);
            codeToStringId.put("w11003", R.string.a0000_w11003);
            codeToStringId.put("q21009", R.string.a0000_q21009);
            codeToStringId.put("w21014", R.string.a0000_w21014);
            codeToStringId.put("w11022", R.string.a0000_w11022);
            codeToStringId.put("c21030", R.string.a0000_c21030);
            codeToStringId.put("w11031", R.string.a0000_w11031);
            codeToStringId.put("w11032", R.string.a0000_w11032);
            codeToStringId.put("w11033", R.string.a0000_w11033);
            codeToStringId.put("w11034", R.string.a0000_w11034);
            codeToStringId.put("w11038", R.string.a0000_w11038);
            codeToStringId.put("w11041", R.string.a0000_w11041);
            codeToStringId.put("w11045", R.string.a0000_w11045);
            codeToStringId.put("q21048", R.string.a0000_q21048);
            codeToStringId.put("c61049", R.string.a0000_c61049);
            codeToStringId.put("c11050", R.string.a0000_c11050);
            codeToStringId.put("w11052", R.string.a0000_w11052);
            codeToStringId.put("w11053", R.string.a0000_w11053);
            codeToStringId.put("w11057", R.string.a0000_w11057);
            codeToStringId.put("w11058", R.string.a0000_w11058);
            codeToStringId.put("w21060", R.string.a0000_w21060);
            codeToStringId.put("w11065", R.string.a0000_w11065);
            codeToStringId.put("w11070", R.string.a0000_w11070);
            codeToStringId.put("w11097", R.string.a0000_w11097);
            codeToStringId.put("w11100", R.string.a0000_w11100);
            codeToStringId.put("w11103", R.string.a0000_w11103);
            codeToStringId.put("q51107", R.string.a0000_q51107);
            codeToStringId.put("w11116", R.string.a0000_w11116);
            codeToStringId.put("w11121", R.string.a0000_w11121);
            codeToStringId.put("w11126", R.string.a0000_w11126);
            codeToStringId.put("w11130", R.string.a0000_w11130);
            codeToStringId.put("w11137", R.string.a0000_w11137);
            codeToStringId.put("q21140", R.string.a0000_q21140);
            codeToStringId.put("w11142", R.string.a0000_w11142);
            codeToStringId.put("q21244", R.string.a0000_q21244);
            codeToStringId.put("w11267", R.string.a0000_w11267);
            codeToStringId.put("w51268", R.string.a0000_w51268);
            codeToStringId.put("c11299", R.string.a0000_c11299);
            codeToStringId.put("w11326", R.string.a0000_w11326);
            codeToStringId.put("w21344", R.string.a0000_w21344);
            codeToStringId.put("w21345", R.string.a0000_w21345);
            codeToStringId.put("w11392", R.string.a0000_w11392);
            codeToStringId.put("w11393", R.string.a0000_w11393);
            codeToStringId.put("w11404", R.string.a0000_w11404);
            codeToStringId.put("w11414", R.string.a0000_w11414);
            // Alias: "w21414" shows the same text as "w11414", but its second character '2' gives
            // it cancel and OK buttons instead of the single OK button that '1' gives.
            codeToStringId.put("w21414", R.string.a0000_w11414);

            codeToStringId.put("w11417", R.string.a0000_w11417);
            codeToStringId.put("w11419", R.string.a0000_w11419);
            codeToStringId.put("w11420", R.string.a0000_w11420);
            codeToStringId.put("w11425", R.string.a0000_w11425);
            codeToStringId.put("w11426", R.string.a0000_w11426);
            codeToStringId.put("w11427", R.string.a0000_w11427);
            codeToStringId.put("w11434", R.string.a0000_w11434);
            codeToStringId.put("w11277", R.string.a0000_w11277);
            codeToStringId.put("w1a001", R.string.a0000_w1a001);
            codeToStringId.put("w1_not_supported_operate", R.string.a0000_w1_not_supported_operate);
            codeToStringId.put("w1_auto_format", R.string.a0000_wl_auto_format);
            codeToStringId.put("w2_split", R.string.a0000_w2_split);
            codeToStringId.put("w1_filter", R.string.a0000_w1_filter);
            codeToStringId.put("w10071", R.string.a0000_w10071);
            codeToStringId.put("w11553", R.string.a0000_w11553);
            codeToStringId.put("w1_error_http_address", R.string.a0001_w1_error_http_address);
            codeToStringId.put("w1_prompt_find_first", R.string.a0001_w1_prompt_find_first);
            codeToStringId.put("w1_prompt_cell_location", R.string.a0001_w1_prompt_cell_location);
            codeToStringId.put("w21392", R.string.a0000_w11392);
            codeToStringId.put("w11398", R.string.a0000_w11398);
            // Key and resource differ here: "wd0176" uses the text a0000_w20176, and its 'd'
            // selects cancel plus delete buttons.
            codeToStringId.put("wd0176", R.string.a0000_w20176);
            codeToStringId.put("w11071", R.string.a0000_w20177);
            codeToStringId.put("w11072", R.string.a0000_w20178);
            codeToStringId.put("w11073", R.string.a0000_w20179);

            codeToStringId.put("w10015", R.string.a0000_w10015);
            codeToStringId.put("w10040", R.string.a0000_w10040);
            codeToStringId.put("w50041", R.string.a0000_w50041);
            codeToStringId.put("c60042", R.string.a0000_c60042);
            codeToStringId.put("e40044", R.string.a0000_e40044);
            codeToStringId.put("c10067", R.string.a0000_c10067);
            codeToStringId.put("c10068", R.string.a0000_c10068);
            codeToStringId.put("w10072", R.string.a0000_w10072);

            // The second character of this key is '0', which matches no case in setupButtons. Its
            // dialog therefore keeps whatever button labels the inflated layout itself defines.
            codeToStringId.put("a0000_c10068", R.string.a0000_w10132);

            codeToStringId.put("q20137", R.string.a0000_q20137);
            codeToStringId.put("q50191", R.string.a0000_q50191);
            codeToStringId.put("w60231", R.string.a0000_w60231);
            codeToStringId.put("w10251", R.string.a0000_w10251);
            codeToStringId.put("w10253", R.string.a0000_w10253);
            codeToStringId.put("c10266", R.string.a0000_c10266);

            codeToStringId.put("w10291", R.string.a0000_w10291);
            codeToStringId.put("w10343", R.string.a0000_w10343);
            codeToStringId.put("c10403", R.string.a0000_c10403);
            codeToStringId.put("q50408", R.string.a0000_q50408);
            codeToStringId.put("w10428", R.string.a0000_w10428);
            codeToStringId.put("w10522", R.string.a0000_w10522);
            codeToStringId.put("w10537", R.string.a0000_w10537);
            codeToStringId.put("w10625", R.string.a0000_w10625);
            codeToStringId.put("q50694", R.string.a0000_q50694);
            codeToStringId.put("w10727", R.string.a0000_w10727);
            codeToStringId.put("w10851", R.string.a0000_w10851);
            codeToStringId.put("ce0841", R.string.a0000_c10841);
            codeToStringId.put("w10893", R.string.a0000_w10893);
            codeToStringId.put("c10990", R.string.a0000_c10990);
            codeToStringId.put("w11066", R.string.a0000_w11066);
            codeToStringId.put("w21101", R.string.a0000_w21101);
            codeToStringId.put("w11102", R.string.a0000_w11102);
            codeToStringId.put("w11131", R.string.a0000_w11131);
            codeToStringId.put("q51400", R.string.a0000_q51400);

            codeToStringId.put("c10677", R.string.a0000_c10677);
            codeToStringId.put("w20116", R.string._string_0116);
            // The 'w' in "ww0116" selects the save-conflict buttons in setupButtons. Without a
            // title these are cancel, keep both and overwrite; with a title they are cancel and
            // "sure".
            codeToStringId.put("ww0116", R.string.yozo_ui_file_save_overwrite_title);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Set when the text for the dialog being built could not be produced. showDialog reads it to
     * skip showing and then clears it, so it only affects one request.
     */
    private static boolean failed = false;
    /**
     * When true, every public show method returns 0 at once without building anything.
     */
    private static boolean disabled = false;
    /**
     * Only showErrorKey tests it, so it also covers show, showDialog(String) and
     * showError(String). The other entry points ignore it.
     */
    private static boolean formulaCheck = false;
    /**
     * Lowercased code of the dialog being built. setupViews passes it to setupButtons and appends
     * it to the lookup-failure message. The icon constructor sets it to null, which skips
     * setupButtons.
     */
    private static String errorCode;
    /**
     * One-shot dialog title set by showTitledError. While it is non-empty, the title label is
     * shown, '2' and 'w' codes get a "sure" right button, and prepareDialog uses it as the dialog
     * title. showError and onDismiss set it back to null.
     */
    private static String title;
    /**
     * Text of the dialog being built. setupViews writes it and prepareDialog reads it when it
     * fills the displayed dialog.
     */
    private static String message;
    /**
     * The most recently built dialog. Each entry point overwrites it, and the button handlers and
     * onDismiss set it to null.
     */
    private static AwManager instance;
    /**
     * True from a successful show until a button, the back key or an onClick clears it. While it
     * is true, showDialog drops new requests and showErrorNow returns 0.
     */
    private static boolean showing = false;

    /**
     * Context passed to the constructor. prepareDialog hands it to VDialogBuilder and show reads
     * dimension resources from it; other lookups use getContext().
     */
    private Context context;

    /**
     * These five fields are assigned only in prepareDialog's fallback branch, from the layout set
     * on fallbackDialog's window. show and applyFonts use them afterwards.
     */
    private TextView titleView;//标题控件
    private TextView messageView;//信息控件
    private Button leftButton;//左按钮
    private Button centerButton;//中间按钮
    private Button rightButton;//右按钮

    /**
     * Receives -1, -2 or -3 when a button is chosen. It may be null, and then clicks only close
     * the dialog.
     */
    private OnChooseListener listener;

    /**
     * Plain AlertDialog, created once per instance, that is displayed whenever prepareDialog does
     * not take the VDialog path.
     */
    private AlertDialog fallbackDialog;
    /**
     * Set by lookupString when the resource lookup throws, for example for a code that is not in
     * the table. setupViews then shows a fixed message that ends with errorCode.
     */
    private boolean lookupFailed;
    /**
     * Set when the static table is null. setupViews then shows a fixed message saying the resource
     * files were changed.
     */
    private boolean resourcesMissing;
    /**
     * Inflated by setupViews, but this class does not set it as any dialog's content. Its title
     * label and three buttons only stage text and visibility, which prepareDialog copies into the
     * displayed dialog.
     */
    private View contentView;
    /**
     * Staging views taken from contentView. setupViews and the setupButtons methods write them,
     * and prepareDialog reads their text and visibility.
     */
    private TextView titleLabel;
    private Button rightBtn;
    private Button leftBtn;
    private Button centerBtn;
    /**
     * Built once by prepareDialog on the VDialog path; the null check there stops a second show
     * from building another.
     */
    private VDialog vDialog;
    /**
     * Window of fallbackDialog. prepareDialog's fallback branch sets it and show adjusts it.
     */
    private Window window;
    /**
     * Button labels copied by prepareDialog from the visible staging buttons. They are never set
     * back to null, so a label stays set on later calls even if that staging button is hidden by
     * then.
     */
    String rightText = null;
    String leftText = null;
    String centerText = null;

    private AwManager(Context context, String key) {
        // Every constructor uses the same dialog style and makes the dialog non-cancelable, so the
        // framework does not cancel it on the back key or an outside touch.
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;
        this.setCancelable(false);
        // Builds the staging views from the code alone, with no arguments to format and no
        // listener.
        this.showKey(key, 1048576, null);
    }

    private AwManager(Context context, String key, int type) {
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;
        this.setCancelable(false);
        // Same as the key-only constructor, but the caller's type is passed on to setupButtons.
        this.showKey(key, type, null);
    }

    private AwManager(Context context, String key, int type, OnChooseListener listener) {
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;

        this.setCancelable(false);
        // The only constructor that keeps a listener for a key without format arguments; showError
        // uses it.
        this.showKey(key, type, listener);
    }

    private AwManager(Context context, String key, String firstArg, String secondArg) {
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;
        this.setCancelable(false);
        // The text is the looked-up pattern formatted with up to two arguments, and no listener is
        // kept.
        this.showFormatted(key, firstArg, secondArg, 1048576);
    }

    private AwManager(Context context, String key, String firstArg, String secondArg, int type, AwManager.OnChooseListener listener) {
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;
        this.setCancelable(false);
        // Formatted text plus a listener; showTitledMessageWithOptions uses this constructor.
        this.showFormattedWithListener(key, firstArg, secondArg, type, listener);
    }

    private AwManager(Context context, String key, String firstArg, String secondArg, boolean enabled) {
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;
        this.setCancelable(false);
        // When enabled is false, formatFlaggedMessage yields null. failed then becomes true and
        // showDialog does not show this dialog.
        this.showFlagged(key, firstArg, secondArg, enabled);
    }

    private AwManager(Context context, String key, int icon, int buttonCode, String text, int type) {
        super(context, R.style.yozo_ui_dialog_style_error_dialog);
        this.context = context;
        this.setCancelable(false);
        // Clearing errorCode makes setupViews skip setupButtons. The buttons then come from
        // setupButtonsByCode below, and the text is the caller's own string rather than a table
        // entry.
        errorCode = null;
        // Sets the AlertDialog's own message. The text that prepareDialog displays comes from the
        // static message, which setupViews writes next.
        this.setMessage(text);
        this.setupViews(text, type, null);
        // Runs after setupViews because it writes labels into the staging buttons that setupViews
        // looks up.
        this.setupButtonsByCode(buttonCode, type);
    }

    public static void setDisabled(boolean value) {
        // Global switch read by every public show method. It affects only later requests, not a
        // dialog already on screen.
        disabled = value;
    }

    public static void suppressAccessibility(View view) {
        // Replaces the view's accessibility delegate with one that fills in nothing.
        // dispatchPopulateAccessibilityEvent returns false and the three init and populate hooks
        // are empty, so the view gives accessibility services no text or node details.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                return false;
            }

            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            }

            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            }

            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            }
        });
    }

    private void setButtonsVisibility(int leftVisibility, int centerVisibility) {
    }

    //显示对话框
    private static void showDialog(AwManager dialog, String key) {
        // While a dialog is marked showing, the request is ignored and failed is cleared.
        // During document conversion or PDF export nothing is shown either. A build that failed is
        // not shown, and failed is cleared after any attempt that passes these checks.
        if (!showing) {
            if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                return;
            }

            if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
                return;
            }

            if (failed) {
                result = 2;
            } else {
                // This is the overridden show, which builds and displays the real dialog through
                // prepareDialog. showing is set only after it returns.
                dialog.show();
                showing = true;
            }

            failed = false;
        } else {
            failed = false;
        }
    }

    public static int showError(final Context context, final String key, final int type, final AwManager.OnChooseListener listener) {
        // Returns 0 without touching result when dialogs are disabled.
        if (disabled) {
            return noResult();
        }
        // Reset before posting. If the caller is already on the UI thread, runOnUiThread runs the
        // Runnable at once, so the dialog exists before this returns. From another thread, the
        // method returns 2 before the dialog is built.
        result = 2;
        // Prefers the app's main activity and builds with MainTool.getContext(), ignoring the
        // context argument. The argument is used only when there is no main activity and it is
        // itself an Activity. With neither, nothing is shown and 2 is still returned.
        if (MainApp.getInstance() != null && MainApp.getInstance().getActivity() != null) {
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    instance = new AwManager(MainTool.getContext(), key, type, listener);
                    showDialog(instance, key);
                    // Cleared only after showDialog, because the constructor, show and
                    // prepareDialog all read title while building the displayed dialog. Clearing
                    // it earlier would drop the title.
                    title = null;
                }
            });
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // Fallback branch: builds with the caller's Activity as the context.
                    instance = new AwManager(context, key, type, listener);
                    showDialog(instance, key);
                    title = null;

                }
            });
        }
        return result;
    }

    public static int showErrorWithListener(Context context, String key, AwManager.OnChooseListener listener) {
        // Key-only dialog with a listener; the key's second character decides the buttons.
        return showError(context, key, 1048576, listener);
    }

    public static int showTitledMessage(Context context, String key, String firstArg, String secondArg) {
        // Same as showTitledMessageWithListener, but with no listener.
        return showTitledMessageWithListener(context, key, firstArg, secondArg, null);
    }

    public static int showTitledMessageWithOptions(Context context, String key, String firstArg, String secondArg, int type, AwManager.OnChooseListener listener) {
        if (disabled) {
            return noResult();
        }
        // Built on the calling thread with no runOnUiThread hop, so the caller must already be on
        // the UI thread. The constructor runs before result is reset, and any failed flag it sets
        // is consumed by showDialog.
        instance = new AwManager(context, key, firstArg, secondArg, type, listener);
        result = 2;
        showDialog(instance, key);
        return result;
    }

    public static int showTitledMessageWithListener(Context context, String key, String firstArg, String secondArg, AwManager.OnChooseListener listener) {
        return showTitledMessageWithOptions(context, key, firstArg, secondArg, 1048576, listener);
    }

    public static int showErrorKey(final String key) {
        // Only this entry point tests formulaCheck, so a formula check silences the key-only
        // aliases at the end of the class but not the other entry points.
        if (disabled || formulaCheck) {
            return noResult();
        } else {
            result = 2;
            // Without a main activity nothing is posted and 2 is returned. The key-only dialog has
            // no listener, so the caller learns nothing about the choice.
            if (MainApp.getInstance() != null && MainApp.getInstance().getActivity() != null) {
                MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        instance = new AwManager(MainTool.getContext(), key);
                        showDialog(instance, key);
                    }
                });
            }

            return result;
        }
    }

    public static int showErrorCode(String key, int icon, int buttonCode, String text) {
        // Passes the same default type value that the other entry points use.
        return showErrorNow(key, icon, buttonCode, text, 1048576);
    }

    public static int showErrorNow(String key, int icon, int buttonCode, String text, int type) {
        // Returns 0 both when a dialog is already marked showing and when dialogs are disabled.
        if (showing) {
            return 0;
        } else if (AwManager.disabled) {
            return 0;
        } else {
            // Unlike showDialog, this path does not check document conversion, PDF export or
            // failed. It runs on the calling thread with MainTool's context.
            instance = new AwManager(MainTool.getContext(), key, icon, buttonCode, text, type);
            result = 2;
            boolean documentConversion = SystemConfig.IS_DOCUMENT_CONVERSION;
            instance.show();
            // Set directly here because showDialog is bypassed.
            showing = true;
            return result;
        }
    }

    public static int showTitledDialog(final String key, final String firstArg, final String secondArg) {
        if (disabled) {
            return noResult();
        } else {
            result = 2;
            if (MainApp.getInstance() != null && MainApp.getInstance().getActivity() != null) {
                MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main activity's UI thread. The arguments are formatted
                        // into the text and no listener is kept. Without a main activity nothing
                        // is shown, though 2 is still returned.
                        instance = new AwManager(MainTool.getContext(), key, firstArg, secondArg);
                        showDialog(instance, key);
                    }
                });
            }

            return result;
        }
    }

    public static int showFlaggedDialog(String key, String firstArg, String secondArg, boolean enabled) {
        if (AwManager.disabled) {
            return noResult();
        } else {
            // Built on the calling thread, like showTitledMessageWithOptions. Trace for enabled
            // false: the text is null, setupViews sets failed, showDialog takes its failed branch,
            // and 2 is returned with nothing shown.
            AwManager.instance = new AwManager(MainTool.getContext(), key, firstArg, secondArg, enabled);
            AwManager.result = 2;
            showDialog(AwManager.instance, key);
            return AwManager.result;
        }
    }

    public static int showTitledError(Context context, String key, String dialogTitle, OnChooseListener listener) {
        // title is static and is read by the dialog built next. It also switches '2' and 'w' codes
        // to a "sure" right button. showError clears it again once that dialog is built.
        AwManager.title = dialogTitle;
        return showError(context, key, 1048576, listener);
    }

    private String lookupString(String key) {
        // Returns null in three cases. A missing table sets resourcesMissing, a null getContext()
        // sets neither flag, and any exception from the lookup sets lookupFailed.
        try {
            Hashtable<String, Integer> table = AwManager.codeToStringId;
            if (table == null) {
                this.resourcesMissing = true;
                return null;
            } else {
                // For an unknown key get returns null, and unboxing it for getString throws, which
                // lands in the catch below.
                Integer stringId = table.get(key);
                return this.getContext() != null ? this.getContext().getResources().getString(stringId) : null;
            }
        } catch (Exception e) {
            // This also catches the exception for an id that has no string resource.
            this.lookupFailed = true;
            return null;
        }
    }

    public static boolean isDisabled() {
        return disabled;
    }

    //获取状态栏的高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it does
        // not exist, and then 0 is returned.
        int resourceId = context.getResources().
                getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setupViews(String text, int type, AwManager.OnChooseListener listener) {
        // Listener and text are stored first. The text goes into the static message so that
        // prepareDialog can read it when show runs.
        this.listener = listener;
        message = text;
        int layoutId;
        // A null text marks the build as failed, so showDialog will not show it. The two flags
        // below only replace the message; lookupFailed is checked last, so it wins if both are
        // set.
        if (text == null) {
            failed = true;
            if (this.resourcesMissing) {
                message = "相关资源文件已被改动，此项功能无法使用！";
            }

            if (this.lookupFailed) {
                // concat throws if errorCode is null. Every path that can set lookupFailed assigns
                // errorCode before the lookup.
                message = "系统无法找到相关的错误号码:".concat(errorCode);
            }
        }
        //根据设备填充不同的视图：PHONE使用alert_dialog2，其余使用alert_dialog_pad
        LayoutInflater inflater;
        // Both branches use the same inflater and differ only in layout: the phone layout when
        // SystemConfig.PHONE is set. The layout is inflated without a parent.
        if (SystemConfig.PHONE) {
            inflater = LayoutInflater.from(this.getContext());
            layoutId = R.layout.a0000_alert_dialog2;
        } else {
            inflater = LayoutInflater.from(this.getContext());
            layoutId = R.layout.a0000_alert_dialog_pad;
        }

        this.contentView = inflater.inflate(layoutId, null);
        TextView messageView = (TextView) this.contentView.findViewById(R.id.text_content);
        // These fields are null for a new instance and setupViews runs once per constructor, so
        // the buttons are always looked up here. From then on they hold contentView's buttons.
        if (rightBtn == null) {
            rightBtn = (Button) this.contentView.findViewById(R.id.btn_right);
        }
        if (leftBtn == null) {
            leftBtn = (Button) this.contentView.findViewById(R.id.btn_left);
        }
        if (centerBtn == null) {
            centerBtn = (Button) this.contentView.findViewById(R.id.btn_center);
        }

        //调整文本格式
        messageView.setText(message);
        // Posted so that the line count is read after the text has been laid out, since
        // getLineCount returns 0 before layout. Multi-line text under a non-empty title becomes
        // left aligned (3 is Gravity.LEFT); anything else is centred.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = messageView.getLineCount();
                messageView.setGravity(lineCount > 1 && AwManager.title != null && !AwManager.title.isEmpty() ? 3 : Gravity.CENTER);//左对齐
            }
        });


        // The title label is shown only for a non-empty static title.
        titleLabel = (TextView) this.contentView.findViewById(R.id.textView_error_dialog_title);
        if (AwManager.title != null && !AwManager.title.equals("")) {
            this.titleLabel.setVisibility(View.VISIBLE);
            this.titleLabel.setText(AwManager.title);
        } else {
            this.titleLabel.setVisibility(View.GONE);
        }
        // The staging buttons get this dialog's onClick(View) as their listener.
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        centerBtn.setOnClickListener(this);
        // Buttons are chosen only when there is real text and a code. A failed build, or the icon
        // constructor with errorCode null, leaves them as inflated; setupButtonsByCode may fill
        // them afterwards.
        if (text != null && errorCode != null) {
            this.setupButtons(errorCode, type);
        }

        // onDismiss clears title and instance when this dialog is dismissed.
        this.setOnDismissListener(this);
    }

    private String formatMessage(String key, String firstArg, String secondArg) {
        // Records the normalized code before any check, so the button choice and the failure
        // message use it even when the lookup fails. A null key throws here.
        errorCode = key.trim().toLowerCase();

        //截取过长的参数展示
        if (errorCode != null) {
            // Only code w10015 has its first argument shortened. A 100-character argument becomes
            // its first 70 characters followed by the ellipsis marker; 70 or fewer characters pass
            // unchanged.
            if (errorCode.equals("w10015")) {
                if (firstArg != null && firstArg.length() > 70) {
                    firstArg = firstArg.substring(0, 70).concat(" …… ");
                }
            }
        }

        String pattern = this.lookupString(key.trim().toLowerCase());
        if (pattern != null) {
            // With no arguments the pattern is returned unformatted, so any % sequences in it stay
            // as written.
            if (firstArg == null && secondArg == null) {
                return pattern;
            }
            try {

                // If one argument is missing, the other fills the first format specifier. With
                // both present, they fill the first two in order.
                if (firstArg == null) {
                    return String.format(pattern, secondArg);
                }

                if (secondArg == null) {
                    return String.format(pattern, firstArg);
                }
                return String.format(pattern, firstArg, secondArg);
            } catch (IllegalFormatException e) {
                e.printStackTrace();
                // A pattern that does not match the arguments is logged, and control falls through
                // to the failure below.
                ErrorLogger.writeException(e);
            }
        }
        // Reached when the pattern is missing or formatting threw. The null return makes
        // setupViews use its fallback text, and failed makes showDialog skip the dialog.
        failed = true;
        return null;
    }

    private String formatFlaggedMessage(String key, String firstArg, String secondArg, boolean enabled) {
        // When enabled is false, nothing is looked up and errorCode keeps its previous value.
        // setupViews still marks the build failed because the text is null.
        if (enabled) {
            errorCode = key.trim().toLowerCase();
            String pattern = this.lookupString(key.trim().toLowerCase());
            if (pattern != null) {
                try {
                    // Both arguments are always passed, so a null one is formatted as the text
                    // "null". Arguments beyond the pattern's specifiers are ignored by
                    // String.format.
                    return String.format(pattern, firstArg, secondArg);
                } catch (IllegalFormatException e) {
                    e.printStackTrace();
                    ErrorLogger.writeException(e);
                }
            }
            failed = true;
        }
        return null;
    }

    private void showFormatted(String key, String firstArg, String secondArg, int type) {
        this.showFormattedWithListener(key, firstArg, secondArg, type, null);
    }

    private void showFormattedWithListener(String key, String firstArg, String secondArg, int type, AwManager.OnChooseListener listener) {

        // Formatting must happen before setupViews, because it sets errorCode and failed, which
        // setupViews and showDialog read.
        String text = this.formatMessage(key, firstArg, secondArg);
        this.setupViews(text, type, listener);
    }

    private void showFlagged(String key, String firstArg, String secondArg, boolean enabled) {
        String text = this.formatFlaggedMessage(key, firstArg, secondArg, enabled);
        // Flagged dialogs always use the default type and no listener.
        this.setupViews(text, 1048576, null);
    }

    private void showKey(String key, int type, AwManager.OnChooseListener listener) {
        // errorCode is set before the lookup, so setupViews can both pick the buttons and name the
        // code if the lookup fails.
        errorCode = key.trim().toLowerCase();
        this.setupViews(this.lookupString(key.trim().toLowerCase()), type, listener);
    }

    private static int noResult() {
        // Result of every early exit, used when disabled or formulaCheck blocks a request.
        return 0;
    }

    private void setupButtons(String code, int type) {
        // Labels come from the shared CommonButtonStrings. Only when both OK and Cancel are empty
        // are those two loaded from resources; deleteText is never reloaded.
        String okText = CommonButtonStrings.okText;
        String cancelText = CommonButtonStrings.cancelText;
        String deleteText = CommonButtonStrings.deleteText;
        if (okText.isEmpty() && cancelText.isEmpty() && getContext() != null) {
            okText = getContext().getResources().getString(R.string.a0000_TEXT_OK);
            cancelText = getContext().getResources().getString(R.string.a0000_TEXT_CANCEL);
        }

        // The second character of the code picks the buttons: "w20007" gives '2' (cancel and OK)
        // and "q50190" gives '5' (no and yes). A code shorter than two characters throws here.
        // Visibility follows from setButtonLabels, which hides any button whose label is null.
        char kind = code.charAt(1);
        String rightLabel;
        switch (kind) {
            // One OK button on the right.
            case '1':
            case '3':
                this.setButtonsVisibility(View.GONE, View.GONE);
                this.setButtonLabels(null, null, okText);
                break;
            // Cancel goes on the left. While a title is set, the right button shows the "sure"
            // resource instead of OK, which also gives it the highlighted style in show.
            case '2':
                this.setButtonsVisibility(View.VISIBLE, View.GONE);
                if (title != null && !title.equals("")) {
                    rightLabel = MainApp.getResourceString(R.string.sure);
                    this.setButtonLabels(cancelText, null, rightLabel);
                } else {
                    this.setButtonLabels(cancelText, null, okText);
                }
                break;
            // Cancel and a retry label.
            case '4':
                this.setButtonsVisibility(View.VISIBLE, View.GONE);
                this.setButtonLabels(cancelText, null, "重试(R)");
                break;
            // No on the left and yes on the right, with no cancel.
            case '5':
            case '8':
                this.setButtonsVisibility(View.VISIBLE, View.GONE);
                this.setButtonLabels("否(N)", null, "是(Y)");
                break;
            // Cancel, no and yes, so all three buttons are shown.
            case '6':
            case '9':
                this.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
                this.setButtonLabels(cancelText, "否(N)", "是(Y)");
                break;
            // Same labels as the untitled '2' case.
            case '7':
                this.setButtonsVisibility(View.VISIBLE, View.GONE);
                this.setButtonLabels(cancelText, null, okText);
                break;
            // Among the letter codes, 'a', 'b', 'c', 'h' and 'i' set a left and a right label
            // through the shared call after this switch. The other letters set their labels
            // themselves and return.
            default:
                String leftLabel;
                switch (kind) {
                    case 'a':
                        this.setButtonsVisibility(View.VISIBLE, View.GONE);
                        leftLabel = "停用宏(D)";
                        rightLabel = "使用宏(E)";
                        break;
                    case 'b':
                        this.setButtonsVisibility(View.VISIBLE, View.GONE);
                        leftLabel = "结束(E)";
                        rightLabel = "继续(C)";
                        break;
                    case 'c':
                        this.setButtonsVisibility(View.VISIBLE, View.GONE);
                        leftLabel = "调整(F)";
                        rightLabel = "忽略(I)";
                        break;
                    case 'd':
                        this.setButtonLabels(cancelText, null, deleteText);
                        return;
                    // Shows only a centre button with the "know" string, and only when a context
                    // is available.
                    case 'e':
                        if (this.getContext() != null) {
                            this.setButtonLabels(null, this.getContext().getResources().getString(R.string.yozo_ui_know), null);
                        }

                        return;
                    // Left gets no; centre and right get the same yes-to-all label.
                    case 'f':
                        this.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
                        this.setButtonLabels("否(N)", "全是(A)", "全是(A)");
                        return;
                    // Three buttons with fixed close, enter-CD-Key and buy-online labels.
                    case 'g':
                        this.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
                        this.setButtonLabels("关闭", "输入 CD Key", "在线购买");
                        return;
                    case 'h':
                        this.setButtonsVisibility(View.VISIBLE, View.GONE);
                        leftLabel = MainApp.getResourceString(R.string.a0000_START_N);
                        rightLabel = MainApp.getResourceString(R.string.a0000_START_Y);
                        break;
                    case 'i':
                        this.setButtonsVisibility(View.VISIBLE, View.GONE);
                        leftLabel = MainApp.getResourceString(R.string.a0000_SESUME_N);
                        rightLabel = MainApp.getResourceString(R.string.a0000_SESUME_Y);
                        break;
                    // Any other character, such as the '0' of "a0000_c10068", returns without
                    // setting labels, leaving the buttons as the layout defines them.
                    default:
                        return;
                }

                // Shared by the letter cases that did not return.
                this.setButtonLabels(leftLabel, null, rightLabel);
                break;
            // With a title the buttons are cancel and "sure". Without one they are cancel, keep
            // both and overwrite, read from resources when a context exists.
            case 'w':
                this.setButtonsVisibility(View.VISIBLE, View.GONE);
                if (title != null && !title.equals("")) {
                    if (this.getContext() == null) {
                        return;
                    }
                    rightLabel = this.getContext().getResources().getString(R.string.sure);
                    this.setButtonLabels(cancelText, null, rightLabel);
                } else {
                    if (this.getContext() != null) {
                        String keepBoth = this.getContext().getResources().getString(R.string.yozo_ui_file_save_keepboth);
                        rightLabel = this.getContext().getResources().getString(R.string.yozo_ui_file_save_overwrite);
                        this.setButtonLabels(cancelText, keepBoth, rightLabel);
                    }
                }
        }

    }

    private void setButtonText(Button button, String text) {
        if (button != null) {
            // A null or empty label hides the button and any other text shows it, so each label
            // call decides all three visibilities.
            if (text != null && !text.isEmpty()) {
                button.setVisibility(View.VISIBLE);
                button.setText(text);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private void setButtonLabels(String leftLabel, String centerLabel, String rightLabel) {
        // Does nothing unless setupViews found all three staging buttons.
        if (this.leftBtn != null && this.centerBtn != null && this.rightBtn != null) {
            this.setButtonText(this.leftBtn, leftLabel);
            this.setButtonText(this.centerBtn, centerLabel);
            this.setButtonText(this.rightBtn, rightLabel);
        }
    }


    //根据设备类型调整字体粗细
    private void applyFonts() {
        // Uses the message view and buttons of the fallback dialog, so it may only run after
        // prepareDialog's fallback branch. The message weight is always 75; the button weight of
        // 60 applies only on phones.
        VivoPhoneToolsUtil.setFontWeight(messageView, 75);
        if (DeviceInfo.isPhone()) {
            VivoPhoneToolsUtil.setFontWeight(this.leftButton, 60);
            VivoPhoneToolsUtil.setFontWeight(this.rightButton, 60);
            VivoPhoneToolsUtil.setFontWeight(this.centerButton, 60);
        }
    }

    private void setupButtonsByCode(int buttonCode, int type) {
        // Same label source and resource fallback as setupButtons.
        String okText = CommonButtonStrings.okText;
        String cancelText = CommonButtonStrings.cancelText;
        if (okText.isEmpty() && cancelText.isEmpty() && this.getContext() != null) {
            okText = this.getContext().getResources().getString(R.string.a0000_TEXT_OK);
            cancelText = this.getContext().getResources().getString(R.string.a0000_TEXT_CANCEL);
        }

        // Maps negative codes to labels. -1 and -3 give OK only, -2 and -7 cancel and OK, and -4
        // cancel and retry. -5 and -8 give no and yes, -6 cancel, no and yes, and -9 cancel, no
        // and yes to all. -12 gives no and yes to all, and -13 close, enter-CD-Key and buy online.
        // -10 and -11 give a centre and right pair. Any other value returns and keeps the layout's
        // labels.
        if (buttonCode != -1 && buttonCode != -1) {
            if (buttonCode != -2 && buttonCode != -2) {
                if (buttonCode != -3 && buttonCode != -3) {
                    if (buttonCode != -4 && buttonCode != -4) {
                        if (buttonCode != -5 && buttonCode != -5) {
                            if (buttonCode != -6 && buttonCode != -6) {
                                if (buttonCode != -7 && buttonCode != -7) {
                                    if (buttonCode != -8 && buttonCode != -8) {
                                        if (buttonCode != -9 && buttonCode != -9) {
                                            if (buttonCode != -12 && buttonCode != -12) {
                                                if (buttonCode != -13 && buttonCode != -13) {
                                                    String centerLabel;
                                                    String rightLabel;
                                                    if (buttonCode != -10 && buttonCode != -10) {
                                                        if (buttonCode != -11 && buttonCode != -11) {
                                                            return;
                                                        }

                                                        centerLabel = "结束(E)";
                                                        rightLabel = "继续(C)";
                                                    } else {
                                                        // For -10 the use-macro label goes in the centre and
                                                        // the disable-macro label on the right, the opposite
                                                        // sides from the 'a' code in setupButtons.
                                                        centerLabel = "使用宏(E)";
                                                        rightLabel = "停用宏(D)";
                                                    }

                                                    this.setButtonLabels(null, centerLabel, rightLabel);
                                                } else {
                                                    this.setButtonLabels("关闭", "输入 CD Key", "在线购买");
                                                }
                                            } else {
                                                this.setButtonLabels(null, "否(N)", "全是(A)");
                                            }
                                        } else {
                                            this.setButtonLabels(cancelText, "否(N)", "全是(A)");
                                        }
                                    } else {
                                        this.setButtonLabels("否(N)", null, "是(Y)");
                                    }
                                } else {
                                    this.setButtonLabels(cancelText, null, okText);
                                }
                            } else {
                                this.setButtonLabels(cancelText, "否(N)", "是(Y)");
                            }
                        } else {
                            this.setButtonLabels("否(N)", null, "是(Y)");
                        }
                    } else {
                        this.setButtonLabels(cancelText, null, "重试(R)");
                    }
                } else {
                    this.setButtonLabels(null, null, okText);
                }
            } else {
                this.setButtonLabels(cancelText, null, okText);
            }
        } else {
            this.setButtonLabels(null, null, okText);
        }

    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed cancels only cancelable dialogs, and every constructor made this
        // one non-cancelable, so here the back key only clears showing.
        super.onBackPressed();
        showing = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears showing but leaves instance and title alone.
        showing = false;
    }

    @Override
    public void onClick(View view) {
        // Dismisses and clears showing before calling the listener, so a listener can request a
        // new dialog at once. The view id picks the choice: right gives -1, centre -3 and left -2,
        // matching DialogInterface's positive, neutral and negative values. Any other view
        // dismisses without a callback.
        this.dismiss();
        showing = false;
        if (this.listener != null) {
            //选择按钮，并执行回调方法
            if (view.getId() == R.id.btn_right) {
                this.dismiss();
                this.listener.onChoose(-1);
            } else {
                if (view.getId() == R.id.btn_center) {
                    this.listener.onChoose(-3);
                } else {
                    if (view.getId() != R.id.btn_left) {
                        return;
                    }

                    this.listener.onChoose(-2);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Clears the one-shot title so it does not carry over to the next dialog, and drops the
        // instance reference.
        title = null;
        instance = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        // Builds and displays the real dialog. This override never calls super.show, so this
        // AlertDialog's own window is not shown.
        prepareDialog();
        // Runs only when the device type is not 2. In that case prepareDialog took its fallback
        // branch and assigned window, titleView, messageView and the three button fields used
        // below. Phones skip all of this styling.
        if (DeviceInfo.getCurrentDeviceType() != 2 && !SystemConfig.PHONE) {

            View decorView = window.getDecorView();
            if (decorView != null) {
                // Bottom padding equal to the status bar height from getStatusBarHeight.
                decorView.setPadding(0, 0, 0, getStatusBarHeight(decorView.getContext()));
                decorView.setEnabled(false);
            }

            window.setGravity(Gravity.CENTER);


            WindowManager.LayoutParams attributes = window.getAttributes();

            // Width comes from Units.dpToPx with 286 for this context.
            attributes.width = Units.dpToPx(this.getContext(), 286.0F);
            window.setAttributes(attributes);


            // When only the right button is visible, it gets top and bottom margins from dimension
            // resources and alpha touch feedback.
            if (centerButton.getVisibility() == View.GONE && leftButton.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
                rightParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_error_dialog_marginTop), 0, context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_error_dialog_marginBottom));
                rightButton.setLayoutParams(rightParams);
                TouchFeedback.attachAlphaFeedback(getContext(), rightButton);

            } else {
                // When the right label is the OK or "sure" resource, the right button gets another
                // background drawable and scale feedback, and a height from dpToPx 42. The left
                // button gets a text colour resource and a top margin from dpToPx 17.
                if (rightButton.getText().toString().equals(this.getContext().getResources().getString(R.string.a0000_TEXT_OK)) || rightButton.getText().toString().equals(this.getContext().getResources().getString(R.string.sure))) {//确定按钮使用蓝色背景
                    rightButton.setBackground(this.getContext().getResources().getDrawable(R.drawable.yozo_ui_dialog_phone_button_bg));

                    leftButton.setTextColor(this.getContext().getResources().getColor(R.color.dialog_color_cancle));

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
                    params.topMargin = Units.dpToPx(this.getContext(), 17.0F);
                    leftButton.setLayoutParams(params);

                    params = (LinearLayout.LayoutParams) rightButton.getLayoutParams();

                    params.height = Units.dpToPx(this.getContext(), 42.0F);

                    rightButton.setLayoutParams(params);
                    TouchFeedback.attachScaleFeedback(getContext(), rightButton);
                } else {
                    TouchFeedback.attachAlphaFeedback(getContext(), rightButton);

                }
            }
            // Without a title, the message gets a top margin from dpToPx 36 instead.
            if (titleView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) this.messageView.getLayoutParams();
                messageParams.topMargin = Units.dpToPx(this.getContext(), 36.0F);
                this.messageView.setLayoutParams(messageParams);
            }
            applyFonts();

            // Dims the background behind the dialog window to 0.3 of full dim.
            window.setDimAmount(0.3f);
        }
    }

    public void prepareDialog() {
        // Device type 2 without MINI_PAD uses the VDialogBuilder dialog; every other case builds
        // the fallback AlertDialog from a freshly inflated layout. Both read the labels of those
        // staging buttons that are visible.
        if (DeviceInfo.getCurrentDeviceType() == 2 && !SystemConfig.MINI_PAD) {
            if (this.leftBtn != null && this.leftBtn.getVisibility() == View.VISIBLE) {
                leftText = this.leftBtn.getText().toString();
            }

            if (this.centerBtn != null && this.centerBtn.getVisibility() == View.VISIBLE) {
                centerText = this.centerBtn.getText().toString();
            }

            if (this.rightBtn != null && this.rightBtn.getVisibility() == View.VISIBLE) {
                rightText = this.rightBtn.getText().toString();
            }

            // With neither a left nor a centre label, the right button shows the "know" string
            // whatever its staged text was.
            if (this.leftText == null && this.centerText == null) {
                this.rightText = this.getContext().getResources().getString(R.string.yozo_ui_know);
            }
            // vDialog is built only once per instance.
            if (vDialog == null) {
                VDialogBuilder builder;

                // The builder gets -2 when the right label is OK, "sure" or the shared delete
                // text, and -1 for any other label or when there is no right label.
                if (rightText != null) {

                    if (!rightText.equals(this.getContext().getResources().getString(R.string.a0000_TEXT_OK)) && !rightText.equals(this.getContext().getResources().getString(R.string.sure)) && !rightText.equals(CommonButtonStrings.deleteText)) {
                        builder = new VDialogBuilder(context, -1);
                    } else {
                        builder = new VDialogBuilder(context, -2);
                    }
                } else {
                    builder = new VDialogBuilder(context, -1);
                }

                // Without a title, the message becomes the dialog's title and no message is set.
                // With a title, both are set, the message only when it is not empty.
                if (AwManager.title == null || AwManager.title.equals("")) {
                    if (context != null && !TextUtils.isEmpty(message)) {
                        builder.setTitle(message);
                    }
                } else {
                    builder.setTitle(AwManager.title);
                    if (context != null && !TextUtils.isEmpty(message)) {
                        builder.setMessage(message);
                    }
                }

                // The left label becomes the negative button reporting -2, the centre the neutral
                // button reporting -3, and the right the positive button reporting -1. Each
                // handler clears showing and instance before calling the listener.
                if (leftText != null) {
                    builder.setNegativeButton(this.leftText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showing = false;
                            dismiss();
                            instance = null;
                            if (listener != null) {
                                listener.onChoose(-2);
                            }

                        }
                    });
                }

                if (centerText != null) {
                    builder.setNeutralButton(centerText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showing = false;
                            dismiss();
                            instance = null;
                            if (listener != null) {
                                listener.onChoose(-3);
                            }

                        }
                    });
                }


                // In the single-button case, the "know" label is added as the negative button but
                // still reports -1, the same value as a right button.
                if (leftText == null && centerText == null) {
                    rightText = this.getContext().getResources().getString(R.string.yozo_ui_know);
                    if (rightText != null) {
                        builder.setNegativeButton(rightText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showing = false;
                                dismiss();
                                instance = null;
                                if (listener != null) {
                                    listener.onChoose(-1);
                                }

                            }
                        });
                    }
                } else {
                    if (rightText != null) {
                        builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showing = false;
                                dismiss();
                                instance = null;
                                if (listener != null) {
                                    listener.onChoose(-1);
                                }

                            }
                        });
                    }
                }

                // The dialog cannot be cancelled by the back key or an outside touch, and it is
                // shown here, inside prepareDialog.
                vDialog = builder.create();
                vDialog.setAutoTitleScrollable();
                vDialog.setCancelable(false);
                vDialog.setCanceledOnTouchOutside(false);
                vDialog.show();
            }
        } else {

            // On the fallback path the dialog's views are looked up fresh from a new layout, while
            // the labels still come from the staging views that setupViews filled.
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            String titleText = null;
            if (this.titleLabel != null && this.titleLabel.getVisibility() == View.VISIBLE) {
                titleText = this.titleLabel.getText().toString();
            }

            if (this.leftBtn != null && this.leftBtn.getVisibility() == View.VISIBLE) {
                leftText = this.leftBtn.getText().toString();
            }

            if (this.centerBtn != null && this.centerBtn.getVisibility() == View.VISIBLE) {
                centerText = this.centerBtn.getText().toString();
            }

            if (this.rightBtn != null && this.rightBtn.getVisibility() == View.VISIBLE) {
                rightText = this.rightBtn.getText().toString();
            }

            LinearLayout layout;
            // Inside this branch, device type 2 means MINI_PAD is set. That case and phones use
            // the phone layout; all others use the pad layout.
            if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
                layout = (LinearLayout) inflater.inflate(R.layout.a0000_alert_dialog2, null);
            } else {
                layout = (LinearLayout) inflater.inflate(R.layout.a0000_alert_dialog_pad, null);
            }

            // Created once and reused if show runs again.
            if (this.fallbackDialog == null) {
                this.fallbackDialog = (new AlertDialog.Builder(this.getContext())).create();
            }

            this.fallbackDialog.setCancelable(false);
            // show comes before setContentView because the first show lets AlertDialog install its
            // own layout; setting the content afterwards replaces it with this layout.
            this.fallbackDialog.show();
            this.window = this.fallbackDialog.getWindow();
            this.window.setContentView(layout);
            LinearLayout llRoot = (LinearLayout) layout.findViewById(R.id.ll_alert_root); //根布局
            TextView accessibilityTitle = (TextView) layout.findViewById(R.id.accessibilityTitleTv);
            // show and applyFonts later rely on these field assignments.
            this.titleView = (TextView) layout.findViewById(R.id.textView_error_dialog_title);
            this.messageView = (TextView) layout.findViewById(R.id.text_content);
            this.leftButton = (Button) layout.findViewById(R.id.btn_left);
            this.centerButton = (Button) layout.findViewById(R.id.btn_center);
            this.rightButton = (Button) layout.findViewById(R.id.btn_right);
            ScrollView scrollView = (ScrollView) layout.findViewById(R.id.scroll_view);
            View divider = layout.findViewById(R.id.yozo_id_divide);
            Utils.setNightModeView(this.getContext(), divider, 0);
            // Same title rule as setupViews: the title is shown only when the static title is
            // non-empty.
            if (title != null && !title.equals("")) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(AwManager.title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }

            // Runs after layout so that getLineCount is real. The check uses titleView's text, not
            // its visibility.
            this.messageView.post(new Runnable() {
                public void run() {
                    int lineCount = messageView.getLineCount();
                    String shownTitle;
                    if (lineCount > 1 && (shownTitle = titleView.getText().toString()) != null && !shownTitle.isEmpty()) {
                        messageView.setGravity(Gravity.LEFT);
                    } else {
                        messageView.setGravity(Gravity.CENTER);
                    }

                }
            });
            this.messageView.setText(message);
            // The message view gets the delegate that adds nothing for accessibility services.
            suppressAccessibility(this.messageView);
            // A null label hides its button. Otherwise the handler clears showing, dismisses
            // fallbackDialog, drops instance and reports -2, -3 or -1 for left, centre and right.
            if (this.leftText != null) {
                this.leftButton.setText(this.leftText);
                this.leftButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showing = false;
                        fallbackDialog.dismiss();
                        instance = null;
                        if (listener != null) {
                            listener.onChoose(-2);
                        }

                    }
                });
            } else {
                this.leftButton.setVisibility(View.GONE);
            }

            if (this.centerText != null) {
                this.centerButton.setText(this.centerText);
                this.centerButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showing = false;
                        fallbackDialog.dismiss();
                        instance = null;
                        if (listener != null) {
                            listener.onChoose(-3);
                        }

                    }
                });
            } else {
                this.centerButton.setVisibility(View.GONE);
            }
            if (this.rightText != null) {
                this.rightButton.setText(this.rightText);
                this.rightButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showing = false;
                        fallbackDialog.dismiss();
                        instance = null;
                        if (listener != null) {
                            listener.onChoose(-1);
                        }

                    }
                });
            } else {
                this.rightButton.setVisibility(View.GONE);
            }
            // Centre and left get alpha touch feedback here; the right button's feedback is chosen
            // in show's styling branch.
            TouchFeedback.attachAlphaFeedback(getContext(), centerButton);
            TouchFeedback.attachAlphaFeedback(getContext(), leftButton);
        }
    }


    public interface OnChooseListener {
        /**
         * Receives -1 for the right or positive button, -2 for left or negative, and -3 for centre
         * or neutral.
         */
        void onChoose(int value);
    }

    /** The listener type of the confirm dialogs; choices arrive as in OnChooseListener. */
    public interface ChoiceListener extends OnChooseListener {
    }

    /**
     * Set around a formula parse that only checks the text: the parser's own dialogs stay hidden
     * and the caller reports the error it catches.
     */
    public static void setFormulaCheck(boolean value) {
        formulaCheck = value;
    }

    public static int show(String key) {
        // The three key-only aliases all go through showErrorKey, so they obey formulaCheck and
        // post to the main activity.
        return showErrorKey(key);
    }

    public static int showDialog(String key) {
        return showErrorKey(key);
    }

    public static int showError(String key) {
        return showErrorKey(key);
    }

    public static int showConfirm(String key, String firstArg, String secondArg, boolean enabled) {
        // Delegates to showFlaggedDialog; with enabled false it returns 2 without showing
        // anything.
        return showFlaggedDialog(key, firstArg, secondArg, enabled);
    }

    public static int showConfirm(Context context, String key, String dialogTitle, OnChooseListener listener) {
        // Delegates to showTitledError, which sets the one-shot title before showError builds the
        // dialog.
        return showTitledError(context, key, dialogTitle, listener);
    }

}
