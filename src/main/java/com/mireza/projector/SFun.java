package com.mireza.projector;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stored string values that outlive the activity, and the file path and rotation of a picked
 * picture.
 */
public class SFun {

    private SharedPreferences prefs;

    public SFun(Context context) {
        // Every instance reads the same private file, so a value set through one instance is read
        // by any other.
        prefs = context.getSharedPreferences("SFun", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or an empty string when it was never set.
     */
    public String getVar(String name) {
        return prefs.getString(name, "");
    }

    public void setVar(String name, String value) {
        // apply updates the in-memory values at once and writes the file later, so a getVar right
        // after sees the value.
        prefs.edit().putString(name, value).apply();
    }

    /**
     * A file Uri gives its own path; a content Uri the media store's data column.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A provider may return no cursor; that, like an empty result, gives null.
        if (cursor == null)
            return null;
        try {
            // A cursor without the data column throws IllegalArgumentException here, which is not
            // caught.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The picture's rotation in degrees from its EXIF orientation; 0 when it has none or can't be
     * read.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Values other than the three rotations, such as the flipped ones, give 0; an
            // unreadable file is caught below.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
