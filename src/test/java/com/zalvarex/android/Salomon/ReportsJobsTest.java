/*
 * Drives the reports screens, report actions, comments, the new-report flow, Facebook login and
 * the image cache through Robolectric-built activities against the api fixture inherited from
 * ApiTestCase. The @Before step stores a Facebook user and waits until the fixture has received
 * that user, so every test starts logged in. Helpers open the reports tab of MainActivity, or a
 * ReportsFragment inside FragmentLoaderActivity with chosen intent extras, and each waits until
 * the list has an adapter before returning. Tests then click views, feed activity results through
 * shadows and poll with waitUntil until the asynchronous work shows up in the views or in the
 * fixture.
 */
package com.zalvarex.android.Salomon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zalvarex.android.Salomon.adapters.ReportLocationsAdapter;
import com.zalvarex.android.Salomon.components.PullToRefreshListView;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.FacebookManager;
import com.zalvarex.android.Salomon.managers.ImageCacheManager;
import com.zalvarex.android.Salomon.models.Report;
import com.zalvarex.android.Salomon.models.UserLocation;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.ui.activities.CameraActivity;
import com.zalvarex.android.Salomon.ui.activities.CommentsActivity;
import com.zalvarex.android.Salomon.ui.activities.FacebookLoginActivity;
import com.zalvarex.android.Salomon.ui.activities.FragmentLoaderActivity;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.ReportActivity;
import com.zalvarex.android.Salomon.ui.activities.ReportLocationsActivity;
import com.zalvarex.android.Salomon.ui.fragments.ReportsFragment;
import com.zalvarex.android.Salomon.utils.BitmapUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** J12 to J16 and J23: reports, report actions, comments, new report, Facebook login, image cache. */
public class ReportsJobsTest extends ApiTestCase {

    @Before
    public void loggedIn() {
        // Switched off before any activity is built so that MainActivity starts without the
        // main-region alert.
        UserDefaultsHelper.setMainRegionShowAlert(false);
        UserDefaultsHelper.setFacebookId("2001", "Test Skier", "skier@example.com", "token");
        // Syncing with a null result still sends the stored user, as the wait on the fixture for
        // user 2001 shows.
        FacebookManager.sharedInstance().syncFacebookUserData(null);
        waitUntil(() -> api.hasUser("2001"));
    }

