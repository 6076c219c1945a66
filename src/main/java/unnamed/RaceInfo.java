/*
 * Holds the details of one race; the constructor sets every string to empty, and hasRace starts
 * false.
 */
package unnamed;

/*
 * 我的赛事信息
 */
public final class RaceInfo {

	public String title;
	public String content;
	public String extra;
	public String startTime;
	public String endTime;
	public boolean hasRace;

	public RaceInfo() {
		
		title = "";
		content = "";
		extra = "";
		startTime = "";
		endTime = "";
		
	}

}
