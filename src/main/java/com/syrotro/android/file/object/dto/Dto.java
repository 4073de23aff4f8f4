/*
 * Marker interface for data transfer objects; it adds nothing beyond Pojo.
 */
package com.syrotro.android.file.object.dto;

import com.syrotro.android.file.object.Pojo;

public interface Dto extends Pojo {
}
