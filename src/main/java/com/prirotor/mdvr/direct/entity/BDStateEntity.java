package com.prirotor.mdvr.direct.entity;

/**
 * "BD" (BeiDou) section of DevOpsEntity, with the same keys as GpsStateEntity.
 */
public class BDStateEntity extends GpsStateEntity {
}
