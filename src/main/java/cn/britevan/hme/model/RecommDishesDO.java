/*
 * A recommended dish: id, name and image URL text, all strings.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class RecommDishesDO implements Serializable {
    public String dishId = "";
    public String dishName = "";
    public String imgUrls = "";
}
