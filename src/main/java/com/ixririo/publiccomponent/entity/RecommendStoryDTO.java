/*
 * Adds the PicTrueUrl string to every MediaDTO field; it is serialized with the inherited state.
 */
package com.ixririo.publiccomponent.entity;

public class RecommendStoryDTO extends MediaDTO {

    private String PicTrueUrl;

    public String getPicTrueUrl() {
        return PicTrueUrl;
    }

    public void setPicTrueUrl(String picTrueUrl) {
        PicTrueUrl = picTrueUrl;
    }
}
