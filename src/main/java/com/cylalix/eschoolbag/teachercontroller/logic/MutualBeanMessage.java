package com.cylalix.eschoolbag.teachercontroller.logic;

/**
 * Empty class with no fields or methods, so it carries no data.
 */
public class MutualBeanMessage {
}
