/*
 * Thumbnail service variant whose constructor sets service code 3 for its logs.
 */
package com.syrotro.thumbnail_service;

public class OfficeThumbnailService3 extends OfficeThumbnailService {

    public OfficeThumbnailService3(){
        super();
        mServiceCode = 3;
    }

}
