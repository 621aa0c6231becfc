/*
 * Picture item for BaseRecyclerViewAdapterHelper multi-item lists. getItemType returns the
 * itemType given to the constructor, and the adapter uses that value to choose a layout.
 */
package cn.alvarel.alvarel2bv3.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PictrueModel implements MultiItemEntity {
    private int id;
    private String url;
    private int itemType;
    /**
     * type starts at 1, and only the (url, itemType, type) constructor changes it.
     */
    private int type = 1;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public boolean getCheck() {
        return check;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public PictrueModel(String url, int itemType) {
        this.url = url;
        this.itemType = itemType;
    }

    public PictrueModel(String url, int itemType, int type) {
        this(url, itemType);
        this.type = type;
    }

    /**
     * Chains to the two-argument constructor, so type stays 1 and check stays false.
     */
    public PictrueModel(int id, String url, int itemType) {
        this(url, itemType);
        this.id = id;
    }
}
