/*
 * Stand-in for the cn.waps offers-wall and points SDK, which can't be had here. There is no wall:
 * showOffers and showAppOffers only count that they were asked. The balance starts at 0 (unpaid);
 * only a test's own call to setPoints changes it, and spendPoints takes from it.
 */
package cn.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;
	private int points;
	public int offersShown;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void showOffers(Context context) {
		offersShown++;
	}

	public void showAppOffers(Context context) {
		offersShown++;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("积分不足");
		} else {
			points -= amount;
			notifier.getUpdatePoints("积分", points);
		}
	}

	public void close() {
	}
}
