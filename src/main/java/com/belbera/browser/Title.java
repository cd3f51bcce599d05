/*
 * Holds what a browser tab shows about its page: favicon, title text, thumbnail and touch-icon
 * URL, each read and replaced through its own getter and setter. The constructor fills in a
 * generic page icon and the new-tab string from resources, so a fresh tab has both before any page
 * loads.
 */
package com.belbera.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class Title {
    private Bitmap mThumbnail;
    /**
     * Always null, so setThumbnail(null) still leaves the thumbnail null.
     */
    private final Bitmap mThumbnailDefault = null;
    private Bitmap mFavicon;
    private String mTitle;
    private String mTouchIconUrl = null;

    public Title(Context c) {
        mFavicon = BitmapFactory.decodeResource(c.getResources(),
                R.drawable.ic_webpage);
        mTitle = c.getString(R.string.action_new_tab);
    }

    public void setTouchIconUrl(String iconUrl) {
        mTouchIconUrl = iconUrl;
    }

    public void setFavicon(Bitmap icon) {
        mFavicon = icon;
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
        if (mThumbnail == null) {
            mThumbnail = mThumbnailDefault;
        }
    }

    public void setTitle(String title) {
        // A null title is stored as "", so getTitle returns null neither after this setter nor
        // after the constructor.
        mTitle = title == null ? "" : title;
    }

    public String getTouchIconUrl() {
        return mTouchIconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }
}
