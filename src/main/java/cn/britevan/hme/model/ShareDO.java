/*
 * Content to share: title, text, URL, an image list that starts null, and integer channel and type
 * codes.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

public class ShareDO implements Serializable {
    public String title = "";
    public String content = "";
    public int shareChannel = 0;
    public int shareType = 0;
    public List<String> images = null;
    public String url = "";
}
