package com.calbedor.tvautohome.image;

import com.calbedor.tvautohome.video.CommonResultEntity;

/**
 * The picture list reply: returncode, message and the page in result.
 */
public class PictureResultEntity extends CommonResultEntity {
    private PictureEntity result;

    public PictureEntity getResult() {
        return result;
    }
}
