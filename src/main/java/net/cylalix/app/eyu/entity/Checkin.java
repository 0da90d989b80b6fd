package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Has no fields, so every instance carries the same empty state.
 */
public class Checkin implements Serializable {
    private static final long serialVersionUID = 1L;
}
