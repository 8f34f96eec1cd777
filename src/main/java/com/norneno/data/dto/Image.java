package com.norneno.data.dto;

import java.io.Serializable;

/**
 * Picture of a food in three crops. Parsed by ImageSerializer from either a plain URL string or
 * {"original": url, "landscape": url, "portrait": url}; a missing crop falls back to another one.
 */
public class Image implements Serializable {

    /**
     * All three crops are Strings, so an Image stays Serializable. A field of a non-Serializable
     * type would make serializing it throw.
     */
    private String originalImage;
    private String landscape;
    private String portrait;

    /**
     * An empty image, with every crop null.
     */
    public Image() {
    }

    public Image(String originalImage, String landscape, String portrait) {
        this.originalImage = originalImage;
        this.landscape = landscape;
        this.portrait = portrait;
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public String getLandscape() {
        return landscape;
    }

    public String getPortrait() {
        return portrait;
    }
}
