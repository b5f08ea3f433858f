/*
 * One page of SpreadDO entries with paging counters; dataList is null until filled.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

public class Spread implements Serializable {
    public int pageNum = 0;
    public int numPerPage = 0;
    public int totalPage = 0;
    public int totalCount = 0;
    public List<SpreadDO> dataList = null;
}
