package ch.tormelia.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Codec {

	/** s in Base64, as the HTTP Basic auth header takes it */
	public static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
