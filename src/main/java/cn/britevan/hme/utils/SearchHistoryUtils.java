/*
 * Keeps recent search terms, newest first, as one comma-separated string under the "searchHistory"
 * key of StoragePreference. putSearchHistory rewrites the whole string, getSearchHistoryList
 * splits it back into a list, and clearSearchHistory removes the key.
 */
package cn.britevan.hme.utils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryUtils {
	public static int max = 10;
	
	public static void putSearchHistory(String history){
		// The new term always goes first with a trailing comma. A term that contains a comma is
		// read back later as several entries.
		String newHistorys = history+",";
		String historys = StoragePreference.ShareInstance().get("searchHistory");
		int k=1;
		if(historys!=null&&!"".equals(historys)){
			String[] strings = historys.split(",");
			for(int i=0;i<strings.length;i++){
				if(strings[i]!=null){
					String ss = strings[i].trim();
					// Drops earlier copies of the new term and blank parts, and k keeps at most
					// ten older entries, so up to eleven are stored. Stored "a,b," followed by
					// putting "b" gives "b,a,".
					if(!history.equals(ss)&&k<=10&&!"".equals(ss)) {
						newHistorys += ss+",";
						k++;
					}
				}
			}
		}
		StoragePreference.ShareInstance().put("searchHistory", newHistorys);
	}
	
	public static List<String> getSearchHistoryList(){
		List<String> temp = new ArrayList<String>();
		String historys = StoragePreference.ShareInstance().get("searchHistory");
		if(historys!=null&&!"".equals(historys)){
			String[] strings = historys.split(",");
			// Only the first ten split parts are read, so an eleventh stored entry is never
			// returned; empty parts are skipped.
			for(int i=0;i<10&&i<strings.length;i++){
				if(strings[i]!=null&&!"".equals(strings[i])) {
					temp.add(strings[i]);
				}
			}
		}
		return temp;
	}
	
	public static void clearSearchHistory(){
		StoragePreference.ShareInstance().remove("searchHistory");
	}
}
