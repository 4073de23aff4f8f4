package com.syrotro.io.model;

import org.litepal.crud.LitePalSupport;

/**
 * A storage location the user added, by name; account is empty for local ones
 * (LocalDataSourceImpl queries both columns).
 */
public class LocationInfo extends LitePalSupport {
    private String account = "";
    private String locationName;
}
