/*
 * Holds one row of the contact picker: either a letter section header or a member item, told apart
 * by type.
 */
package net.cylalix.app.eyu.adapter;

import java.io.Serializable;

import net.cylalix.app.eyu.entity.OrganizeMember;

public class ContactItem implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    public final int type;
    public final static int ITEM = 0;
    public final static int SECTION = 1;
    /**
     * The header letter; toString returns it, for example 'A' gives "A".
     */
    public final char zimu;
    public int sectionPosition;
    public int listPosition;
    /**
     * Null for section rows; the adapter relies on this to detect headers.
     */
    public final OrganizeMember organize;
    
    public ContactItem(int type, char zimu, OrganizeMember organize)
    {
        this.type = type;
        this.zimu = zimu;
        this.organize = organize;
    }
    
    @Override
    public String toString()
    {
        return String.valueOf(zimu);
    }
}
