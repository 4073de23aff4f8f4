/*
 * Thumbnail service variant whose constructor sets service code 2 for its logs.
 */
package com.syrotro.thumbnail_service;

public class OfficeThumbnailService2 extends OfficeThumbnailService {

    public OfficeThumbnailService2(){
        super();
        mServiceCode = 2;
    }

}
