/*
 * Checks how ConnectionContext routes a connection URL: each URL goes to the first provider in the
 * context's array whose supported protocols contain the URL's scheme, and a URL whose scheme no
 * provider names is refused with MalformedURLException. TestProvider makes no connection; it
 * records each URL and context it is handed, so the assertions can see which provider the context
 * chose.
 */
package com.jaltatia.conferencing.api.acp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConnectionContextTest {

    /** Records the URLs it is handed. */
    private static final class TestProvider extends ConferencingProvider {
        /**
         * Returned unchanged by getSupportedProtocols; these are what the context matches each
         * URL's scheme against.
         */
        private final String[] protocols;
        private final List<String> urls = new ArrayList<String>();
        /**
         * Holds the context from the last getConnection call, so a test can check that the
         * provider is given the context that routed the URL.
         */
        private ConnectionContext context;

        TestProvider(final String... protocols) {
            this.protocols = protocols;
        }

        @Override
        public Connection getConnection(final ConnectionContext context, final String connectionURI,
                                        final String username, final char[] password) {
            this.context = context;
            urls.add(connectionURI);
            // No connection is needed because the tests only look at where the URLs went.
            return null;
        }

        @Override
        public String[] getSupportedProtocols() {
            return protocols;
        }
    }

    @Test
    public void aUrlGoesToTheFirstProviderThatSupportsItsProtocol() throws IOException {
        final TestProvider modapi = new TestProvider("modapi");
        // This provider also supports modapi but comes second, so a modapi URL has to stop at the
        // first provider for the test to pass.
        final TestProvider both = new TestProvider("modapi", "smodapi");
        final ConnectionContext context =
            new ConnectionContext(new ConferencingProvider[] {modapi, both}, getClass().getClassLoader());
        // The smodapi URL goes first: modapi lacks that protocol, so the context must skip it and
        // reach the second provider.
        context.getConnection("smodapi://bridge:20004", "user", "secret".toCharArray());
        context.getConnection("modapi://bridge:20002", "user", "secret".toCharArray());
        assertEquals(Arrays.asList("modapi://bridge:20002"), modapi.urls);
        assertEquals(Arrays.asList("smodapi://bridge:20004"), both.urls);
        assertSame(context, both.context);
    }

    @Test(expected = MalformedURLException.class)
    public void aUrlThatNoProviderSupportsIsRefused() throws IOException {
        // The scheme "modapi-as" begins with "modapi" but is not equal to it, so a prefix match
        // would accept it where this test expects a refusal.
        new ConnectionContext(new ConferencingProvider[] {new TestProvider("modapi")}, getClass().getClassLoader())
            .getConnection("modapi-as:a,b", "user", "secret".toCharArray());
    }
}
