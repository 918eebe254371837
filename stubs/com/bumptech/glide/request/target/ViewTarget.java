// Stand-in for com.bumptech.glide.request.target.ViewTarget: keeps the load in flight on its view as a tag.
package com.bumptech.glide.request.target;

import android.view.View;

public class ViewTarget {
    private static int tagId;

    /** With an id, the load goes in view.setTag(id, ..), leaving the view's plain tag to the app. */
    public static void setTagId(int id) {
        // Glide rejects a second call or a call after the first load; this stub accepts one at any
        // time.
        tagId = id;
    }

    public static void setRequest(View view, Object request) {
        if (tagId != 0) {
            view.setTag(tagId, request);
        } else {
            view.setTag(request);
        }
    }

    public static Object getRequest(View view) {
        return tagId != 0 ? view.getTag(tagId) : view.getTag();
    }
}
