package com.dvr.net;

/**
 * Stand-in for the recorder SDK: external sensor report pushed by recorders fitted with that device. The in-memory
 * recorder has none, so it never sends one and the type carries no data.
 */
public class SensorInfo {
}
