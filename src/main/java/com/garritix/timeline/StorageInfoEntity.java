/*
 * Adds nothing to its parent; it only gives the parent's fields a type name in this package.
 */
package com.garritix.timeline;

/**
 * The storage reply as this package names it (TimelineImpl uses the simple name); the fields and
 * their JSON keys are those of the app's entity.
 */
public class StorageInfoEntity extends com.prirotor.mdvr.direct.entity.StorageInfoEntity {

    private static final long serialVersionUID = 1L;
}
