/*
 * Builds the Robolectric fixture the picker tests share. The constructor fills a fake media store
 * with three real JPEG files, grants storage permission, installs a signed-in user and registers
 * an EventBus collector. `startServer` points the upload endpoints at a local `StubServer`, and
 * `close` must run after each test to unregister the collector and stop that server. The static
 * helpers launch the picker with a prefixed action, pump the main looper until a condition holds,
 * and tap check marks by grid position.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubs.server.StubServer;

/**
 * The device for the picker's tests: a media store with real photo files, the storage permission,
 * the network, the signed-in user, the stub server and an EventBus listener.
 */
public class GalleryTestSupport {
    public static final String PREFIX = "net.cylalix.app.eyu.ACTION_";

    /** Serves the rows of ROWS as the media store's images. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so every instance shares it; the constructor clears it so a test sees only the
         * photos it added.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The column order must match the array built in `addPhoto`: id, path, bucket id,
            // bucket name, date added. Every row is returned whatever the uri, selection or sort
            // order.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "date_added"});
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** Collects what is posted on EventBus. */
    public static class Events {
        public final List<Bundle> bundles = new ArrayList<>();
        public final List<Intent> intents = new ArrayList<>();
        /** Runs as each Bundle is posted, inside the poster's call. */
        public Runnable onBundle;

        /**
         * EventBus delivers by parameter type, so Bundle posts land here and Intent posts land in
         * the overload below.
         */
        public void onEvent(Bundle bundle) {
            bundles.add(bundle);
            if (onBundle != null) {
                // Runs synchronously inside the post, so a test can change global state between
                // one posted Bundle and the next.
                onBundle.run();
            }
        }

        public void onEvent(Intent intent) {
            intents.add(intent);
        }

        /**
         * Returns the matching Bundles in posting order, or an empty list when none carries the
         * key.
         */
        public List<Bundle> with(String key) {
            List<Bundle> found = new ArrayList<>();
            for (Bundle bundle : bundles) {
                if (bundle.containsKey(key)) {
                    found.add(bundle);
                }
            }
            return found;
        }
    }

    public final List<String> paths = new ArrayList<>();
    public final Events events = new Events();
    public StubServer server;
    public JyUser user = new JyUser();

    /**
     * Three photos: Camera holds a (added at 100) and c (300), Screenshots holds b (200).
     */
    public GalleryTestSupport() throws IOException {
        MediaProvider.ROWS.clear();
        // Resets static state so albums or a limit left by an earlier test in the same JVM do not
        // carry over.
        ImageUtils.sAlbums = new ArrayList<>();
        // UploadTest expects this limit in the button label, as in "上传(1/9)".
        CustomGalleryActivity.limit = 9;
        // The rows get ids 1, 2 and 3 in this order. Photo c has the latest date added (300) and a
        // the earliest (100).
        addPhoto("a", 100, "1", "Camera", Color.RED);
        addPhoto("b", 200, "2", "Screenshots", Color.GREEN);
        addPhoto("c", 300, "1", "Camera", Color.BLUE);
        // Registering under `MediaStore.AUTHORITY` routes the picker's media-store queries to
        // `MediaProvider`.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        user.setPersonid("u1");
        user.setName("Li");
        user.setUsessionid("s1");
        user.setPlatformCode("p1");
        EyuApplication.I.setJyUser(user);
        // Registered last; `close` must unregister it, or a later test's collector and this one
        // would both receive posts.
        EventBus.getDefault().register(events);
    }

    public String addPhoto(String name, long added, String bucketId, String bucket, int color) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        // A real 80×60 solid-colour JPEG gives the picker and the upload code a file that decodes
        // and has a real size.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The id is taken before the add, so the first photo gets 1, the second 2, and so on.
        MediaProvider.ROWS.add(new Object[]{MediaProvider.ROWS.size() + 1, file.getAbsolutePath(), bucketId, bucket, added});
        paths.add(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port. `baseUrl` reports it, and each endpoint
        // becomes that base plus a distinct path that tests match against a stored file's address.
        server = new StubServer(0);
        String base = server.baseUrl();
        HttpActions.UPLOAD_BAIDU_CLOUD = base + "/upload/baiduCloud";
        HttpActions.UPLOAD_NETDISK_BAIDU_CLOUD = base + "/upload/netdiskBaiduCloud";
        HttpActions.UPLOAD_CMS = base + "/upload/cms";
        HttpActions.UPLOAD_FEEDBACK_IMG = base + "/upload/feedbackImg";
        HttpActions.COMMIT_BLEND_HOMEWORK = base + "/homework/commitBlend";
        HttpActions.POST_HOMEWORK_GUIDANCE_ADD_ANSWER = base + "/homework/guidance/addAnswer";
        HttpActions.UPLOAD_RESOURCES = base + "/resources/upload";
        HttpActions.NETDISK_CREATEDISK_RESOURCES = base + "/netdisk/createResources";
    }

    /** 1 wifi, 0 mobile, -1 offline. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network. 1 gives a connected wifi network, and any
        // other non-negative value gives mobile.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type == 1 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void close() {
        EventBus.getDefault().unregister(events);
        if (server != null) {
            server.stop();
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        // There is a 15-second wall-clock budget. Each round drains the main looper, then sleeps 5
        // ms so background threads such as HTTP calls can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static CustomGalleryActivity launch(String action, Intent extras) {
        // The extras Intent passed in is itself given the action and class, not a copy of it.
        Intent intent = (extras == null ? new Intent() : extras).setAction(PREFIX + action);
        intent.setClass(RuntimeEnvironment.getApplication(), CustomGalleryActivity.class);
        return Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
    }

    /** Opens the picker (permission granted) and waits for its albums. */
    public static CustomGalleryActivity open(String action, Intent extras) {
        final CustomGalleryActivity activity = launch(action, extras);
        // Waits until the grid adapter holds more than one item, so callers can tap positions 1
        // and up.
        idleUntil(() -> grid(activity).getAdapter().getCount() > 1);
        return activity;
    }

    public static GridView grid(CustomGalleryActivity activity) {
        return (GridView) activity.findViewById(R.id.gridGallery);
    }

    public static GalleryAdapter adapter(CustomGalleryActivity activity) {
        return (GalleryAdapter) grid(activity).getAdapter();
    }

    /** Taps the check mark of the photo at a grid position. */
    public static void check(CustomGalleryActivity activity, int position) {
        // Inflates a fresh row for the position with no convertView and clicks its check mark;
        // this relies on the adapter binding the click to that position's photo.
        adapter(activity).getView(position, null, grid(activity)).findViewById(R.id.imgQueueMultiSelected).performClick();
    }
}
