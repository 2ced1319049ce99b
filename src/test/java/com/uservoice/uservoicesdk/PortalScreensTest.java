/*
 * Drives the feedback portal's screens against PortalServer. setUp fetches the shared server and
 * opens PortalActivity through the Portal helper, and each test opens an article, a fragment or a
 * dialog on top of it. Service calls report through into(), which stores the result or the
 * RetrofitError in a one-slot array, and await() idles the main looper until the slot fills.
 * Server-side effects are checked through server.count() on a named collection. Every wait is
 * bounded by Portal.waitFor's retries.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.rcamera.server.PortalServer;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.activity.SingleArticleActivity;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.dialog.RecommandDialogFragment;
import com.uservoice.uservoicesdk.fragment.CommentFragment;
import com.uservoice.uservoicesdk.fragment.PostIdeaFragment;
import com.uservoice.uservoicesdk.service.ForumService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Jobs 17 to 19: a single article, the forum screens and the rate-us dialog. */
@RunWith(RobolectricTestRunner.class)
public class PortalScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PortalServer server;
    private PortalActivity portal;

    @Before
    public void setUp() throws Exception {
        server = Portal.server();
        portal = Portal.open().get();
    }

    /**
     * Portal.waitFor gives up after 200 rounds of idling and 25 ms sleeps, about 5 s. The cast is
     * unchecked, so a RetrofitError in the box surfaces as a ClassCastException where the caller
     * assigns it.
     */
    private static <T> T await(final Object[] box) throws Exception {
        Portal.waitFor(() -> box[0] != null);
        @SuppressWarnings("unchecked")
        T value = (T) box[0];
        return value;
    }

    /**
     * Both outcomes fill the same slot, so await() stops on a failure too instead of timing out.
     */
    private static <T> Callback<T> into(final Object[] box) {
        return new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                box[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                box[0] = error;
            }
        };
    }

    @Test
    public void launchArticleOpensThatArticle() throws Exception {
        // Launching by id only starts an intent. The test builds that activity itself and waits
        // for the fetched article's title to appear.
        UserVoice.launchArticle(app, UserVoice.BackendId.EKM, "1002");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleArticleActivity.class.getName(), intent.getComponent().getClassName());
        final SingleArticleActivity article = Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
        Portal.waitFor(() -> article.findViewById(R.id.uv_title) != null);
        assertEquals("Take a photo from the watch", ((TextView) article.findViewById(R.id.uv_title)).getText().toString());
    }

    @Test
    public void anArticleWithoutABackendThatArrivesWhileStoppedShowsOnReturn() throws Exception {
        // The intent carries just an article id, with no backend extra.
        Intent intent = new Intent(app, SingleArticleActivity.class).putExtra("article_id", "1002");
        final ActivityController<SingleArticleActivity> controller =
                Robolectric.buildActivity(SingleArticleActivity.class, intent).create().start().resume();
        // Stops before the article arrives. mArticle is read by reflection to know it came in
        // while stopped, and no title may show until the activity is started again.
        controller.pause().stop();
        Portal.waitFor(() -> ReflectionHelpers.getField(controller.get(), "mArticle") != null);
        assertTrue(controller.get().findViewById(R.id.uv_title) == null);
        controller.start().resume();
        Portal.waitFor(() -> controller.get().findViewById(R.id.uv_title) != null);
        assertEquals("Take a photo from the watch", ((TextView) controller.get().findViewById(R.id.uv_title)).getText().toString());
    }

    @Test
    public void anIdeaIsPostedToTheForum() throws Exception {
        Object[] box = new Object[1];
        new ForumService(app).getForum(1, into(box));
        Forum forum = await(box);
        // The count taken before posting lets the wait below detect this very post on the server.
        int before = server.count("suggestions");
        PostIdeaFragment.startPostIdeaFragment(forum, portal, R.id.container);
        // The fragment's form fields exist only once its transaction has run.
        Portal.waitFor(() -> portal.findViewById(R.id.topic_text) != null);
        ((EditText) portal.findViewById(R.id.topic_text)).setText("Show the battery of the watch");
        ((EditText) portal.findViewById(R.id.topic_description)).setText("So I know it lasts.");
        ((EditText) portal.findViewById(R.id.email_address)).setText("bo@example.com");
        ((EditText) portal.findViewById(R.id.name)).setText("Bo");
        portal.findViewById(R.id.submit_button).performClick();
        Portal.waitFor(() -> server.count("suggestions") > before);
    }

    @Test
    public void aSuggestionsCommentsAreListedAndOneIsAdded() throws Exception {
        Object[] forumBox = new Object[1];
        Object[] listBox = new Object[1];
        ForumService forums = new ForumService(app);
        forums.getForum(1, into(forumBox));
        Forum forum = await(forumBox);
        // The explicit type argument is needed because into() cannot infer T from the box array.
        forums.getForumSuggestions(1, 10, null, null, 1, PortalScreensTest.<ListSuggestions>into(listBox));
        ListSuggestions suggestions = await(listBox);

        CommentFragment.startCommentFragment(forum, suggestions.getSuggestions().get(0), portal, R.id.container);
        // Two or more rows means the header plus at least one comment.
        Portal.waitFor(() -> portal.findViewById(R.id.uv_list) != null
                && ((ListView) portal.findViewById(R.id.uv_list)).getAdapter().getCount() >= 2);
        final ListView list = (ListView) portal.findViewById(R.id.uv_list);
        // Row 0 is the suggestion header, showing the status and comment count from the server's
        // data.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("PLANNED", ((TextView) header.findViewById(R.id.uv_suggestion_status)).getText().toString());
        assertEquals("1 comment", ((TextView) header.findViewById(R.id.uv_comment_count)).getText().toString());
        final int shown = list.getAdapter().getCount();
        int before = server.count("comments");
        ((EditText) portal.findViewById(R.id.uv_comment_edit_text)).setText("Me too");
        portal.findViewById(R.id.uv_post_comment).performClick();
        // Posting must both reach the server and add a row to the same list.
        Portal.waitFor(() -> server.count("comments") > before && list.getAdapter().getCount() > shown);
    }

    @Test
    public void rateUsShowsItsTextAndOpensTheStore() throws Exception {
        RecommandDialogFragment.newInstance().show(portal.getSupportFragmentManager(), "rate");
        // The dialog appears only after the fragment transaction runs, hence the wait.
        Portal.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) dialog.findViewById(R.id.recommand_text);
        assertTrue(text.getText().toString().contains(app.getString(com.teltario.rcamera2.R.string.app_name)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is already true still idles the main looper once, so the click's
        // handlers run.
        Portal.waitFor(() -> true);
        Intent store = shadowOf(portal).getNextStartedActivity();
        // The positive button must open the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
