package com.syrotro.io.model.convent;

import org.litepal.crud.LitePalSupport;

/**
 * A file that a conversion produced, kept in the local database; LocalDataSourceImpl updates and
 * deletes its rows by displayPath and dataType.
 */
public class ConvertFileHistoryModel extends LitePalSupport {
    private String displayPath;
    private int dataType;
}
