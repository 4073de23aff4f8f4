/*
 * Thumbnail service variant whose constructor sets service code 1 for its logs.
 */
package com.syrotro.thumbnail_service;

public class OfficeThumbnailService1 extends OfficeThumbnailService {

    public OfficeThumbnailService1(){
        super();
        mServiceCode = 1;
    }

}
