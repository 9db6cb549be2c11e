/*
 * Part of the backend stand-in (see BackendStandIn): the HTTPS certificate. At the first start in a build
 * directory it runs the JDK's keytool to make a key pair whose certificate names every host of the hosts
 * file (-Djdk.net.hosts.file, else stubs/hosts), and a trust store holding that certificate; nothing of it
 * is committed. It then points the JVM's trust at that store (javax.net.ssl.trustStore, the default
 * SSLContext and HttpsURLConnection), so HttpURLConnection and httpclient's DefaultHttpClient accept the
 * stand-in under the app's host names.
 */
package com.zenrono.stubs.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class StandInTls {

	private static final String PASSWORD = "stand-in";
	private static final String ALIAS = "backend-stand-in";

	private StandInTls() {
	}

	/** The server's SSLContext; also makes the JVM trust the stand-in's certificate. */
	static synchronized SSLContext serverContext() throws IOException {
		File dir = new File(System.getProperty("standin.tls.dir", "target/stand-in-tls")).getAbsoluteFile();
		File keyStore = new File(dir, "keystore.p12");
		File trustStore = new File(dir, "truststore.p12");
		File names = new File(dir, "hosts.txt");
		String san = subjectAlternativeNames();
		if (!trustStore.isFile() || !names.isFile()
				|| !new String(Files.readAllBytes(names.toPath()), StandardCharsets.UTF_8).equals(san)) {
			generate(dir, keyStore, trustStore, names, san);
		}
		try {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(load(keyStore), PASSWORD.toCharArray());
			SSLContext server = SSLContext.getInstance("TLS");
			server.init(keys.getKeyManagers(), null, null);

			System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(load(trustStore));
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, trust.getTrustManagers(), null);
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			return server;
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot read the stand-in's key stores in " + dir, e);
		}
	}

	private static KeyStore load(File file) throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(file);
		try {
			store.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	/** "dns:a,dns:b,..." for every host name of the hosts file. */
	private static String subjectAlternativeNames() throws IOException {
		File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
		Set<String> names = new LinkedHashSet<String>();
		for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < fields.length; i++) {
				names.add("dns:" + fields[i]);
			}
		}
		if (names.isEmpty()) {
			throw new IOException("No host names in " + hosts.getAbsolutePath());
		}
		return String.join(",", names);
	}

	private static void generate(File dir, File keyStore, File trustStore, File names, String san)
			throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot make " + dir);
		}
		File certificate = new File(dir, "stand-in.crt");
		File newKeyStore = new File(dir, "keystore.p12.new");
		File newTrustStore = new File(dir, "truststore.p12.new");
		newKeyStore.delete();
		newTrustStore.delete();
		keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=backend stand-in", "-ext", "SAN=" + san, "-keystore", newKeyStore.getPath(),
				"-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", newKeyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-file", certificate.getPath());
		keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", certificate.getPath(), "-keystore",
				newTrustStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
		if (!newKeyStore.renameTo(keyStore) || !newTrustStore.renameTo(trustStore)) {
			throw new IOException("Cannot move the new key stores into " + dir);
		}
		Files.write(names.toPath(), san.getBytes(StandardCharsets.UTF_8));
	}

	private static void keytool(String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + output);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("keytool " + args[0] + " interrupted");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
