package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14 to 19: the help and feedback portal against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    @Test
    public void faqListsTheCatalogsArticles() throws Exception {
        final PortalActivity portal = Portal.open().get();
        final ListView list = (ListView) portal.findViewById(R.id.uv_portal_list);
        Portal.waitFor(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        Article first = (Article) list.getAdapter().getItem(0);
        assertEquals("Connect your watch", first.getTitle());
        boolean catalogAsked = false;
        for (java.util.Map<String, String> request : Portal.server().ekmRequests()) {
            catalogAsked |= "ZenUI-ZenWatchRemoteCamera".equals(request.get("App_Catalog"));
        }
        assertTrue(catalogAsked);
    }
}
