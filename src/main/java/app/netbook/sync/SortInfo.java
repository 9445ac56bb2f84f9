package app.netbook.sync;

import java.io.Serializable;

/**
 * Serializable holder for one sort entry; fields start null.
 */
public final class SortInfo implements Serializable {
    public String sortId;
    public String sortName;
    public String sortUrl;
    public String sortInfo;
}
