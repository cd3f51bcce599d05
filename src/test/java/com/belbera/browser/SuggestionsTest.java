/*
 * Checks the address box's suggestion list against a local SuggestServer. Each test points the
 * "suggesturl" setting at a port, starts MainActivity, types into the box and waits for the list's
 * adapter. One test picks suggestions by arrow and by item; the other uses a port with nothing
 * listening and expects an empty list. The server field is shared with the @After step, which
 * stops it.
 */
package com.belbera.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import suggest.SuggestServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // The unreachable-service test never starts a server, so the field stays null there.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The setting is written before the activity is built, so the activity sees the local URL with
     * the query text appended after q=.
     */
    private MainActivity start(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("suggesturl", "http://127.0.0.1:" + port + "/complete/search?q=").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the text and waits (bounded) for the task's answer to reach the list under the box. */
    private ListView type(MainActivity activity, String text) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.editTextUrl)).setQuery(text, false);
        ListView list = (ListView) activity.findViewById(R.id.suggestlist);
        assertNotNull("list not shown", list);
        // At most 200 rounds of 50 ms, about 10 seconds: the sleep gives the background task time,
        // and idle runs the main-thread work that sets the adapter.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the suggestion task", list.getAdapter());
        return list;
    }

    @Test
    public void typingShowsSuggestionsThatArrowFillsAndPickSearches() throws Exception {
        server = SuggestServer.start(0, Arrays.asList("c++ primer", "c++ puzzles", "cobol"));
        MainActivity activity = start(server.getAddress().getPort());
        SearchView box = (SearchView) activity.findViewById(R.id.editTextUrl);
        ListView list = type(activity, "c++ p");
        ListAdapter adapter = list.getAdapter();
        // Of the three words only the two starting with "c++ p" match; "cobol" does not.
        assertEquals(2, adapter.getCount());
        assertEquals("c++ puzzles",
                ((TextView) adapter.getView(1, null, list).findViewById(R.id.textSuggest)).getText().toString());

        String before = activity.mCurrentView.getUrl();
        adapter.getView(0, null, list).findViewById(R.id.arrowSuggest).performClick();
        assertEquals("c++ primer", box.getQuery().toString());
        // The arrow only copies the suggestion into the box; the tab's URL must stay unchanged.
        assertEquals(before, activity.mCurrentView.getUrl());

        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        // Picking item 1 loads a search with the text encoded, "+" as %2B and the space as %20.
        assertTrue(activity.mCurrentView.getUrl(), activity.mCurrentView.getUrl().contains("q=c%2B%2B%20puzzles"));
        assertEquals("c++ puzzles", box.getQuery().toString());
        // After a pick the list is taken out of the layout.
        assertNull(list.getParent());
    }

    @Test
    public void unreachableServiceShowsNoSuggestions() throws Exception {
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there, so
        // the connection fails.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        MainActivity activity = start(closedPort);

        // A failed request still sets an adapter, only an empty one, since type() requires one.
        assertEquals(0, type(activity, "apple").getAdapter().getCount());
    }
}
