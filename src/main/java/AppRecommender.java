/*
 * Reads a "more games" URL and a numbered list of recommendation URLs from the MIDlet's
 * application properties at construction, and opens them through platformRequest on request.
 * Recommendation keys are the prefix followed by 1, 2, 3 and so on, and reading stops at the first
 * missing one. The count found bounds every index-based getter. Names and descriptions come from
 * GameStrings arrays at the same index as the URL. Failures are swallowed and reported only
 * through the static errorMessage.
 */
import javax.microedition.midlet.MIDlet;

public class AppRecommender {

	// JAD文件中的"更多游戏"的URL的关键字
	private final String moreGamesKey = "WAP_MORE_GAMES";
	// JAD文件中的"每日推荐"的URL的关键字前缀
	private final String recommendedKeyPrefix = "WAP_RECOMMANDED_";

	private MIDlet midlet;
	private int recommendationCount;
	private String[] recommendationUrls;
	private String moreGamesUrl = null;

	/**
	 * Static, so it is shared by all instances and holds the last load failure. After construction
	 * it is never null, because the recommendation loop ends only on a missing key or an
	 * exception, and both paths set it.
	 */
	public static String errorMessage = null;

	public AppRecommender(MIDlet mid) {
		midlet = mid;
		loadMoreGamesUrl();
		loadRecommendations();
	}

	public void resetMoreGamesUrl() {
		moreGamesUrl = null;
	}

	private void loadMoreGamesUrl() {
		// 获得"更多游戏"的URL
		try {
			moreGamesUrl = midlet.getAppProperty(moreGamesKey);
		} catch (Exception e) {
		}
		if (moreGamesUrl == null) {
			errorMessage = "JAD中的 WAP_MORE_GAMES 数据错误";
		}

	}

	// 是否有"更多游戏"的URL
	public boolean hasMoreGames() {
		return moreGamesUrl != null;
	}

	// 获得"更多游戏"的URL显示文本
	public String getMoreGamesMessage() {
		return "MOREGAMES_MESSAGE";
	}

	// 访问"更多游戏"的URL
	public void openMoreGames() {
		try {
			midlet.platformRequest(moreGamesUrl);
		} catch (Exception e) {
		}
	}

	/**
	 * Grows the array by one copy for each key found. With keys 1 and 2 present and 3 absent, the
	 * count is 2 and errorMessage names 3; a key 4 would then never be read.
	 */
	private void loadRecommendations() {
		int recommendationIndex = 1;
		String recommendationUrl = null;
		recommendationCount = 0;
		recommendationUrls = null;
		// 获得"每日推荐"的URL信息
		while (true) {
			try {
				recommendationUrl = null;
				// 按照前缀和索引的方式来构造关键字，获得"每日推荐"的URL
				recommendationUrl = midlet.getAppProperty(recommendedKeyPrefix
						+ recommendationIndex);
				if (recommendationUrl == null) {
					errorMessage = "JAD中缺少 WAP_RECOMMANDED_"
							+ recommendationIndex + " 信息";
					recommendationIndex++;
				} else {
						if (recommendationUrls == null) {
							recommendationCount = 1;
							recommendationUrls = new String[recommendationCount];
							recommendationUrls[0] = recommendationUrl;
						} else {
							String[] tmpUrls = new String[recommendationCount + 1];
							System.arraycopy(recommendationUrls, 0, tmpUrls, 0,
									recommendationCount);
							tmpUrls[recommendationCount] = recommendationUrl;
							recommendationCount++;
							recommendationUrls = tmpUrls;
						}
					recommendationIndex++;
				}
			} catch (Exception e) {
				errorMessage = "JAD中缺少 WAP_RECOMMANDED_" + recommendationIndex
						+ " 信息";
			}
			if (recommendationUrl == null) {
				break;
			}

		}

	}

	// 推荐数目
	public int getRecommendationCount() {
		return recommendationCount;
	}

	// 获得推荐项的名称
	public String getRecommendationName(int index) {

		if (index >= recommendationCount) {
			return null;
		} else {
			return GameStrings.bonusNames[index];

		}
	}

	// 获得推荐的游戏说明
	public String getRecommendationText(int index) {
		if (index >= recommendationCount) {
			return null;
		} else {
			return GameStrings.promoTexts[index];
		}

	}

	// 访问指定的推荐游戏的URL
	public void openRecommendation(int index) {
		if (index >= recommendationCount) {
			return;
		}
		try {
			midlet.platformRequest(recommendationUrls[index]);
		} catch (Exception e) {

		}
	}
}
