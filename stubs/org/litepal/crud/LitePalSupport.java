// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): a row of the table
// named after the subclass; the work is done in org.litepal.LitePal.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** The row id, for models that declare no `id` field; set by LitePal through reflection. */
    private transient long rowId;

    /**
     * Updates the row with this object's id, or inserts a new row when there is none and this object
     * was never stored or read (a deleted row stays deleted); a new row's id goes back into the
     * object. False when SQLite refuses the row (a NOT NULL or UNIQUE column) or nothing is stored.
     */
    public boolean save() {
        return LitePal.save(this);
    }
}
