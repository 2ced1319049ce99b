/*
 * Drives the help portal activity under Robolectric against a local PortalServer, covering the FAQ
 * list, search, the contact form with an attachment, and a few small portal helpers. setUp
 * installs the media store provider, takes the server and opens the activity through Portal, so
 * each test starts from a fresh activity and controller. Tests act on views, then wait with
 * Portal.waitFor until the views or the server's recorded requests (ekmRequests, reads, ratings,
 * tickets) show the effect. Server lists are counted before an action and compared after it, so
 * traffic from earlier steps does not count.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.rcamera.device.MediaStoreDevice;
import com.teltario.rcamera.server.PortalServer;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.adapter.PortalAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.rest.SignedOkClient;
import com.uservoice.uservoicesdk.util.CommonUtils;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import retrofit.client.Header;
import retrofit.client.Request;

/** Jobs 14 to 16: the help and feedback portal against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * Records every request the portal makes; the tests read its lists to see what the app sent.
     */
    private PortalServer server;
    private PortalActivity portal;
    /**
     * Kept beside the activity so tests can hand it new intents and rebuild it from saved state.
     */
    private org.robolectric.android.controller.ActivityController<PortalActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity opens, so an image uri from the contact form resolves to a
        // row with a file path and a MIME type.
        MediaStoreDevice.install();
        server = Portal.server();
        controller = Portal.open();
        portal = controller.get();
    }

    /**
     * Returns only once the adapter exists and holds at least 20 entries, the first page; the
     * other tests call it so the portal has settled before they open a menu.
     */
    private ListView faq() throws Exception {
        final ListView list = (ListView) portal.findViewById(R.id.uv_portal_list);
        Portal.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20);
        return list;
    }

    @Test
    public void faqListsArticlesPageByPageOpensOneReportsTheReadAndRatesIt() throws Exception {
        final ListView list = faq();
        Article first = (Article) list.getAdapter().getItem(0);
        assertEquals("Connect your watch", first.getTitle());
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last of the 20 rows asks for the next page; the count reaching 23 shows
        // three more articles were appended.
        list.setSelection(19);
        Portal.waitFor(() -> list.getAdapter().getCount() == 23);

        // Snapshots of the server's lists, so the later checks see only what this click and the
        // back press cause.
        int requests = server.ekmRequests().size();
        int reads = server.reads("1001");
        int ratings = server.ratings().size();
        // Clicking the row's layout opens article 1001; a rise in the server's reads for it shows
        // the read was reported.
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout).performClick();
        Portal.waitFor(() -> server.reads("1001") > reads);
        final View helpful = portal.findViewById(R.id.uv_helpful_button);
        assertNotNull(helpful);
        helpful.performClick();
        Portal.waitFor(() -> server.ratings().size() > ratings);
        Map<String, String> rating = server.ratings().get(server.ratings().size() - 1);
        assertEquals("1001", rating.get("KB_NO"));
        // The helpful button is sent as Score 1 for the opened article.
        assertEquals("1", rating.get("Score"));

        portal.onBackPressed();
        Portal.waitFor(() -> portal.findViewById(R.id.uv_portal_list) != null && portal.findViewById(R.id.uv_portal_list).isShown());
        // No request made after the snapshot may ask for page 1, so going back keeps the 23 loaded
        // entries instead of reloading from the start.
        for (Map<String, String> request : server.ekmRequests().subList(requests, server.ekmRequests().size())) {
            assertNotEquals("the loaded pages stay", "1", request.get("Page"));
        }
        ListView back = (ListView) portal.findViewById(R.id.uv_portal_list);
        assertEquals(23, back.getAdapter().getCount());
    }

    /**
     * Hands the query to the running activity as a new ACTION_SEARCH intent.
     */
    private void search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        controller.newIntent(intent);
    }

    @Test
    public void searchListsMatchesPageByPageShowsNothingFoundAndSendsTheQueryAsTyped() throws Exception {
        faq();
        shadowOf(portal).clickMenuItem(R.id.uv_action_search);
        Portal.waitFor(() -> portal.findViewById(R.id.uv_searchListView) != null);
        final ListView results = (ListView) portal.findViewById(R.id.uv_searchListView);

        search("video");
        // Item 0 must be an Article, since the list can also hold rows of other types before
        // results arrive.
        Portal.waitFor(() -> results.getAdapter().getCount() > 0
                && results.getAdapter().getItem(0) instanceof Article);
        assertEquals("Record a video", ((Article) results.getAdapter().getItem(0)).getTitle());
        final int videos = articles(results);

        search("p");
        // The first page of "p" holds 20 articles; scrolling to its end brings 23.
        Portal.waitFor(() -> "p".equals(lastQuery()) && articles(results) == 20);
        results.setSelection(results.getAdapter().getCount() - 1);
        Portal.waitFor(() -> articles(results) == 23);

        // A new query while the next page of "p" is on its way: that page stays out. The scroll
        // that asks for it may also let its answer in; then it is tried again.
        for (int attempt = 0; attempt < 10 && articles(results) != 20; attempt++) {
            // Each attempt resets "p" to its first page, scrolls to the end, runs the main looper
            // for 100 ms and then polls up to 200 times at 25 ms, about 5 s, until the server
            // records the page request. The loop ends with 20 articles shown and that page still
            // unanswered, or after 10 attempts.
            search("p");
            Portal.waitFor(() -> articles(results) == 20);
            int asked = server.ekmRequests().size();
            results.setSelection(results.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < 200 && server.ekmRequests().size() == asked; i++) {
                Thread.sleep(25);
            }
        }
        // Posted as the portal hands on a search, without letting the answer for "p" in first.
        EventBus.getDefault().post(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "video"));
        // Waits until the server saw "video" and at least the earlier count of its matches is
        // shown.
        Portal.waitFor(() -> "video".equals(lastQuery()) && articles(results) >= videos);
        // About half a second of idling gives a late answer for "p" its chance to land; the count
        // must then still equal the "video" matches alone.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(videos, articles(results));

        // A query with an ampersand must reach the server exactly as typed and still return
        // matches containing "timer".
        search("timer & flash");
        Portal.waitFor(() -> "timer & flash".equals(lastQuery()));
        Portal.waitFor(() -> results.getAdapter().getCount() > 0
                && results.getAdapter().getItem(0) instanceof Article
                && ((Article) results.getAdapter().getItem(0)).getTitle().contains("timer"));

        // Percent and plus signs must also arrive unchanged; this query matches nothing, so the
        // empty view shows.
        search("100% +zoom");
        Portal.waitFor(() -> "100% +zoom".equals(lastQuery()));
        Portal.waitFor(() -> portal.findViewById(android.R.id.empty).isShown());
    }

    /**
     * Counts only Article items, skipping rows of any other type in the list.
     */
    private static int articles(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getItem(i) instanceof Article ? 1 : 0;
        }
        return count;
    }

    /**
     * The Query field of the latest request, or null before any request.
     */
    private String lastQuery() {
        List<Map<String, String>> requests = server.ekmRequests();
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).get("Query");
    }

    /**
     * Reads the header text of one custom field row.
     */
    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.uv_header_text)).getText().toString();
    }

    @Test
    public void contactUsValidatesTheEmailThenCreatesTheTicket() throws Exception {
        faq();
        shadowOf(portal).clickMenuItem(R.id.uv_action_contact);
        // The form is ready once both custom fields are laid out.
        Portal.waitFor(() -> portal.findViewById(R.id.custom_feild_area) != null
                && ((android.view.ViewGroup) portal.findViewById(R.id.custom_feild_area)).getChildCount() == 2);
        int tickets = server.tickets().size();

        ((EditText) portal.findViewById(R.id.contact_text)).setText("The shutter does not answer.");
        ((EditText) portal.findViewById(R.id.email_address)).setText("not-an-email");
        // An address without the right form raises an alert with the bad email message.
        portal.findViewById(R.id.submit_button).performClick();
        Portal.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(portal.getString(R.string.uv_msg_bad_email_format), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        ViewGroup fields = (ViewGroup) portal.findViewById(R.id.custom_feild_area);
        assertEquals("Feedback type", label(fields.getChildAt(0)));
        assertEquals("Watch model", label(fields.getChildAt(1)));

        // A five-byte file under DCIM serves as the picked picture.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/picture.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ContentValues values = new ContentValues();
        values.put("_data", picture.getPath());
        // MediaStoreDevice sets mime_type image/jpeg from the .jpg name, which is where the
        // ticket's content type later comes from.
        Uri uri = portal.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Read permission is granted before the attach item is clicked.
        shadowOf(portal.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNotNull(shadowOf(portal).getOptionsMenu().findItem(R.id.uv_action_attact));
        shadowOf(portal).clickMenuItem(R.id.uv_action_attact);
        Intent picker = shadowOf(portal).getNextStartedActivity();
        // Answers the picker the activity started with RESULT_OK and the inserted image's uri.
        shadowOf(portal).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Portal.waitFor(() -> ((ViewGroup) portal.findViewById(R.id.attachment_list)).getChildCount() == 1);
        // Five bytes round to 0.0 MB against the 3 MB limit.
        assertEquals("Attachments: 0.0 MB / 3 MB", ((TextView) portal.findViewById(R.id.attachment_total_size)).getText().toString().trim());

        // The process is restarted while the form is in the background; the picture stays attached.
        Bundle state = new Bundle();
        // The activity is paused, stopped, saved and destroyed, then rebuilt with the same intent
        // and the saved bundle; the attachment the ticket sends later must come through that
        // bundle.
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(PortalActivity.class, controller.getIntent()).setup(state);
        portal = controller.get();
        Portal.waitFor(() -> portal.findViewById(R.id.custom_feild_area) != null
                && ((ViewGroup) portal.findViewById(R.id.custom_feild_area)).getChildCount() == 2);
        fields = (ViewGroup) portal.findViewById(R.id.custom_feild_area);

        ((EditText) portal.findViewById(R.id.email_address)).setText("ann@example.com");
        ((EditText) portal.findViewById(R.id.name)).setText("Ann");
        ((EditText) fields.getChildAt(1).findViewById(R.id.uv_text_field)).setText("Watch 2");
        // A language with its own digits does not change the names of the fields sent.
        Locale locale = Locale.getDefault();
        // Restored in finally, so the default locale goes back even when the click throws.
        Locale.setDefault(new Locale("fa"));
        try {
            portal.findViewById(R.id.submit_button).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        Portal.waitFor(() -> server.tickets().size() > tickets);
        Map<String, String> ticket = server.tickets().get(server.tickets().size() - 1);
        assertEquals("ann@example.com", ticket.get("email"));
        assertEquals("The shutter does not answer.", ticket.get("ticket[message]"));
        // The untouched Feedback type field is still sent, under its label.
        assertTrue(ticket.containsKey("ticket[custom_field_values][Feedback type]"));
        assertEquals("Watch 2", ticket.get("ticket[custom_field_values][Watch model]"));
        // The attachment keeps the picked file's name.
        assertEquals("picture.jpg", ticket.get("ticket[attachments][0][name]"));
        assertEquals("image/jpeg", ticket.get("ticket[attachments][0][content_type]"));
    }

    @Test
    public void thePortalOpensWithoutItsConfigAfterARestart() {
        // Clearing the static config leaves the activity as after a restart; it must still set its
        // title and hide the contact item.
        ReflectionHelpers.setStaticField(UserVoice.class, "sConfig", null);
        PortalActivity restored = Robolectric.buildActivity(PortalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(restored.getString(R.string.uf_sdk_feedback_and_help), restored.getTitle().toString());
        assertTrue(!shadowOf(restored).getOptionsMenu().findItem(R.id.uv_action_contact).isVisible());
    }

    @Test
    public void portalPartsTakeTheirPlainCases() throws Exception {
        // An empty article list still yields one item, whose view type creates an
        // ArticleViewHolder.
        PortalAdapter adapter = new PortalAdapter();
        adapter.setArticleList(new ArrayList<Article>());
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.onCreateViewHolder(new FrameLayout(portal), adapter.getItemViewType(0))
                instanceof PortalAdapter.ArticleViewHolder);

        // A single entry is returned with the spaces around it trimmed.
        assertEquals(Arrays.asList("en"), CommonUtils.splitAndTrimString(" en ", ","));

        // A plain GET through SignedOkClient to the server's client.json must be answered with
        // status 200.
        retrofit.client.Response response = new SignedOkClient().execute(new Request("GET",
                server.address() + "/api/v1/client.json", new ArrayList<Header>(), null));
        assertEquals(200, response.getStatus());
    }
}
