/*
 * A sort choice; getSortMap builds the request map from stringKey and desc.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SortDO implements Serializable{
    public long key = 0L;
    public String value = "";
    public String stringKey = "";
    public boolean desc = false;

    /**
     * Returns a new map on each call with sortEnum set to stringKey and desc to the flag; the
     * numeric key and value are left out.
     */
    public Map<String, Object> getSortMap(){
        Map<String, Object> sortMap = new HashMap<>();
        sortMap.put("sortEnum", stringKey);
        sortMap.put("desc", desc);
        return sortMap;
    }
}
