/*
 * Runs SuggestionPresenter against the service that ServiceLocator hands out. Each listener
 * callback is recorded into a blocking queue as a string, so tests can wait for callbacks and
 * compare them in order. A reply becomes "prefix:word,word," and a clear becomes the CLEARED
 * marker. One test checks a reply, and then that the same key is answered from the cache once the
 * channel is stopped. The other test checks that switching channels on a mobile network yields
 * only a clear.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.ServiceLocator;
import com.tencent.mtt.miniqb.base.ValueProvider;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.tbs.x5core.SmttServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The address bar's suggestion requests, sent through the packet channel to the server of the
 * host's socket server list (the host service stand-in), as InitStage joins that service.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionPresenterTest {
    private static final String CLEARED = "cleared";
    /**
     * Filled by the listener callbacks and read by the tests. A blocking queue lets a test wait
     * for a callback that arrives on another thread.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private SuggestionPresenter presenter;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        Apn.setApplicationContext(app);
        // The provider answers only id 0, with the service from SmttServiceFactory. Every other id
        // gets null.
        ServiceLocator.setProvider(new ValueProvider() {
            @Override
            public Object get(int id) {
                return id == 0 ? SmttServiceFactory.getSmttService((byte) 1) : null;
            }
        });
        presenter = new SuggestionPresenter(app);
        presenter.setListener(new SuggestionPresenter.SuggestionListener() {
            @Override
            public void onSuggestionsReceived(String prefix, ArrayList<AssociationalWordInfo> words,
                                              ArrayList<AssociationalWordInfo> urls, int offset) {
                // For prefix "天气" with the words 天气 and 天气预报, this builds "天气:天气,天气预报,", the
                // string the first test expects. The urls list and the offset are not recorded.
                StringBuilder sb = new StringBuilder(prefix + ":");
                for (AssociationalWordInfo w : words) {
                    sb.append(w.sWord).append(',');
                }
                events.add(sb.toString());
            }

            @Override
            public void onSuggestionsCleared() {
                events.add(CLEARED);
            }
        });
    }

    @After
    public void tearDown() {
        presenter.release();
        // The data source mode is static, so it is reset here; otherwise a switch made by one test
        // would carry into the next.
        SuggestionPresenter.setDataSourceMode((byte) 0);
    }

    /**
     * Waits up to ten seconds for each event and skips CLEARED markers. It returns the first
     * suggestion string, or null if a poll times out.
     */
    private Object nextWords() throws InterruptedException {
        Object e;
        do {
            e = events.poll(10, TimeUnit.SECONDS);
        } while (CLEARED.equals(e));
        return e;
    }

    @Test
    public void typedKeyGetsTheServersWordsAndTheReplyIsCached() throws Exception {
        presenter.startSource();
        presenter.requestSuggestions("天气", 10, 5, 0, 1);
        assertEquals("天气:天气,天气预报,", nextWords());

        // With the channel stopped, the same key is answered from the cache.
        presenter.stopSource();
        events.clear();
        presenter.requestSuggestions("天气", 10, 5, 0, 2);
        // A plain poll does not wait, so both events must already be queued when
        // requestSuggestions returns. The cached answer therefore comes within the same call,
        // after a clear.
        assertEquals(CLEARED, events.poll());
        assertEquals("天气:天气,天气预报,", events.poll());
    }

    @Test
    public void switchToHttpChannelOnMobileWithoutAServerStopsAndClears() throws Exception {
        // On LTE the switch to 1 stands once the network type is saved: it picks the HTTP channel,
        // and the host lists no HTTP server.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        presenter.switchSource((byte) 1);
        presenter.requestSuggestions("news", 10, 5, 0, 3);
        // A clear must arrive within ten seconds, and no suggestion string may follow within the
        // next half second.
        assertEquals(CLEARED, events.poll(10, TimeUnit.SECONDS));
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
    }
}
