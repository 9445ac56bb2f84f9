package app.netbook.sync;

import java.util.Vector;

/**
 * subCategories starts as an empty Vector; this class isn't Serializable.
 */
public final class Category {
    public String id;
    public String info;
    public String name;
    public String size;
    public Vector subCategories;

    public Category() {
        this.subCategories = new Vector();
    }
}
