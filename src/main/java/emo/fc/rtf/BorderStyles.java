package emo.fc.rtf;

/**
 * RTF border control words by the model's border style: single, dot, small dash, dash, dot dash,
 * dot dot dash, double, triple, the thin-thick combinations in small, medium and large gaps, wave,
 * double wave, dash dot stroked, emboss and engrave.
 */
public class BorderStyles {

    public static final String[] names = {"brdrs", "brdrdot", "brdrdashsm", "brdrdash", "brdrdashd",
            "brdrdashdd", "brdrdb", "brdrtriple", "brdrtnthsg", "brdrthtnsg", "brdrtnthtnsg", "brdrtnthmg",
            "brdrthtnmg", "brdrtnthtnmg", "brdrtnthlg", "brdrthtnlg", "brdrtnthtnlg", "brdrwavy", "brdrwavydb",
            "brdrdashdotstr", "brdremboss", "brdrengrave", "brdrthtnlg", "brdrtnthlg"};
}
