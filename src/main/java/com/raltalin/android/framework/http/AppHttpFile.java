/*
 * Holds an image to upload as a form value; the default driver sends only its bitmap, re-encoded
 * as JPEG, as a multipart part.
 */
package com.raltalin.android.framework.http;

import android.graphics.Bitmap;
import android.net.Uri;

public class AppHttpFile {
    public Uri fileUri;
    public String name;
    public String contentType;
    public Bitmap bitmap;

    public AppHttpFile(Bitmap bitmap, Uri src, String name, String contentType){
        super();
        this.fileUri = src;
        this.name = name;
        this.contentType = contentType;
        this.bitmap = bitmap;
    }
}
