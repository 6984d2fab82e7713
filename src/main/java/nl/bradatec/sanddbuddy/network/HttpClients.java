/*
 * Builds OkHttp clients whose interceptor stamps every outgoing request with identification
 * headers: user number, app version, device description, device serial and OS release.
 * buildAuthorizedClient also adds Authorization and token headers read from SctokenPrefs. The
 * values are computed inside the interceptor, so preferences are read again on each request rather
 * than once at build time. getDeviceInfo, getAppVersion and isEmulator supply header values and
 * are public as well.
 */
package nl.bradatec.sanddbuddy.network;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.lang.reflect.Method;

import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;

public class HttpClients {
	public static OkHttpClient buildClient(final Activity activity) {
		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				final Request original = chain.request();

				// The serial is read through reflection on the hidden SystemProperties class; any
				// failure keeps the "Simulator" default, and on an emulator a fixed value replaces
				// whatever was read.
				String serial = "Simulator";
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					serial = (String) get.invoke(c, "ro.serialno");
				}
				catch (Exception ignored) {
				}

				if (isEmulator()) {
					serial = "23071424242";
				}

				final String userNumber = ProfilePrefs.getUniqueBradatecNumber(activity);

				// header replaces any same-named header already on the request, and OkHttp rejects
				// null values, so each source must return non-null; method and body are copied so
				// the request is otherwise unchanged.
				Request request = original.newBuilder()
						.header("user", userNumber)
						.header("appversion", getAppVersion(activity))
						.header("device", getDeviceInfo())
						.header("serial",serial)
						.header("os", "Android " + Build.VERSION.RELEASE)
						.method(original.method(), original.body())
						.build();

				return chain.proceed(request);
			}
		});

		return builder.build();
	}

	public static String getDeviceInfo() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String os = Build.VERSION.RELEASE;
		String serial = "Simulator";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		}
		catch (Exception ignored) {
		}

		if (isEmulator()) {
			serial = "23071424242";
		}

		// For manufacturer "samsung", model "SM-G991B", release "13" and serial "abc", the result
		// is "Samsung SM-G991B|Android 13|abc".
		serial = "|Android " + os + "|" + serial;
		// When the model already begins with the manufacturer, as model "HTC One" with
		// manufacturer "HTC", the manufacturer is not repeated; this test is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return capitalize(model + serial);
		} else {
			return capitalize(manufacturer) + " " + model + serial;
		}
	}

	public static String getAppVersion(Context context) {
		try {
			String packageName = context.getPackageName();
			// Falls back to "" only when the package lookup throws NameNotFoundException.
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty input gives
	 * "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static OkHttpClient buildAuthorizedClient(final Context context) {
		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				final Request original = chain.request();
				// The token is read per request, so a token saved after the client was built is
				// still sent.
				final String sctoken = SctokenPrefs.getSctoken(context);

				String serial = "Simulator";
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					serial = (String) get.invoke(c, "ro.serialno");
				}
				catch (Exception ignored) {
				}

				if (isEmulator()) {
					serial = "23071424242";
				}

				Request request = original.newBuilder()
						.header("Authorization", SctokenPrefs.getAuth(context))
						.header("token", sctoken)
						.header("user", ProfilePrefs.getUniqueBradatecNumber(context))
						.header("appversion", getAppVersion(context))
						.header("device", getDeviceInfo())
						.header("serial",serial)
						.header("os", "Android " + Build.VERSION.RELEASE)
						.method(original.method(), original.body())
						.build();
				return chain.proceed(request);
			}
		});

		return builder.build();
	}

	/**
	 * Heuristic over build fields: matching any one rule counts as an emulator.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}
}