    private ListView reportsTab(MainActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        // Tab index 1 is the reports tab; the list view only exists once the tab's fragment is in
        // place, hence the two waits.
        bar.selectTab(bar.getTabAt(1));
        waitUntil(() -> activity.findViewById(R.id.reportsListView) != null);
        ListView list = activity.findViewById(R.id.reportsListView);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Extras come as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException at
     * extras[i + 1]; Integer values are put as ints and any other value is cast to String, so
     * other types throw ClassCastException.
     */
    private ListView reportsFor(Object... extras) {
        Intent intent = new Intent(MainApplication.getContext(), FragmentLoaderActivity.class)
                .putExtra("fragment", ReportsFragment.class.getName()).putExtra("parent", "x");
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup() runs the activity through create, start and resume, so the fragment is attached
        // before the list is looked up.
        FragmentLoaderActivity activity = Robolectric.buildActivity(FragmentLoaderActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.reportsListView);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String reportTexts(ListView list) {
        return rows(list).toString();
    }

    private static void pull(View list) {
        // Every event shares the same down time t and takes its event time from the finger's y, so
        // the gesture is one continuous drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves go from y 40 to 400 in steps of 30, thirteen events, a drag of 390 pixels from the
        // down point at y 10, before the finger lifts at 400.
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void reportsListForRegionAreaRouteAndUserAndPullToRefresh() {
        ListView region = reportsTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        String shown = reportTexts(region);
        // The region list must show the region's reports and leave out the one from area 5.
        assertTrue(shown, shown.contains("Deep powder all the way down to the Mer de Glace."));
        assertTrue(shown.contains("Wind-packed up high, soft in the trees."));
        assertFalse(shown.contains("Sunny and light snow."));

        assertTrue(reportTexts(reportsFor("data", "5")).contains("Sunny and light snow."));
        // The area filter yields exactly one report.
        assertEquals(1, reportsFor("data", "5").getAdapter().getCount());
        assertTrue(reportTexts(reportsFor("routeId", 7)).contains("Rock Springs was all time."));
        ListView user = reportsFor("userId", "1001");
        // A user's list gets one header view, which reports how many reports that user has.
        assertEquals(1, user.getHeaderViewsCount());
        assertTrue(texts(user.getChildAt(0)).contains("2 reports"));

        // one filter only: area before user before route
        assertEquals(List.of(2), reportIds(reportsFor("data", "2", "userId", "1001", "routeId", 7)));
        assertEquals(List.of(4), reportIds(reportsFor("userId", "1003", "routeId", 1)));

        // a comment posted meanwhile shows once the list is pulled down
        boolean[] posted = {false};
        // The comment is posted straight through the REST service, outside the list, so the list
        // only learns of it by reloading.
        RestClient.powderService().addReportComment(2, "2001", "Fresh tracks at noon", new Callback<com.zalvarex.android.Salomon.rest.dto.ResponseData>() {
            public void success(com.zalvarex.android.Salomon.rest.dto.ResponseData data, Response response) { posted[0] = true; }
            public void failure(RetrofitError error) { }
        });
        // The post must have finished before the pull, or the reload could miss it.
        waitUntil(() -> posted[0]);
        pull(region);
        // The new row reads as the commenter's name followed by the comment text.
        waitUntil(() -> reportTexts((ListView) region).contains("Test Skier Fresh tracks at noon"));
    }

    private static List<Integer> reportIds(ListView list) {
        List<Integer> ids = new java.util.ArrayList<>();
        // Starting at the header count skips header views; every item after them must be a Report,
        // or the cast throws ClassCastException.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) ids.add(((Report) list.getAdapter().getItem(i)).reportId);
        return ids;
    }

    @Test
    public void reportWithoutLocationIsRefusedAndAShareThatFailsAlerts() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra("parent", CameraActivity.class.getName())).setup().get();
        // Without a picture the image view stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.pictureImageView).getVisibility());
        report.findViewById(R.id.sendButton).performClick();
        waitUntil(() -> latestDialog(AlertDialog.class) != null);
        // Sending before any location is chosen shows this alert and leaves the activity open.
        assertTrue(texts(latestDialog(AlertDialog.class).getWindow().getDecorView()).contains("The data could not be loaded. Please try again later."));
        assertFalse(report.isFinishing());

        // with a location the report is sent; a share file that can't be written fails the share
        report.findViewById(R.id.locationButton).performClick();
        UserLocation alta = new UserLocation();
        alta.areaId = 13;
        alta.areaName = "Alta";
        alta.type = 1;
        // The location picker's result is fed back by hand, handing over an area-type location for
        // Alta.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("userLocation", alta));
        // A directory is created at the path the share image for report 6 would be written to, so
        // writing the file there fails.
        new File(report.getExternalCacheDir(), "PowderQuest_report_6.png").mkdirs();
        report.findViewById(R.id.sendButton).performClick();
        // Exactly one share prompt must have appeared and be showing before its button is pressed.
        waitUntil(() -> alertsWith("Share your report?") == 1 && latestDialog(AlertDialog.class).isShowing());
        latestDialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> alertsWith("Sharing on Facebook failed.") == 1);
        // A failed share alerts and still leaves the report screen open.
        assertFalse(report.isFinishing());
    }

    private Report report(ListView list, int position) {
        return (Report) list.getAdapter().getItem(position);
    }

    @Test
    public void likeUnlikeFlagAndShareOnARow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = reportsTab(activity);
        // Position 1 holds report 2, as the fixture's like counts for report 2 show; the row is
        // built outside the list so its buttons act on that report alone.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(0, report(list, 1).totalLikes);
        row.findViewById(R.id.likeButton).performClick();
        waitUntil(() -> report(list, 1).liked == 1);
        assertEquals(1, report(list, 1).totalLikes);
        // The local like list gains an entry for the logged-in user.
        assertEquals("2001", report(list, 1).likeList.get(0).userId);
        assertEquals(1, api.likesOf(2));

