package com.ixririo.publiccomponent.entity;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

/**
 * MediaDTO already implements Serializable, so repeating it here changes nothing.
 */
public class SearchResultStoryDTO extends MediaDTO implements Serializable {

    /**
     * 故事全路径
     */
    private String CategoryPath;
    
    /**
     * SpannableStringBuilder is not Serializable, so the field is transient and left out when
     * this object is serialized; it only holds display state built on the
     * client.
     */
    private transient SpannableStringBuilder storyNameSpan;

    public SpannableStringBuilder getStoryNameSpan() {
        return storyNameSpan;
    }

    public void setStoryNameSpan(SpannableStringBuilder storyNameSpan) {
        this.storyNameSpan = storyNameSpan;
    }

    public String getCategoryPath() {
        return CategoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        CategoryPath = categoryPath;
    }
}
