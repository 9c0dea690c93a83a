/*
 * Tests picture uploads on the profile-change screen btn5 and the new-connection screen btn18. The
 * Gallery content provider is registered under both the documents authority and MediaStore, and
 * serves files copied from the app's drawables. choose() answers a screen's chooser with a
 * document Uri, runUploadService() starts the UploadService the app queued, and upload() waits for
 * the screen's static url field, then compares the stored bytes with the source file. Static url
 * fields are reset before each test, and every service started is destroyed afterwards.
 */
package com.example.user.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.saymantech.khedmat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.gotev.uploadservice.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Picture uploads through the gallery, the media provider and net.gotev's UploadService, to the stand-in. */
public class UploadTest extends AppTest {
    private static final String DOCUMENTS = "com.android.providers.media.documents";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Gallery gallery;
    private final List<ServiceController<UploadService>> services = new ArrayList<>();

    /** The device's media store: documents-style Uris whose ids map to files on disk. */
    public static class Gallery extends ContentProvider {
        /**
         * Keys are bare ids such as "41", not document ids such as "image:41".
         */
        final Map<String, File> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (DOCUMENTS.equals(uri.getAuthority())) {   // document Uri: column 0 is the document id
                MatrixCursor c = new MatrixCursor(new String[]{"document_id", "_display_name"});
                String doc = uri.getLastPathSegment();
                // For the document id "image:41", the text after ':' is "41", which names the
                // file. An id with no file here makes get return null and the call throw.
                c.addRow(new Object[]{doc, files.get(doc.substring(doc.indexOf(':') + 1)).getName()});
                return c;
            }
            // The media branch adds a row only for an exact "_id = ?" query on
            // EXTERNAL_CONTENT_URI with a known id. Any other query gets an empty cursor with the
            // same two columns, so the app sees no row rather than an error.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && selection.trim().equals("_id = ?")
                    && files.containsKey(args[0])) {
                c.addRow(new Object[]{args[0], files.get(args[0]).getAbsolutePath()});
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Uses the same id split as query, so both must receive document-style Uris.
            String doc = uri.getLastPathSegment();
            return ParcelFileDescriptor.open(files.get(doc.substring(doc.indexOf(':') + 1)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Every Uri is reported as image/png, whatever its content.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUpDevice() {
        gallery = Robolectric.setupContentProvider(Gallery.class, DOCUMENTS);
        // The same Gallery instance is also registered under MediaStore, so both lookups read one
        // files map.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        // the screens keep their urls in static fields, which outlive a test in this JVM
        btn5.urlNational = btn5.urlGolname = btn5.urlPayankar = null;
        btn18.imageUrl = null;
    }

    @After
    public void stopServices() {
        // Destroys every service the test built, so none is left running after the test.
        for (ServiceController<UploadService> s : services) s.destroy();
    }

    /** Puts a file in the gallery under the id and returns its documents-style Uri. */
    private Uri picture(String id, String resource, String name) throws Exception {
        File file = tmp.newFile(name);
        // The path is relative to the working directory, so tests must run from the module root.
        Files.copy(Path.of("src/main/res/drawable", resource), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        gallery.files.put(id, file);
        // "%3A" is an encoded ':', which getLastPathSegment decodes to "image:41", the form that
        // query and openFile split.
        return Uri.parse("content://" + DOCUMENTS + "/document/image%3A" + id);
    }

    /** Taps the button, checks the gallery chooser it opens and picks the Uri there. */
    private static void choose(Activity screen, int button, Uri picked) {
        click(screen, button);
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no chooser opened", request);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Intent target = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
        // Delivers RESULT_OK with the picked Uri as data, as the gallery would.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Runs the UploadService the app asked for, as the system would. */
    private void runUploadService() {
        // the service holds the screen's delegate weakly: a collection before the reply must not lose it
        System.gc();
        // The app only queues the service start; the test builds and starts the service itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no upload started", intent);
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        services.add(Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1));
    }

    /** Picks the file in the screen, runs its upload and returns the stand-in's url for the saved copy. */
    private String upload(Activity screen, int button, int view, Uri picked, String root,
            Supplier<String> urlField) throws Exception {
        // The count taken before the upload means exactly one new file proves exactly one upload.
        int before = saved();
        choose(screen, button, picked);
        assertNotNull("picture not shown", ((ImageView) screen.findViewById(view)).getDrawable());
        runUploadService();
        // The url appears only after the service's reply is handled, so the test waits for it.
        await(() -> urlField.get() != null);
        assertEquals(before + 1, saved());
        String name = (String) server.last("uploadImage").get("file");
        String doc = picked.getLastPathSegment();
        assertArrayEquals(Files.readAllBytes(gallery.files.get(doc.substring(doc.indexOf(':') + 1)).toPath()),
                Files.readAllBytes(server.uploads().resolve(name)));
        // The root path differs per screen: btn5 uses /22khedmat/public/api and btn18 uses
        // /app/public/api.
        String url = "http://127.0.0.1:" + server.port() + root + "/uploads/" + name;
        assertEquals(url, urlField.get());
        return url;
    }

    private int saved() throws Exception {
        try (var files = Files.list(server.uploads())) {
            return (int) files.count();
        }
    }

    @Test
    public void profileChangeUploadsThreePicturesAndSendsTheirUrls() throws Exception {
        MainActivity main = login();
        click(main, R.id.btn5);
        btn5 screen = follow(main, btn5.class);
        String root = "/22khedmat/public/api";
        type(screen, R.id.fname, "علی");
        type(screen, R.id.lname, "رضایی");
        type(screen, R.id.mellicode, "1234567890");
        type(screen, R.id.mtell, "09141234567");
        type(screen, R.id.shp, "55");
        // Without pictures, the picture error appears on the Tshp field and nothing is sent.
        click(screen, R.id.btnSabt1);   // no pictures yet
        assertEquals("اپلود عکس قول نامه ضروری است", error(screen, R.id.Tshp));
        assertNull(server.last("TaghirMoshaxasat"));

        String national = upload(screen, R.id.national, R.id.imagekart, picture("41", "check.png", "kart.png"),
                root, () -> btn5.urlNational);
        String golname = upload(screen, R.id.golname, R.id.imagegol, picture("42", "cross.png", "gol.png"),
                root, () -> btn5.urlGolname);
        String payankar = upload(screen, R.id.payankar, R.id.imagepayan, picture("43", "check.png", "payan.png"),
                root, () -> btn5.urlPayankar);
        // Later uploads did not overwrite the earlier fields.
        assertEquals(national, btn5.urlNational);   // each picture kept its own url
        assertEquals(golname, btn5.urlGolname);

        // Clearing the reason field is enough to refuse the submit, even with all three pictures
        // uploaded.
        type(screen, R.id.shp, "");
        click(screen, R.id.btnSabt1);
        assertEquals("علت درخواست فیلد ضروری است", error(screen, R.id.Tshp));
        assertNull(server.last("TaghirMoshaxasat"));
        type(screen, R.id.shp, "55");
        click(screen, R.id.btnSabt1);

        assertEquals("درخواست تغییر مشخصات شما ثبت شد      کد پیگیری:1001", message(dialog()));
        Map<String, Object> sent = server.last("TaghirMoshaxasat");
        // nampicture2 holds payankar and nampicture3 holds golname, not the order of the buttons.
        assertEquals(national, sent.get("nampicture1"));
        assertEquals(golname, sent.get("nampicture3"));
        assertEquals(payankar, sent.get("nampicture2"));
        assertEquals("1234567890", sent.get("mellicode"));
    }

    @Test
    public void aPictureKeepsItsKindWhenAnotherIsPickedBeforeItsUploadEnds() throws Exception {
        MainActivity main = login();
        click(main, R.id.btn5);
        btn5 screen = follow(main, btn5.class);
        // Both picks queue their service starts before either runs.
        choose(screen, R.id.national, picture("41", "check.png", "kart.png"));
        choose(screen, R.id.golname, picture("42", "cross.png", "gol.png"));
        runUploadService();   // the national card's upload ends after the second pick
        await(() -> btn5.urlNational != null);
        // Only the first upload has finished, and the second picture's field must still be empty.
        assertNull(btn5.urlGolname);
        runUploadService();
        await(() -> btn5.urlGolname != null);
    }

    @Test
    public void aPictureOutsideTheMediaStoreIsRefusedWithoutACrash() throws Exception {
        picture("45", "check.png", "other.png");
        // This Uri uses the MediaStore authority rather than the documents form the other tests
        // use.
        Uri other = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/45");
        MainActivity main = login();
        click(main, R.id.btn5);
        btn5 profile = follow(main, btn5.class);
        khadamet_digar menu = open(khadamet_digar.class);
        click(menu, R.id.btn18);
        Activity[] screens = {profile, follow(menu, btn18.class)};
        int[] buttons = {R.id.national, R.id.mojavez};
        // screens and buttons are parallel arrays. Each pick must raise exactly one toast and
        // queue no upload.
        for (int i = 0; i < screens.length; i++) {
            int before = ShadowToast.shownToastCount();
            choose(screens[i], buttons[i], other);
            assertEquals(before + 1, ShadowToast.shownToastCount());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
    }

    @Test
    public void anUploadThatNeverReachesTheServerShowsTheErrorToast() throws Exception {
        MainActivity main = login();
        // The server is cut off before the pick, so the upload itself fails. The url stays null,
        // and btnShs then reports the server error.
        serverUnreachable();
        click(main, R.id.btn5);
        btn5 screen = follow(main, btn5.class);
        choose(screen, R.id.national, picture("41", "check.png", "kart.png"));
        runUploadService();
        await(() -> "مشکلی در اپلود عکس بوجود آمده است".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(btn5.urlNational);
        clickForServerError(screen, R.id.btnShs);
    }

    @Test
    public void newConnectionUploadsTheLicenceAndSendsItsUrl() throws Exception {
        khadamet_digar menu = open(khadamet_digar.class);
        click(menu, R.id.btn18);
        btn18 screen = follow(menu, btn18.class);

        String url = upload(screen, R.id.mojavez, R.id.mojavezView, picture("42", "check.png", "mojavez.png"),
                "/app/public/api", () -> btn18.imageUrl);

        fillBranch(screen);
        click(screen, R.id.btnSabt2);

        // The registration reply comes asynchronously, so the test waits for a toast containing
        // the tracking-code phrase.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("کد پیگیری"));
        assertEquals("درخواست انشعاب شما ثبت شد. کد پیگیری: 1001", toast());
        assertEquals(url, server.last("CreateNewBranch").get("mojavez"));
    }

    @Test
    public void refusedUploadShowsTheErrorToastAndKeepsNoUrl() throws Exception {
        MainActivity main = login();
        click(main, R.id.btn5);
        btn5 screen = follow(main, btn5.class);
        File notImage = tmp.newFile("scan.png");
        // The file holds plain text under a .png name, and Gallery still reports its type as
        // image/png.
        Files.write(notImage.toPath(), "not a picture".getBytes("UTF-8"));
        gallery.files.put("44", notImage);

        choose(screen, R.id.national, Uri.parse("content://" + DOCUMENTS + "/document/image%3A44"));
        runUploadService();

        await(() -> "مشکلی در اپلود عکس بوجود آمده است".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(btn5.urlNational);
        // The request reached the server but nothing was saved, so the failure came from the
        // server refusing the file.
        assertEquals(0, saved());
        assertNotNull("the upload never reached the stand-in", server.last("uploadImage"));
    }
}
