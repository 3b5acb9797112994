/*
 * Stand-in for the offers-wall SDK's points callback, which can't be had here.
 */
package cn.waps;

public interface UpdatePointsNotifier {
	public void getUpdatePoints(String currency, int points);

	public void getUpdatePointsFailed(String error);
}
