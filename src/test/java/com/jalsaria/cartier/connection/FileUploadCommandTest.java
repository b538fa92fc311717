/*
 * Uploads a temporary file through FileUploadCommand, using the image settings that the backend
 * replacement serves from mobile.config. It then fetches the stored file from the server and
 * compares bytes. The upload is repeated with a forged signature, and that attempt must yield an
 * empty name. doUpload returns its result directly, and the server is stopped in the finally block
 * even when an assertion fails.
 */
package com.jalsaria.cartier.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUploadCommandTest {

	@Test
	public void uploadsWithTheSignedPolicyAndIsRefusedWithAForgedOne() throws Exception {
		BackendServer server = BackendServer.start(0);
		try {
			// The policy and signature come from the server's own config response, so the first
			// upload is signed the way that server checks it.
			JSONObject imageConfig = new JSONObject(new String(read(server.url() + "mobile.config/?type=cartier"), "UTF-8"))
					.getJSONObject("result").getJSONObject("imageConfig");
			FileUploadCommand.ImageConfig config = new FileUploadCommand.ImageConfig();
			config.server = imageConfig.getString("server");
			config.policy = imageConfig.getJSONObject("params").getString("policy");
			config.signature = imageConfig.getJSONObject("params").getString("signature");
			byte[] photo = "a photo of a car".getBytes("UTF-8");
			File file = File.createTempFile("car", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write(photo);
			out.close();
			Context context = RuntimeEnvironment.getApplication();

			String name = FileUploadCommand.create(file.getAbsolutePath()).doUpload(context, config);
			// The stored copy is served under the returned name plus "_bi"; for a returned name
			// "abc", the test reads img/abc_bi and expects the exact bytes written.
			assertArrayEquals(photo, read(server.url() + "img/" + name + "_bi"));

			// Only the signature changes, with the same file, server and policy, so the empty
			// result can be traced to the signature alone.
			config.signature = "forged";
			// A refused upload comes back as an empty string, not as an exception.
			assertEquals("", FileUploadCommand.create(file.getAbsolutePath()).doUpload(context, config));
		} finally {
			server.stop();
		}
	}

	/**
	 * Reads a GET response body fully into memory. The loop ends when read returns -1 at the end
	 * of the stream.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
