/*
 * Groups classroom items into four public lists: class recordings, board writing, children's work
 * and children's answers. Each list is null until assigned.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class InteractClass implements Serializable{

    //课堂实录
    public ArrayList<InteractClassItem> ketangshilu;
    //课堂板书
    public ArrayList<InteractClassItem> ketangbanshu;
    //孩子做品
    public ArrayList<InteractClassItem> haizizuoping;
    //孩子答题
    public ArrayList<InteractClassItem> haizidati;

}
