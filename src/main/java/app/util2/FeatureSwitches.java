/*
 * Routes feature and option changes to static setters on DownloadTask. The int codes 0 to 4 in
 * FeatureType each select one of five per-kind enable flags. The key, option and mode methods pass
 * their argument through unchanged.
 */
package app.util2;

import config.DownloadTask;

public class FeatureSwitches {
	/**
	 * Although it is an inner class, its constants are compile-time static finals, so they work as
	 * switch labels without an instance of either class.
	 */
	public class FeatureType {
		public static final int KIND_0 = 0;
		public static final int KIND_1 = 1;
		public static final int KIND_2 = 2;
		public static final int KIND_3 = 3;
		public static final int KIND_4 = 4;
	}

	public static void enableFeature(int featureType) {
		switch (featureType) {
		case FeatureType.KIND_0:
			DownloadTask.setKind0Enabled(true);
			break;
		case FeatureType.KIND_1:
			DownloadTask.setKind1Enabled(true);
			break;
		case FeatureType.KIND_2:
			DownloadTask.setKind2Enabled(true);
			break;
		case FeatureType.KIND_3:
			DownloadTask.setKind3Enabled(true);
			break;
		case FeatureType.KIND_4:
			DownloadTask.setKind4Enabled(true);
			break;
		// Codes outside 0 to 4 are ignored and change no flag.
		default:
			break;
		}
	}

	/**
	 * Sets all five flags regardless of their previous state, with the same effect as calling
	 * enableFeature for codes 0 through 4.
	 */
	public static void enableAllFeatures() {
		DownloadTask.setKind0Enabled(true);
		DownloadTask.setKind1Enabled(true);
		DownloadTask.setKind2Enabled(true);
		DownloadTask.setKind3Enabled(true);
		DownloadTask.setKind4Enabled(true);
	}

	public static void disableFeature(int featureType) {
		switch (featureType) {
		case FeatureType.KIND_0:
			DownloadTask.setKind0Enabled(false);
			break;
		case FeatureType.KIND_1:
			DownloadTask.setKind1Enabled(false);
			break;
		case FeatureType.KIND_2:
			DownloadTask.setKind2Enabled(false);
			break;
		case FeatureType.KIND_3:
			DownloadTask.setKind3Enabled(false);
			break;
		case FeatureType.KIND_4:
			DownloadTask.setKind4Enabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all five flags, matching disableFeature for each code 0 through 4.
	 */
	public static void disableAllFeatures() {
		DownloadTask.setKind0Enabled(false);
		DownloadTask.setKind1Enabled(false);
		DownloadTask.setKind2Enabled(false);
		DownloadTask.setKind3Enabled(false);
		DownloadTask.setKind4Enabled(false);
	}

	/**
	 * Pure pass-through; what a key means and what happens to an unknown key is decided by
	 * DownloadTask.
	 */
	public static void enableByKey(String key) {
		DownloadTask.enableByKey(key);
	}

	public static void selectOption(int optionType) {
		DownloadTask.selectOption(optionType);
	}

	public static void selectMode(int modeType) {
		DownloadTask.selectMode(modeType);
	}

	public static void disableByKey(String key) {
		DownloadTask.disableByKey(key);
	}

	public static void toggleByKey(String key) {
		DownloadTask.toggleByKey(key);
	}

	public static void removeByKey(String key) {
		DownloadTask.removeByKey(key);
	}

	public static void setOptionA(boolean isOn) {
		DownloadTask.setOptionA(isOn);
	}

	public static void setOptionB(boolean isOn) {
		DownloadTask.setOptionB(isOn);
	}

	public static void checkByKey(String key) {
		DownloadTask.checkByKey(key);
	}

	public static void setOptionC(boolean isOn) {
		DownloadTask.setOptionC(isOn);
	}

	public static void setOptionD(boolean isOn) {
		DownloadTask.setOptionD(isOn);
	}
}
