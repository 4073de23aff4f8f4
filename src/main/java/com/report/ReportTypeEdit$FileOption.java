package com.report;

/**
 * SAVE_AS is "2" here but "1" in OS3_1Parameter$PFunction.
 */
public enum ReportTypeEdit$FileOption {
    SAVE("1"),
    SAVE_AS("2"),
    EXPORT_PDF("3"),
    PRINT("4"),
    SHARE("5"),
    EXPORT_LONG_PIC("6"),
    EXPORT_PIC_BY_PAGE("7"),
    FILE_INFO("8");

    private String name;
    ReportTypeEdit$FileOption(String name){
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
