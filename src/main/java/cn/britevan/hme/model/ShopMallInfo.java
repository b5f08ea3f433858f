/*
 * A shopping mall's name and location text, serializable under a fixed version id.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class ShopMallInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Location;
    public String ShopMallName;
}
