/*
 * Maps worksheet function ids to names through two parallel arrays. An id finds its name by
 * locating the id's position in FUNCTION_ID_ARRAY and reading FUNCTION_NAME_ARRAY at that same
 * position; a name finds its id the other way round. Nothing here is computed, so the arrays must
 * stay aligned entry for entry. Inserting, removing or reordering an entry in one array without
 * doing the same in the other shifts every later pairing to the wrong name.
 */
package emo.resource.object;

/**
 * The worksheet functions: FUNCTION_NAME_ARRAY[i] is the name of function id FUNCTION_ID_ARRAY[i].
 * Ids group the functions by kind (300 financial, 380 date, 420 math, 500 statistical, 600 lookup,
 * 630 database, 660 text, 710 information, 740 engineering, 790 logical), and each evaluator
 * dispatches on them.
 */
public interface LocalizationConstsObj {
    /**
     * Ids ascend within and across the groups, but not every number in a group's range is used:
     * 347, 401 and 691 are left out. So an id's position cannot be worked out as id minus the
     * group start. For example, 348 sits at position 47 because 347 is missing, and it pairs with
     * "PRICE". Likewise 380 sits at position 55, right after the 55 financial ids, and pairs with
     * "DATE". A new id added to a group's range must go in ascending place, and its name must go
     * at the same position.
     */
    int[] FUNCTION_ID_ARRAY = {
            300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316,
            317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332, 333,
            334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344, 345, 346, 348, 349, 350, 351,
            352, 353, 354, 355, 380, 381, 382, 383, 384, 385, 386, 387, 388, 389, 390, 391, 392,
            393, 394, 395, 396, 397, 398, 399, 400, 402, 403, 420, 421, 422, 423, 424, 425, 426,
            427, 428, 429, 430, 431, 432, 433, 434, 435, 436, 437, 438, 439, 440, 441, 442, 443,
            444, 445, 446, 447, 448, 449, 450, 451, 452, 453, 454, 455, 456, 457, 458, 459, 460,
            461, 462, 463, 464, 465, 466, 467, 468, 469, 470, 471, 472, 473, 474, 475, 476, 477,
            478, 479, 480, 481, 482, 483, 484, 485, 486, 487, 488, 489, 490, 491, 492, 493, 500,
            501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 514, 515, 516, 517,
            518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528, 529, 530, 531, 532, 533, 534,
            535, 536, 537, 538, 539, 540, 541, 542, 543, 544, 545, 546, 547, 548, 549, 550, 551,
            552, 553, 554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 564, 565, 566, 567, 568,
            569, 570, 571, 572, 573, 574, 575, 576, 577, 600, 601, 602, 603, 604, 605, 606, 607,
            608, 609, 610, 611, 612, 613, 614, 615, 630, 631, 632, 633, 634, 635, 636, 637, 638,
            639, 640, 641, 642, 660, 661, 662, 663, 664, 665, 666, 667, 668, 669, 670, 671, 672,
            673, 674, 675, 676, 677, 678, 679, 680, 681, 682, 683, 684, 685, 686, 687, 688, 689,
            690, 692, 693, 694, 710, 711, 712, 713, 714, 715, 716, 717, 718, 719, 720, 721, 722,
            723, 724, 725, 726, 727, 728, 729, 730, 740, 741, 742, 743, 744, 745, 746, 747, 748,
            749, 750, 751, 752, 753, 754, 755, 756, 757, 758, 759, 760, 761, 762, 763, 764, 765,
            766, 767, 768, 769, 770, 771, 772, 773, 774, 775, 776, 777, 778, 790, 791, 792, 793,
            794, 795, 796, 797, 798
    };

