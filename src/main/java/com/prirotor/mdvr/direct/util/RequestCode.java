/*
 * Request codes; each one except PHONE (0) is a distinct single bit.
 */
package com.prirotor.mdvr.direct.util;

public interface RequestCode {
	int PHONE = 0;
	int LOCATION = 1 << 0;
	int CAMERA = 1 << 1;
	int AUDIO = 1 << 2;
	int EXTERNAL = 1 << 3;
	int MORE = 1 << 4;
	
}