        // The same row is rebound as a convert view before unliking, so the click works on freshly
        // bound state.
        list.getAdapter().getView(1, row, list).findViewById(R.id.likeButton).performClick();
        waitUntil(() -> report(list, 1).liked == 0);
        assertEquals(0, report(list, 1).totalLikes);
        assertTrue(report(list, 1).likeList.isEmpty());
        assertEquals(0, api.likesOf(2));

        row.findViewById(R.id.extraButton).performClick();
        AlertDialog menu = latestDialog(AlertDialog.class);
        // Item 0 of the row's extra menu flags the report.
        menu.getListView().performItemClick(null, 0, 0);
        waitUntil(() -> api.flagCount(2) == 1);

        row.findViewById(R.id.shareButton).performClick();
        // a collection before the image arrives must not lose the share
        System.gc();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the report text, the area name and the report's web address under the
        // fixture root.
        assertEquals("5-15 cm of fresh powder and many tracks. Verbier " + api.getRoot() + "/reports/2",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The image is handed over as a file URI that must exist on disk.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

        // a share file that can't be written fails the share
        new File(activity.getExternalCacheDir(), "PowderQuest_report_" + report(list, 0).reportId + ".png").mkdirs();
        list.getAdapter().getView(0, null, list).findViewById(R.id.shareButton).performClick();
        waitUntil(() -> alertsWith("Sharing on Facebook failed.") == 1);
        // After the failure no share activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unlikingWhatIsNotLikedAlerts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = reportsTab(activity);
        // The report is marked liked only locally, so the unlike the click sends is refused.
        report(list, 0).liked = 1;
        list.getAdapter().getView(0, null, list).findViewById(R.id.likeButton).performClick();
        waitUntil(() -> latestDialog(AlertDialog.class) != null);
        assertTrue(texts(latestDialog(AlertDialog.class).getWindow().getDecorView())
                .contains("Your unlike could not be sent."));
        // After the refusal the local liked flag keeps its value.
        assertEquals(1, report(list, 0).liked);
    }

