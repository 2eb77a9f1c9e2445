/*
 * Walks the add-profile flow on the face recognition screen. It names a profile, adds one photo
 * through a camera capture and one through the document picker, makes the gallery photo primary
 * and deletes the camera photo. After each step it checks the demo user's Grandma entry in the
 * server's store. The nested Media provider handles MediaStore.scanFile and lookups by id. It maps
 * each scanned file to numbered media and document Uris whose streams read and write that file, so
 * the app can open photos the test writes. writeJpeg writes solid-colour JPEGs, which lets shown
 * tell red from blue. Native graphics mode keeps real pixel values through the JPEG round trip.
 */
package com.elmevel.tendsecure.fragment.FaceRecognitionUI;

import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.tapQuickSetting;
import static com.elmevel.tendsecure.Screens.type;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Add a profile by name with photos from the camera and the gallery; make a photo primary, delete one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManagePhotosFragmentTest {

    @Test
    public void addsAProfileWithPhotosAndManagesThem() throws Exception {
        Activity main = loginAsDemo();
        tapQuickSetting(main, main.getString(R.string.quick_settings_title_face_recognition));
        Activity screen = next(main);
        View root = screen.findViewById(R.id.container);
        // The screen's content loads after the activity opens, so wait until the add-profile
        // button exists before tapping it.
        waitFor(() -> root.findViewById(R.id.add_new_profile_button) != null);
        tap(root, R.id.add_new_profile_button);

        type(root, R.id.profile_name_edit_txt, "Grandma");
        tap(root, R.id.take_picture_btn);
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the shadow package
        // manager, so the capture intent resolves when "Take photo" is picked just below.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.camera", "Camera"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.camera", "Camera"), capture);
        // files is static and shared across runs; an entry's id is its position counted from 1, so
        // leftover files would shift the ids handed out here.
        Media.files.clear();
        // The same provider class serves both authorities, so a media Uri and its document Uri
        // reach the same list of files.
        Robolectric.setupContentProvider(Media.class, "media");
        Robolectric.setupContentProvider(Media.class, "com.android.providers.media.documents");
        choose(0);                                                       // "Take photo"
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The app chose the EXTRA_OUTPUT Uri. The red photo is written through the content
        // resolver before the result is delivered, as a camera app would.
        writeJpeg(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED);   // the camera app saves the photo
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        View progress = root.findViewById(R.id.progress_layout_find_a_face);
        // The progress overlay leaving view marks the end of processing the new photo; the store
        // is read only after that.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        // The first photo becomes primary, and imageIds holds exactly that one id.
        String first = profile().get("primaryImageId").getAsString();
        assertEquals("[\"" + first + "\"]", profile().getAsJsonArray("imageIds").toString());

        RecyclerView grid = root.findViewById(R.id.photoRecyclerView);
        assertEquals(1, grid.getChildCount());                          // the add-photo tile only
        grid.getChildAt(0).performClick();
        choose(1);                                                       // "Choose from gallery"
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        // scanFile ends in Media.call, which appends the file and returns a media Uri ending in
        // the file's id.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_0002.jpg");
        picture.getParentFile().mkdirs();
        Uri stored = MediaStore.scanFile(screen.getContentResolver(), picture);   // a picture on the phone
        writeJpeg(stored, Color.BLUE);
        // The picker result is rebuilt as the document Uri with the same id, "image%3A" plus that
        // number, which Media registered for the same file.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.providers.media.documents/document/image%3A" + stored.getLastPathSegment())));
        // Wait for both the end of processing and a second grid tile, since the grid reloads
        // separately from the progress overlay.
        waitFor(() -> progress.getVisibility() != View.VISIBLE && grid.getChildCount() == 2);
        // The gallery photo was appended after the camera photo, so it is entry 1 of imageIds.
        String second = profile().getAsJsonArray("imageIds").get(1).getAsString();

        grid.getChildAt(0).performClick();                             // the gallery photo
        // manage picks by position in the photo's action list; 0 is the make-primary entry.
        manage(0);                                                       // "Make profile photo"
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(second, profile().get("primaryImageId").getAsString());
        // The grid reloads its image later, so poll. A red channel above 200 tells the red camera
        // photo from the blue one, whose red is near 0.
        waitFor(() -> Color.red(shown((ImageView) grid.getChildAt(0))) > 200);   // the red camera photo moved to the grid

        grid.getChildAt(0).performClick();                             // now the camera photo
        manage(1);                                                       // "Delete"
        // The camera photo is deleted, so one tile remains once processing ends.
        waitFor(() -> progress.getVisibility() != View.VISIBLE && grid.getChildCount() == 1);
        assertEquals("[\"" + second + "\"]", profile().getAsJsonArray("imageIds").toString());
    }

    /** The middle pixel of the picture an image view shows. */
    private static int shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; for a 120x160 photo the pixel read is at (60,
        // 80).
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Demo's profile named Grandma on the stand-in, or null. */
    private static JsonObject profile() {
        // Returns the first face whose label is Grandma, matched exactly.
        List<JsonObject> faces = TestTendApplication.server.getStore().faces("demo");
        for (JsonObject f : faces)
            if ("Grandma".equals(f.get("label").getAsString())) return f;
        return null;
    }

    private static void choose(int item) {
        // For dialogs built from an item list: clicks the item at that index through the dialog's
        // shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void manage(int item) {
        // Unlike choose, this dialog's view is a ListView. The item's view comes from the adapter,
        // and performItemClick runs with position and id both equal to the index.
        ListView actions = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        actions.performItemClick(actions.getAdapter().getView(item, null, actions), item, item);
    }

    private static void writeJpeg(Uri uri, int color) throws Exception {
        // A 120x160 ARGB bitmap filled with one colour and compressed as JPEG at quality 90. It is
        // written through the application's content resolver, so for Media Uris the registered
        // supplier writes the backing file.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The phone's media store (and the documents view of it the picker uses): pictures by id. */
    public static class Media extends ContentProvider {
        /**
         * The position in this list plus one is the id used in both Uris and in query; the test
         * clears it before registering the provider.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * MediaStore.scanFile: the file gets a media Uri (and a document Uri for the picker), through
         * which apps read and write it. A camera intent's file:// output is scanned so for apps below API 30.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the file path. The file is appended and the new list size becomes its id, so
            // the second file scanned gets media and document Uris ending in 2. Both Uris get
            // input and output suppliers on that same file. The media Uri goes back under
            // EXTRA_STREAM.
            File file = new File(arg);
            files.add(file);
            Uri media = Uri.parse("content://media/external/images/media/" + files.size());
            Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + files.size());
            for (Uri uri : new Uri[]{media, document}) {
                shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> open(file));
                shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> create(file));
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, media);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the Uri and projection and expects the 1-based id as the first selection
            // argument. It returns one row with a single DATA column holding that file's path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{files.get(Integer.parseInt(args[0]) - 1).getPath()});
            return c;
        }

        private static InputStream open(File file) {
            try {
                // The stream suppliers cannot throw checked exceptions, so IOException is wrapped
                // unchecked.
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static OutputStream create(File file) {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Reports every Uri as a JPEG, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates are not supported here; they change nothing and return
            // null or zero.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
