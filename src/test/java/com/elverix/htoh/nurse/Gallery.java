package com.elverix.htoh.nurse;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The phone's gallery for the photo tests: MediaStore's image table (a provider at the "media"
 * authority answering queries with their selection and order, and MediaStore.scanFile) over real
 * JPEG files.
 */
public class Gallery extends ContentProvider {

    private SQLiteDatabase db;
    /**
     * Static, so it keeps rising across tests in one JVM. Each recorded photo gets a later
     * date_added than the one before, and only that order matters.
     */
    private static long lastAdded = 1700000000L;

    /** Registers an empty gallery; external storage must be mounted. */
    public static void install() {
        // Robolectric creates the provider and registers it under the media authority, so the
        // app's MediaStore queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A file in the camera folder (DCIM). */
    public static File cameraFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Writes a width x height JPEG (a noisy picture, tens of KB) to the file. */
    public static File writeJpeg(File file, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The seed depends only on the size, so equal dimensions give the same picture on every
        // run.
        Random random = new Random(width * 31 + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Random noise keeps the JPEG from compressing to a few bytes.
                img.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** Records the file as the newest photo of the gallery (as the media scanner does). */
    public static void scan(File file) {
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(file));
    }

    private static ContentValues row(File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, ++lastAdded);
        return row;
    }

    /** The file behind a gallery Uri (where a camera app writes the photo it is handed). */
    public static File file(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] { MediaStore.Images.ImageColumns.DATA }, "_id = ?",
                new String[] { String.valueOf(ContentUris.parseId(uri)) }, null);
        // The Uri's id must exist. Otherwise moveToFirst returns false and getString fails.
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        return file;
    }

    /** A new width x height photo in the camera folder, recorded in the gallery. */
    public static File takePhoto(String name, int width, int height) throws IOException {
        File file = writeJpeg(cameraFile(name), width, height);
        scan(file);
        return file;
    }

    @Override
    public boolean onCreate() {
        // An in-memory database, so the gallery starts empty and is lost with the provider.
        db = SQLiteDatabase.create(null);
        // _data is unique, so one path never has two rows and insert can look the row up by path.
        db.execSQL("create table images (_id integer primary key autoincrement, _data text unique,"
                + " _size integer, date_added integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("images", projection, selection, args, null, null, order);
    }

    /** A file recorded before keeps its row, which is updated as a rescan does. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] path = { values.getAsString(MediaStore.Images.ImageColumns.DATA) };
        // Update first, then insert with conflicts ignored. A known path has its row refreshed and
        // keeps its _id, and a new path gets a new row.
        db.update("images", values, "_data = ?", path);
        db.insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor c = db.query("images", new String[] { "_id" }, "_data = ?", path, null, null, null);
        c.moveToFirst();
        // The answer is the Uri the caller passed, with the row's _id appended.
        Uri row = ContentUris.withAppendedId(uri, c.getLong(0));
        c.close();
        return row;
    }

    /**
     * MediaStore.scanFile, which Android runs on the file Uri an app targeting SDK 23 hands to the
     * camera: records the file and answers its gallery Uri.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // arg is the file's path, and the returned Uri is the photo's gallery Uri.
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(new File(arg))));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /** The app only reads and the scanner only records. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