    private CommentsActivity comments(int reportId) {
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                CommentsActivity.newIntent(MainApplication.getContext(), reportId, MainActivity.class.getName())).setup().get();
        ListView list = activity.findViewById(R.id.commentsListView);
        // The activity is ready once the comments list has an adapter.
        waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void commentsShowReportLikeAndPostAfterFacebookLogin() {
        CommentsActivity activity = comments(1);
        ListView list = activity.findViewById(R.id.commentsListView);
        // The list's first child shows the report itself above its comments.
        assertTrue(texts(list.getChildAt(0)).contains("Deep powder all the way down to the Mer de Glace."));
        assertTrue(rows(list).toString().contains("Jealous!"));

        // typing asks for the Facebook login first
        EditText comment = activity.findViewById(R.id.commentEditText);
        comment.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), login.getComponent().getClassName());
        // Returning the logged-in result code lets the comment field be used.
        shadowOf(activity).receiveResult(login, FacebookLoginActivity.FACEBOOK_LOGGED_IN_RESULT_CODE, null);

        View send = activity.findViewById(R.id.sendButton);
        comment.setText("   ");
        // Text of spaces only keeps the send button disabled.
        assertFalse(send.isEnabled());
        comment.setText("Great report");
        assertTrue(send.isEnabled());
        send.performClick();
        waitUntil(() -> rows((ListView) activity.findViewById(R.id.commentsListView)).toString().contains("Great report"));

        View header = ((ListView) activity.findViewById(R.id.commentsListView)).getChildAt(0);
        header.findViewById(R.id.likeButton).performClick();
        // Report 1 goes from one like to two, so the header's like button likes the report shown.
        waitUntil(() -> api.likesOf(1) == 2);
    }

    @Test
    public void newReportFromPickedPictureWithFoundLocationPostsAndShares() {
        // the camera step hands a picked picture on to the report screen
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("parent", CameraActivity.class.getName())).setup().get();
        // Item 1 of the source chooser picks an existing picture through ACTION_GET_CONTENT.
        latestDialog(AlertDialog.class).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.fromFile(writePng());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent reportIntent = shadowOf(camera).getNextStartedActivity();
        // The picture URI travels to ReportActivity as a string extra, and the camera screen
        // finishes.
        assertEquals(picture.toString(), reportIntent.getStringExtra(ReportActivity.INTENT_EXTRA_BITMAP_URI));
        assertTrue(camera.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        // Fine location must be granted before ReportActivity is built, so it can listen for
        // location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportIntent).setup().get();
        assertEquals(View.VISIBLE, report.findViewById(R.id.pictureImageView).getVisibility());
        Location verbier = new Location(LocationManager.GPS_PROVIDER);
        verbier.setLatitude(46.09);
        verbier.setLongitude(7.22);
        verbier.setTime(System.currentTimeMillis());
        // The simulated fix near Verbier is resolved to the location name shown.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(verbier);
        TextView location = report.findViewById(R.id.locationTextView);
        waitUntil(() -> "Verbier".equals(location.getText().toString()));

        ((SeekBar) report.findViewById(R.id.powderAmountSeekBar)).setProgress(3);
        ((SeekBar) report.findViewById(R.id.windAmountSeekBar)).setProgress(2);
        // Powder progress 3 reads as 12 to 20 inches, and wind progress 2 as strong wind.
        assertEquals("12-20 in of powder", ((TextView) report.findViewById(R.id.powderAmountTextView)).getText().toString());
        assertEquals("Wind: Strong wind", ((TextView) report.findViewById(R.id.windAmountTextView)).getText().toString());
        ((EditText) report.findViewById(R.id.messageEditText)).setText("Skare på toppen, über gut");

        // The main list is opened before the report is sent so it is alive to reload when the
        // report is added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = reportsTab(main);
        report.findViewById(R.id.sendButton).performClick();
        waitUntil(() -> latestDialog(AlertDialog.class) != null && latestDialog(AlertDialog.class).isShowing()
                && texts(latestDialog(AlertDialog.class).getWindow().getDecorView()).contains("Share your report?"));
        // the list reloads through the reportAddFinish broadcast
        waitUntil(() -> reportTexts(list).contains("Skare på toppen, über gut"));
        // The fixture holds the uploaded picture for the new report 6.
        assertTrue(api.hasUpload(6));

        latestDialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the button's handler asks for the share image; a collection before it arrives must not lose the share
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.gc();
        waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent share = shadowOf(report).getNextStartedActivity();
        assertEquals("12-20 in of fresh powder and no tracks. Verbier " + api.getRoot() + "/reports/6",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newReportFromCameraWithPickedRouteLocation() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("parent", CameraActivity.class.getName())).setup().get();
        latestDialog(AlertDialog.class).getListView().performItemClick(null, 0, 0);
        Intent take = shadowOf(camera).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Intent data = new Intent();
        data.putExtra("data", photo);
        shadowOf(camera).receiveResult(take, Activity.RESULT_OK, data);
        // The taken photo is passed on through a static field as the same Bitmap instance.
        assertTrue(BitmapUtils.transferBitmap == photo);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        // A report from the camera starts without a location.
        assertEquals("Unknown location", ((TextView) report.findViewById(R.id.locationTextView)).getText().toString());

        report.findViewById(R.id.locationButton).performClick();
        Intent pickLocation = shadowOf(report).getNextStartedActivity();
        ReportLocationsActivity locations = Robolectric.buildActivity(ReportLocationsActivity.class, pickLocation).setup().get();
        ListView list = locations.findViewById(R.id.resortsListView);
        waitUntil(() -> list.getAdapter() != null);
        // The route row is found by its exact text rather than by a fixed position.
        int routeRow = rows(list).indexOf(List.of("Rock Springs"));
        tap(list, routeRow);
        assertTrue(locations.isFinishing());
        Intent picked = shadowOf(locations).getResultIntent();
        assertEquals(7, ((UserLocation) picked.getSerializableExtra("userLocation")).routeId);
        // The picker's result code and intent are fed back to the report screen.
        shadowOf(report).receiveResult(pickLocation, shadowOf(locations).getResultCode(), picked);
        assertEquals("Rock Springs", ((TextView) report.findViewById(R.id.locationTextView)).getText().toString());

        report.findViewById(R.id.sendButton).performClick();
        waitUntil(() -> latestDialog(AlertDialog.class) != null && latestDialog(AlertDialog.class).isShowing());
        // Declining the share ends the flow: the report screen finishes with RESULT_OK.
        latestDialog(AlertDialog.class).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(report::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // The new report appears in route 7's list under the logged-in user's name.
        assertTrue(reportTexts(reportsFor("routeId", 7)).contains("Test Skier"));
    }

    @Test
    public void locationWithAnEmptyNameIsListedUnderHash() throws Exception {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        ReportLocationsAdapter adapter = new ReportLocationsAdapter(RuntimeEnvironment.getApplication(),
                new org.json.JSONArray("[{\"name\":\"Alta\"},{\"name\":\"\"}]"));
        List<List<String>> rows = new java.util.ArrayList<>();
        // Each row's texts come from views the adapter builds outside a list.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(texts(adapter.getView(i, null, list)));
        // The two names give four rows, each preceded by its section letter; an empty name falls
        // under the hash section and its row shows no text.
        assertEquals("[[A], [Alta], [#], []]", rows.toString());
    }

    private static File writePng() {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            // A picture of 1600 by 1000 pixels; PNG is lossless, so the quality value 100 has no
            // effect.
            Bitmap bitmap = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (java.io.IOException e) {
            // Any write failure fails the test at once.
            throw new AssertionError(e);
        }
    }

    @Test
    public void facebookLoginShowsButtonWhenLoggedOutAndStoresAndSendsUser() throws Exception {
        FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class,
                FacebookLoginActivity.newIntent(MainApplication.getContext(), CommentsActivity.class.getName())).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginImageView).getVisibility());
        // With no Facebook session the login button shows, the logged-out code is set as the
        // result and no Facebook id is stored.
        assertEquals(FacebookLoginActivity.FACEBOOK_LOGGED_OUT_RESULT_CODE, shadowOf(login).getResultCode());
        assertEquals(null, UserDefaultsHelper.getFacebookId());

        // what the "me" request hands over once Facebook has logged the user in
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "000000000000000", "3001", null, null, null, null, null, null));
        FacebookManager.sharedInstance().syncFacebookUserData(new JSONObject("{\"id\":\"3001\",\"name\":\"Nina Berg\",\"email\":\"nina@example.com\"}"));
        // Syncing stores the id and the current token and then sends the user to the fixture.
        assertEquals("3001", UserDefaultsHelper.getFacebookId());
        assertEquals("fb-token", UserDefaultsHelper.getFacebookAccessToken());
        waitUntil(() -> api.hasUser("3001"));
    }

    @Test
    public void imagesAreDownloadedOnceScaledCachedAndReadBack() throws Exception {
        // Two files are planted in the image cache before any screen opens.
        File cache = ImageCacheManager.getSharedInstance().getImageCachePath();
        File old = new File(cache, "old");
        File recent = new File(cache, "recent");
        old.createNewFile();
        recent.createNewFile();
        // The old file is moved back 8 days, 691,200,000 ms; opening the main screen removes it
        // and keeps the file just created.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);

        ListView list = reportsTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // Downloads run one at a time in list order. When one has ended, the adapter's image listener
        // rebinds the list's rows, and a row reads its image back from the cache; a report image
        // shown at display width has been downloaded, scaled and written whole, and so has the first.
        int displayWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Polls the visible rows until one shows a bitmap exactly as wide as the display.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = list.getChildAt(i).findViewById(R.id.reportImageView);
                if (image != null && image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == displayWidth) return true;
            }
            return false;
        });
        String url = report(list, 0).reportImageUrl;
        // Cached images are named by the MD5 hash of their URL.
        File cached = new File(cache, com.zalvarex.android.Salomon.utils.StringUtils.md5(url));
        // The file is written at display width, so it was scaled before it was cached.
        assertEquals(displayWidth, android.graphics.BitmapFactory.decodeFile(cached.getPath()).getWidth());

        // a row bound to a report without an image is bound again
        report(list, 1).reportImageUrl = null;
        View row = list.getAdapter().getView(1, null, list);
        // Rebinding the same row for a report without an image collapses the image view to zero
        // height.
        ImageView none = list.getAdapter().getView(1, row, list).findViewById(R.id.reportImageView);
        assertEquals(0, none.getLayoutParams().height);
    }
}
