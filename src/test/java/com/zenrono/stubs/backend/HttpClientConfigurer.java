package com.zenrono.stubs.backend;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's sandbox loads android-all first, and android-all 15 still holds a few old classes of
 * org.apache.http (among them conn.ssl.SSLSocketFactory, which is no SchemeSocketFactory of httpclient
 * 4.2.6), so every https request of the app's DefaultHttpClient would fail with an
 * IncompatibleClassChangeError. This configurer (found by Robolectric through
 * META-INF/services/org.robolectric.config.AndroidConfigurer) leaves org.apache.http to the test class
 * path, where httpclient 4.2.6 comes first, as it does on a device carrying its own httpclient.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
