/*
 * A region with code, name and parent pid; Gson reads the JSON key id into cid and key_id into id.
 */
package cn.britevan.hme.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegionDO implements Serializable {
    @SerializedName("id")
    public long cid = 0L;
    public String code = "";
    public String name = "";
    public long pid = 0L;
    @SerializedName("key_id")
    public long id = 0L;

}
