package com.cylalix.app.educloud.arrangehomework.adapter;

/**
 * Source of text for a wheel picker. Besides the plain item text, each index can also give a year
 * string and a time string.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 
     * @param index
     *            the item index
     * @return the wheel item text
     */
    public String getItem(int index);
    
    public String getItemYear(int index);
    
    public String getItemTime(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * 
     * @return the maximum length of item
     */
    public int getMaximumLength();
}