    /**
     * Names are upper case, and one contains a dot ("ERROR.TYPE"), so a lookup by name must
     * compare the whole string. Names are not sorted alphabetically, so finding an id by name
     * means scanning the array. The name at position 0, "ACCRINTM", belongs to id 300. Some names
     * sit in a group other than their usual kind; for example, COUNTIF, COUNTIFS and SUMIFS fall
     * among the 420 ids. Because each name takes its id from its position, moving a name changes
     * its id.
     */
    String[] FUNCTION_NAME_ARRAY = {
            "ACCRINTM", "COUPDAYBS", "COUPDAYS", "COUPDAYSNC", "COUPNCD", "COUPNUM", "COUPPCD",
            "CUMIPMT", "CUMPRINC", "DB", "DDB", "DISC", "DOLLARDE", "DOLLARFR", "DURATION",
            "EFFECT", "FV", "FVSCHEDULE", "INTRATE", "IPMT", "IRR", "ISPMT", "MDURATION", "MIRR",
            "NOMINAL", "NPER", "NPV", "PMT", "PPMT", "PRICEDISC", "PRICEMAT", "PV", "RATE",
            "RECEIVED", "SLN", "SYD", "TBILLEQ", "TBILLPRICE", "VDB", "XIRR", "XNPV", "YIELDDISC",
            "YIELDMAT", "YIELD", "TBILLYIELD", "PDURATION", "RRI", "PRICE", "ODDLPRICE",
            "ODDLYIELD", "AMORDEGRC", "AMORLINC", "ACCRINT", "ODDFPRICE", "ODDFYIELD", "DATE",
            "DATEDIF", "DATEVALUE", "DAY", "DAYS360", "EDATE", "EOMONTH", "HOUR", "MINUTE",
            "MONTH", "NETWORKDAYS", "NOW", "SECOND", "TIME", "TIMEVALUE", "TODAY", "WEEKDAY",
            "WEEKNUM", "WORKDAY", "YEAR", "YEARFRAC", "DAYS", "ISOWEEKNUM", "ABS", "ACOS", "ACOSH",
            "ASIN", "ASINH", "ATAN", "ATAN2", "ATANH", "CEILING", "COMBIN", "COS", "COSH",
            "COUNTIF", "DEGREES", "EVEN", "EXP", "FACT", "FACTDOUBLE", "FLOOR", "GCD", "INT",
            "LCM", "LN", "LOG", "LOG10", "MDETERM", "MINVERSE", "MMULT", "MOD", "MROUND",
            "MULTINOMIAL", "ODD", "PI", "POWER", "PRODUCT", "QUOTIENT", "RADIANS", "RAND",
            "RANDBETWEEN", "ROMAN", "ROUND", "ROUNDDOWN", "ROUNDUP", "SERIESSUM", "SIGN", "SIN",
            "SINH", "SQRT", "SQRTPI", "SUBTOTAL", "SUM", "SUMIF", "SUMPRODUCT", "SUMSQ",
            "SUMX2MY2", "SUMX2PY2", "SUMXMY2", "TAN", "TANH", "TRUNC", "COUNTIFS", "SUMIFS",
            "ACOT", "ACOTH", "ARABIC", "BASE", "COMBINA", "COT", "COTH", "CSC", "CSCH", "DECIMAL",
            "SEC", "SECH", "AVEDEV", "AVERAGE", "AVERAGEA", "BINOMDIST", "CONFIDENCE", "CORREL",
            "COUNT", "COUNTA", "COVAR", "CRITBINOM", "DEVSQ", "EXPONDIST", "FISHER", "FISHERINV",
            "FORECAST", "GAMMALN", "GEOMEAN", "GROWTH", "HARMEAN", "HYPGEOMDIST", "INTERCEPT",
            "KURT", "LARGE", "LOGINV", "LOGNORMDIST", "MAX", "MAXA", "MEDIAN", "MIN", "MINA",
            "MODE", "NEGBINOMDIST", "NORMDIST", "NORMSDIST", "NORMSINV", "PEARSON", "PERCENTILE",
            "PERMUT", "POISSON", "PROB", "QUARTILE", "RANK", "RSQ", "SKEW", "SLOPE", "SMALL",
            "STANDARDIZE", "STDEV", "STDEVA", "STDEVP", "STDEVPA", "STEYX", "TREND", "TRIMMEAN",
            "VAR", "VARA", "VARP", "VARPA", "WEIBULL", "BETADIST", "CHIDIST", "CHITEST", "FDIST",
            "FINV", "FTEST", "GAMMADIST", "GAMMAINV", "LINEST", "FREQUENCY", "TTEST",
            "PERCENTRANK", "CHIINV", "TINV", "BETAINV", "TDIST", "NORMINV", "ZTEST", "LOGEST",
            "ADDRESS", "AREAS", "CHOOSE", "COLUMN", "COLUMNS", "HLOOKUP", "HYPERLINK", "INDEX",
            "LOOKUP", "MATCH", "OFFSET", "ROW", "ROWS", "VLOOKUP", "INDIRECT", "TRANSPOSE",
            "DAVERAGE", "DCOUNT", "DCOUNTA", "DGET", "DMAX", "DMIN", "DPRODUCT", "DSTDEV",
            "DSTDEVP", "DSUM", "DVAR", "DVARP", "GETPIVOTDATA", "ASC", "CHAR", "CLEAN", "CODE",
            "CONCATENATE", "DOLLAR", "EXACT", "FIND", "FINDB", "FIXED", "WIDECHAR", "LEFT",
            "LEFTB", "LEN", "LENB", "LOWER", "MID", "MIDB", "PROPER", "REPLACE", "REPLACEB",
            "REPT", "RIGHT", "RIGHTB", "SEARCH", "SEARCHB", "SUBSTITUTE", "T", "TRIM", "UPPER",
            "VALUE", "RMB", "TEXT", "NUMBERSTRING", "ISEVEN", "CELL", "COUNTBLANK", "ERROR.TYPE",
            "INFO", "ISBLANK", "ISERR", "ISERROR", "ISLOGICAL", "ISNA", "ISNONTEXT", "ISNUMBER",
            "ISREF", "ISTEXT", "ISODD", "N", "NA", "TYPE", "ISFORMULA", "SHEET", "SHEETS",
            "BIN2DEC", "BIN2OCT", "BIN2HEX", "COMPLEX", "CONVERT", "DEC2BIN", "DEC2HEX", "DEC2OCT",
            "DELTA", "ERF", "ERFC", "GESTEP", "HEX2BIN", "HEX2DEC", "HEX2OCT", "IMABS",
            "IMAGINARY", "IMARGUMENT", "IMCONJUGATE", "IMCOS", "IMDIV", "IMEXP", "IMLN", "IMLOG10",
            "IMLOG2", "IMPOWER", "IMPRODUCT", "IMREAL", "IMSIN", "IMSQRT", "IMSUB", "IMSUM",
            "OCT2BIN", "OCT2DEC", "OCT2HEX", "BESSELI", "BESSELJ", "BESSELK", "BESSELY", "FALSE",
            "AND", "IF", "NOT", "OR", "TRUE", "IFERROR", "IFNA", "XOR"
    };
}
