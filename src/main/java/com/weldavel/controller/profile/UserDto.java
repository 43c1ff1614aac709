package com.weldavel.controller.profile;

import java.io.Serializable;

/**
 * The Facebook user handed to FacebookActivity as the "user" extra; only passed through.
 */
public class UserDto implements Serializable {
    /**
     * Fixed so a serialized "user" extra stays readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;
}
