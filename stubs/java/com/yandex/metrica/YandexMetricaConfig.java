// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls; events are logged, not sent.
package com.yandex.metrica;

public final class YandexMetricaConfig {

	public final String apiKey;

	public final boolean crashReporting;

	private YandexMetricaConfig(Builder builder) {
		apiKey = builder.apiKey;
		crashReporting = builder.crashReporting;
	}

	public static Builder newConfigBuilder(String apiKey) {
		return new Builder(apiKey);
	}

	public static final class Builder {

		private final String apiKey;

		private boolean crashReporting;

		Builder(String apiKey) {
			this.apiKey = apiKey;
		}

		public Builder withCrashReporting(boolean enabled) {
			crashReporting = enabled;
			return this;
		}

		public YandexMetricaConfig build() {
			return new YandexMetricaConfig(this);
		}
	}
}
